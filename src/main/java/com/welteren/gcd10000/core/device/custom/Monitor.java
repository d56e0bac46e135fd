package com.welteren.gcd10000.core.device.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.ralrino.p2pcms.view.BaseP2PView;
import com.welteren.gcd10000.core.device.custom.yuv.GLFrameRenderer;

/**
 * One video picture: bitmaps (mode 1) and I420 frames (mode 2) are drawn through GLFrameRenderer.
 * The last frame is kept, so that snapshots and recordings can read it.
 */
public class Monitor extends BaseP2PView {
    private static final float MAX_RATE = 4.0f;

    // 是否允许缩放和移动
    public boolean support_zoom = false;
    // 实际的通道
    public int mchannel = 0;

    private GLFrameRenderer mRenderer;
    private Bitmap mLastBmp;
    // 最新一帧的yuv数据
    private byte[] mLastYuv;
    private int mYuvWidth, mYuvHeight;

    public Monitor(Context context) {
        super(context);
        init();
    }

    public Monitor(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setEGLContextClientVersion(2);
        mRenderer = new GLFrameRenderer(this);
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setMchannel(int mchannel) {
        this.mchannel = mchannel;
    }

    /**
     * The last bitmap frame; for a device that sends YUV, the last YUV frame as a bitmap.
     */
    public Bitmap getLastBmp() {
        return mLastBmp != null ? mLastBmp : getLastBmpToYuv();
    }

    public void setLastBmp(Bitmap lastBmp) {
        mLastBmp = lastBmp;
    }

    public void operateBmpData(Bitmap bmp) {
        synchronized (this) {
            mLastBmp = bmp;
            mLastYuv = null;
        }
        mRenderer.init(1, bmp.getWidth(), bmp.getHeight());
        mRenderer.updateBmp(bmp);
    }

    /**
     * Draws one I420 frame: the Y plane, then the U and the V plane of a quarter of its size each.
     */
    public void operateYUVData(byte[] i420, int width, int height) {
        int ySize = width * height;
        int uvSize = ySize / 4;
        byte[] y = new byte[ySize];
        byte[] u = new byte[uvSize];
        byte[] v = new byte[uvSize];
        System.arraycopy(i420, 0, y, 0, ySize);
        System.arraycopy(i420, ySize, u, 0, uvSize);
        System.arraycopy(i420, ySize + uvSize, v, 0, uvSize);
        synchronized (this) {
            mLastBmp = null;
            mLastYuv = i420;
            mYuvWidth = width;
            mYuvHeight = height;
        }
        mRenderer.init(2, width, height);
        mRenderer.updateYuv(y, u, v);
    }

    /**
     * The last YUV frame converted to an ARGB bitmap (BT.601), or null when none came.
     */
    public Bitmap getLastBmpToYuv() {
        byte[] yuv;
        int width, height;
        synchronized (this) {
            yuv = mLastYuv;
            width = mYuvWidth;
            height = mYuvHeight;
        }
        if (yuv == null || width <= 0 || height <= 0) {
            return null;
        }
        int ySize = width * height;
        int[] pixels = new int[ySize];
        for (int row = 0; row < height; row++) {
            for (int col = 0; col < width; col++) {
                int uvIndex = (row / 2) * (width / 2) + col / 2;
                int y = yuv[row * width + col] & 0xff;
                int u = (yuv[ySize + uvIndex] & 0xff) - 128;
                int v = (yuv[ySize + ySize / 4 + uvIndex] & 0xff) - 128;
                int r = clamp(y + (int) (1.402f * v));
                int g = clamp(y - (int) (0.344f * u + 0.714f * v));
                int b = clamp(y + (int) (1.772f * u));
                pixels[row * width + col] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /**
     * Forgets the last frame and shows an empty picture, unscaled.
     */
    public void clearDraw() {
        synchronized (this) {
            mLastBmp = null;
            mLastYuv = null;
        }
        mRenderer.m_rate = 1.0f;
        mRenderer.m_transX = 0f;
        mRenderer.m_transY = 0f;
        mRenderer.clearRenderer(true);
    }

    /**
     * Scales by the pinch, between 1 and 4 times, keeping the picture inside the view.
     */
    @Override
    protected void scaleAction(int x, int y, float scale) {
        if (!support_zoom) {
            return;
        }
        float rate = mRenderer.m_rate * scale;
        mRenderer.m_rate = rate < 1.0f ? 1.0f : (rate > MAX_RATE ? MAX_RATE : rate);
        limitTranslate();
        requestRender();
    }

    /**
     * Moves a zoomed picture by the drag; the view's size maps to 2 in GL coordinates, and screen y
     * grows downwards.
     */
    @Override
    protected boolean movePicture(int offsetX, int offsetY) {
        if (!support_zoom || mRenderer.m_rate <= 1.0f || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        mRenderer.m_transX += 2.0f * offsetX / getWidth();
        mRenderer.m_transY -= 2.0f * offsetY / getHeight();
        limitTranslate();
        requestRender();
        return true;
    }

    private void limitTranslate() {
        float max = mRenderer.m_rate - 1.0f;
        mRenderer.m_transX = Math.max(-max, Math.min(max, mRenderer.m_transX));
        mRenderer.m_transY = Math.max(-max, Math.min(max, mRenderer.m_transY));
    }
}
