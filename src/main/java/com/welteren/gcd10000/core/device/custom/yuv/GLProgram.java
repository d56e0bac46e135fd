/*
 * Draws one video picture with OpenGL ES 2.0, and its GL calls need the thread of the current GL
 * context. buildProgram links the shaders and createBuffers fills the vertex arrays; both must run
 * before drawFrame, which reads the handles and buffers they set. Each frame is uploaded by
 * buildYuvTextures or buildBmpTextures into textures whose ids, mode and size this object keeps.
 * setRate and setTranslate feed the scale and move uniforms. If the program failed to build, or no
 * texture has been uploaded yet, drawFrame draws nothing.
 */
package com.welteren.gcd10000.core.device.custom.yuv;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * GLES 2 program of the video view: draws three YUV planes (mode 2) or one bitmap texture (mode 1)
 * on a square, scaled by the rate and moved by the translation it is given.
 */
public class GLProgram {
    private static final String TAG = "GLProgram";

    // 整个画面的四个顶点
    public static final float[] squareVertices = {-1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f};
    // 纹理坐标,图片的第一行在上
    private static final float[] coordVertices = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    /**
     * Each corner is scaled about the centre by u_rate, then shifted by u_trans in clip space.
     * With rate 2 and trans (0.5, 0), x of -1 lands at -1.5 and x of 1 at 2.5, so part of the
     * picture leaves the view. The vertices form a triangle strip: bottom-left, bottom-right,
     * top-left, top-right.
     */
    private static final String VERTEX_SHADER =
            "attribute vec4 vPosition;\n"
            + "attribute vec2 a_texCoord;\n"
            + "uniform float u_rate;\n"
            + "uniform vec2 u_trans;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(vPosition.xy * u_rate + u_trans, 0.0, 1.0);\n"
            + "  tc = a_texCoord;\n"
            + "}\n";

    /**
     * Mode 2 uses the BT.601 factors that Monitor.getLastBmpToYuv uses on the CPU, and subtracts
     * 0.5 from U and V as that code subtracts 128. Luminance textures are read through the red
     * channel, and each U and V texel, sampled at the same tc on a half-size texture, is shared by
     * a 2x2 block of Y.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D tex_y;\n"
            + "uniform sampler2D tex_u;\n"
            + "uniform sampler2D tex_v;\n"
            + "uniform int u_mode;\n"
            + "varying vec2 tc;\n"
            + "void main() {\n"
            + "  if (u_mode == 2) {\n"
            + "    float y = texture2D(tex_y, tc).r;\n"
            + "    float u = texture2D(tex_u, tc).r - 0.5;\n"
            + "    float v = texture2D(tex_v, tc).r - 0.5;\n"
            + "    gl_FragColor = vec4(y + 1.402 * v, y - 0.344 * u - 0.714 * v, y + 1.772 * u, 1.0);\n"
            + "  } else {\n"
            + "    gl_FragColor = texture2D(tex_y, tc);\n"
            + "  }\n"
            + "}\n";

    private final int mWinPosition;
    private int mProgram = 0;
    private boolean isProgramBuilt = false;

    private int mPositionHandle, mCoordHandle, mRateHandle, mTransHandle, mModeHandle;
    private int mYHandle, mUHandle, mVHandle;
    // 0 号纹理放 Y 或位图, 1 号 U, 2 号 V
    private int mYTid = -1, mUTid = -1, mVTid = -1;
    /**
     * Size of the last YUV upload. -1 (at the start, after a bitmap mode change, or after
     * clearAll) never matches a frame, so the next YUV upload remakes its textures.
     */
    private int mVideoWidth = -1, mVideoHeight = -1;
    /**
     * 1 for a bitmap, 2 for YUV, passed to the shader as u_mode.
     */
    private int mMode = 1;

    private float mRate = 1.0f;
    private float mTransX = 0f, mTransY = 0f;

    private FloatBuffer mVertexBuffer;
    private FloatBuffer mCoordBuffer;

    public GLProgram(int position) {
        mWinPosition = position;
    }

    public boolean isProgramBuilt() {
        return isProgramBuilt;
    }

    public void buildProgram() {
        mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        mCoordHandle = GLES20.glGetAttribLocation(mProgram, "a_texCoord");
        mRateHandle = GLES20.glGetUniformLocation(mProgram, "u_rate");
        mTransHandle = GLES20.glGetUniformLocation(mProgram, "u_trans");
        mModeHandle = GLES20.glGetUniformLocation(mProgram, "u_mode");
        mYHandle = GLES20.glGetUniformLocation(mProgram, "tex_y");
        mUHandle = GLES20.glGetUniformLocation(mProgram, "tex_u");
        mVHandle = GLES20.glGetUniformLocation(mProgram, "tex_v");
        isProgramBuilt = mProgram != 0;
        Log.i(TAG, "program " + mWinPosition + " built: " + isProgramBuilt);
    }

    public void createBuffers(float[] vertices) {
        mVertexBuffer = floatBuffer(vertices);
        mCoordBuffer = floatBuffer(coordVertices);
    }

    public void setRate(float rate) {
        mRate = rate;
    }

    public void setTranslate(float transX, float transY) {
        mTransX = transX;
        mTransY = transY;
    }

    /**
     * Uploads the planes of a width x height I420 frame; the textures are remade when the size or
     * the mode changes.
     */
    public void buildYuvTextures(int mode, ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        // Mode, width and height are compared together. A change in any of them frees all three
        // textures, so a 1280x720 frame after a 640x480 one gets new storage.
        boolean changed = mode != mMode || width != mVideoWidth || height != mVideoHeight;
        if (changed) {
            deleteTextures();
            mMode = mode;
            mVideoWidth = width;
            mVideoHeight = height;
        }
        // Y is full size while U and V are halved in each direction, so a 1280x720 frame uploads
        // planes of 1280x720, 640x360 and 640x360.
        mYTid = uploadPlane(mYTid, changed, y, width, height);
        mUTid = uploadPlane(mUTid, changed, u, width / 2, height / 2);
        mVTid = uploadPlane(mVTid, changed, v, width / 2, height / 2);
    }

    public void buildBmpTextures(int mode, Bitmap bitmap) {
        // Switching from YUV to bitmap frees the plane textures and forgets the YUV size, so a
        // later YUV frame takes the remake path.
        if (mode != mMode) {
            deleteTextures();
            mMode = mode;
            mVideoWidth = mVideoHeight = -1;
        }
        if (mYTid < 0) {
            mYTid = newTexture();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mYTid);
        // GLUtils.texImage2D redefines the whole texture from the bitmap on each call, so bitmaps
        // of differing sizes need no remake.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    public void drawFrame() {
        // Before a built program and a first upload this returns at once and clears nothing.
        if (!isProgramBuilt || mYTid < 0) {
            return;
        }
        GLES20.glUseProgram(mProgram);
        // Stride 8 is two floats per vertex, matching the x,y pairs of both arrays.
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 8, mVertexBuffer);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        GLES20.glVertexAttribPointer(mCoordHandle, 2, GLES20.GL_FLOAT, false, 8, mCoordBuffer);
        GLES20.glEnableVertexAttribArray(mCoordHandle);
        GLES20.glUniform1f(mRateHandle, mRate);
        GLES20.glUniform2f(mTransHandle, mTransX, mTransY);
        GLES20.glUniform1i(mModeHandle, mMode);

        // Unit 0 holds Y or the bitmap. Units 1 and 2 are bound only in mode 2, the only mode in
        // which the shader reads tex_u and tex_v.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mYTid);
        GLES20.glUniform1i(mYHandle, 0);
        if (mMode == 2) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mUTid);
            GLES20.glUniform1i(mUHandle, 1);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mVTid);
            GLES20.glUniform1i(mVHandle, 2);
        }
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glFinish();
        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mCoordHandle);
    }

    /**
     * Resets the scale and the move and forgets the frame size, so the next frame remakes its
     * textures. It may run off the GL thread, so it makes no GL calls; the program is kept either
     * way (isOnlyClear).
     */
    public void clearAll(boolean isOnlyClear) {
        mRate = 1.0f;
        mTransX = mTransY = 0f;
        // Only fields change and the textures stay. The size of -1 makes the next YUV upload
        // reallocate them with glTexImage2D.
        mVideoWidth = mVideoHeight = -1;
    }

    private int uploadPlane(int tid, boolean remake, ByteBuffer plane, int width, int height) {
        if (tid < 0) {
            tid = newTexture();
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tid);
        // Plane rows are tightly packed. With the default alignment of 4, a 321-wide plane would
        // be read as if each row were padded to 324 bytes.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // A new size needs glTexImage2D to allocate storage; the same size reuses that storage
        // through glTexSubImage2D.
        if (remake) {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, width, height, 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        } else {
            GLES20.glTexSubImage2D(GLES20.GL_TEXTURE_2D, 0, 0, 0, width, height,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
        }
        return tid;
    }

    private int newTexture() {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        // No mipmaps are made, so the min filter must be a non-mipmap one. Clamp-to-edge lets GLES
        // 2 sample textures whose sides are not powers of two.
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        return textures[0];
    }

    private void deleteTextures() {
        int[] textures = {mYTid, mUTid, mVTid};
        for (int tid : textures) {
            // -1 marks a slot with no texture and is skipped.
            if (tid >= 0) {
                GLES20.glDeleteTextures(1, new int[]{tid}, 0);
            }
        }
        mYTid = mUTid = mVTid = -1;
    }

    private static FloatBuffer floatBuffer(float[] values) {
        // Client arrays must be direct buffers in native byte order, 4 bytes per float. Position 0
        // makes GL read from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values);
        buffer.position(0);
        return buffer;
    }

    private static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        if (program != 0) {
            GLES20.glAttachShader(program, vertexShader);
            GLES20.glAttachShader(program, pixelShader);
            GLES20.glLinkProgram(program);
            int[] linkStatus = new int[1];
            GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
            // A failed link frees the program and returns 0. buildProgram then sets isProgramBuilt
            // to false, and drawFrame skips every frame.
            if (linkStatus[0] != GLES20.GL_TRUE) {
                Log.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
                GLES20.glDeleteProgram(program);
                program = 0;
            }
        }
        return program;
    }

    private static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            Log.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }
}
