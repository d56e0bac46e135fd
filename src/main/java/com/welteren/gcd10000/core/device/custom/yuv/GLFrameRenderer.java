/*
 * Renders decoded video frames onto a GLSurfaceView, either as three YUV planes (mode 2) or as a
 * bitmap (mode 1). Producer threads call init to set the mode and frame size, then updateYuv or
 * updateBmp to store a frame and request a render. The GL thread's onDrawFrame reads the same
 * fields under the renderer's monitor, hands them to the GLProgram and draws with the current
 * scale and translation. In YUV mode, init must run with positive sizes before updateYuv, because
 * the plane buffers are created there.
 */
package com.welteren.gcd10000.core.device.custom.yuv;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 这个是显示的关键
 */
public class GLFrameRenderer implements GLSurfaceView.Renderer {
    private GLSurfaceView mTargetSurface;
    private GLProgram     glProgram     = new GLProgram(0);

    private Bitmap        m_lastBmp     = null;
    private int           m_frag_mode;
    private int           mVideoWidth;
    private int           mVideoHeight;
    /**
     * m_rate, m_transX and m_transY are public and read on every draw through change, so a new
     * value written from outside takes effect on the next rendered frame.
     */
    public float

                          m_rate;
    public float
                          m_transX;
    public float
                          m_transY;

    // 解码后的图片buffer
    private ByteBuffer yBuff;
    /**
     * The U and V planes each hold a quarter of the Y plane's bytes and are reallocated only by
     * init.
     */
    private ByteBuffer uBuff;
    private ByteBuffer vBuff;

    public GLFrameRenderer(GLSurfaceView surface) {
        mTargetSurface = surface;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The program is built once per GLProgram instance, so a later onSurfaceCreated call skips
        // building and creating buffers.
        if (!glProgram.isProgramBuilt()) {
            glProgram.buildProgram();
            glProgram.createBuffers(GLProgram.squareVertices);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 glUnused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    /**
     * Runs on every draw after the textures are built and before drawFrame, so the latest scale
     * and offset always reach the program.
     */
    private void change()
    {
        glProgram.setRate(m_rate);
        glProgram.setTranslate(m_transX, m_transY);
    }

    @Override
    public void onDrawFrame(GL10 glUnused) {
        // Holding the renderer's lock keeps updateYuv, updateBmp and init from replacing or
        // refilling the buffers while they are being uploaded.
        synchronized (this) {
            if (m_frag_mode == 2)// YUV
            {
                // yBuff stays null until init has run in YUV mode with positive sizes, so no frame
                // is drawn before that.
                if (yBuff != null) {
                    //不能省略,否则显示会有问题
                    yBuff.position(0);
                    // put in updateYuv leaves each position after the copied bytes, so all three
                    // planes are rewound before the upload.
                    uBuff.position(0);
                    vBuff.position(0);

                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    glProgram.buildYuvTextures(m_frag_mode, yBuff, uBuff, vBuff, mVideoWidth, mVideoHeight);

                    change();
                    glProgram.drawFrame();
                }
            }else if (m_frag_mode == 1) {//bitmap
                if(m_lastBmp!=null) {
                    GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
                    GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                    glProgram.buildBmpTextures(m_frag_mode, m_lastBmp);
                    change();
                    glProgram.drawFrame();
                }
            }
        }
    }

    public void init(int mode,int width,int height){
        boolean modeChanged = mode != m_frag_mode;
        m_frag_mode = mode;
        // The mode is always stored, but buffers are only reallocated when both sizes are positive
        // and the mode or a size differs from the current one (bitmap to YUV at the same size too).
        if(width>0&&height>0&&(modeChanged||width!=mVideoWidth||height!=mVideoHeight)){
            mVideoWidth = width;
            mVideoHeight = height;

            // For example, 640x480 gives a 307200-byte Y buffer and 76800-byte U and V buffers;
            // integer division truncates the quarter size when width times height is not a
            // multiple of 4.
            if(mode==2){
                int yarraySize =mVideoWidth*mVideoHeight;
                int uvarraySize = yarraySize/4;
                synchronized (GLFrameRenderer.this) {
                    yBuff = ByteBuffer.allocate(yarraySize);
                    uBuff = ByteBuffer.allocate(uvarraySize);
                    vBuff = ByteBuffer.allocate(uvarraySize);
                }
            }

        }
    }

    /**
     * Ignores the frame if any plane is null. Each array must fit in the buffer that init sized,
     * or put throws a BufferOverflowException. requestRender is called after the lock is released,
     * so the GL thread can take it.
     */
    public void updateYuv(byte[]ydata,byte[]udata,byte[]vdata){
        if(ydata==null||udata==null||vdata==null)
            return;

        synchronized (GLFrameRenderer.this)
        {
            yBuff.clear();
            uBuff.clear();
            vBuff.clear();
            yBuff.put(ydata,0,ydata.length);
            uBuff.put(udata,0,udata.length);
            vBuff.put(vdata,0,vdata.length);
        }
        mTargetSurface.requestRender();
    }

    public void updateBmp(Bitmap bitmap){
        synchronized (GLFrameRenderer.this) {
            // The bitmap is kept by reference, so onDrawFrame uploads whatever it holds at draw
            // time.
            m_lastBmp = bitmap;
        }
        mTargetSurface.requestRender();
    }

    /**
     * Switches to bitmap mode and installs a 1x1 RGB_565 bitmap, so the next draw shows that
     * placeholder instead of the last video frame.
     */
    public void clearRenderer(boolean isOnlyClear){
        m_frag_mode = 1;
        updateBmp(Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565));
        glProgram.clearAll(isOnlyClear);
        mTargetSurface.requestRender();
    }
}
