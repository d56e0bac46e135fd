package com.ralrino.p2pcms.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 本地回放的视频控件: WriteIn draws one decoded frame (RGB565, 2 bytes per pixel, little-endian,
 * as the file player hands it), fitted into the view; ClearDraw blanks it. WriteIn may be called on
 * the player's thread.
 */
public class SingleMonitor extends View {

    private final Object mLock = new Object();
    private Bitmap mBitmap;     //最后一帧，ClearDraw 后为 null
    private int[] mPixels;
    private final Rect mDstRect = new Rect();

    public SingleMonitor(Context context) {
        super(context);
    }

    public SingleMonitor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void WriteIn(byte[] data, int width, int height) {
        // Callbacks without a frame (total time, end of file) carry no data.
        if (data == null || width <= 0 || height <= 0 || data.length < width * height * 2)
            return;
        synchronized (mLock) {
            if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
                mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                mPixels = new int[width * height];
            }
            for (int i = 0; i < mPixels.length; i++) {
                int c = (data[2 * i] & 0xff) | ((data[2 * i + 1] & 0xff) << 8);
                mPixels[i] = 0xff000000 | ((c & 0xf800) << 8) | ((c & 0x07e0) << 5) | ((c & 0x001f) << 3);
            }
            mBitmap.setPixels(mPixels, 0, width, 0, 0, width, height);
        }
        postInvalidate();
    }

    public void ClearDraw() {
        synchronized (mLock) {
            mBitmap = null;
        }
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (mLock) {
            if (mBitmap == null)
                return;
            canvas.drawColor(Color.BLACK);
            // Fitted to the view with its aspect kept, centred.
            int w = getWidth(), h = getHeight();
            int bw = mBitmap.getWidth(), bh = mBitmap.getHeight();
            if (w * bh > h * bw) {
                int dw = h * bw / bh;
                mDstRect.set((w - dw) / 2, 0, (w + dw) / 2, h);
            } else {
                int dh = w * bh / bw;
                mDstRect.set(0, (h - dh) / 2, w, (h + dh) / 2);
            }
            canvas.drawBitmap(mBitmap, null, mDstRect, null);
        }
    }
}
