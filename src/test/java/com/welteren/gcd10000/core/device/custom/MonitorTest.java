package com.welteren.gcd10000.core.device.custom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MonitorTest {

    private static MotionEvent event(int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 50;
        }
        return MotionEvent.obtain(0, 0, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** A drag after a pinch that doubles the finger spacing; true when the picture moved. */
    private static boolean pinchThenDrag(Monitor monitor) {
        monitor.onTouchEvent(event(MotionEvent.ACTION_DOWN, 50));
        monitor.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100));
        monitor.onTouchEvent(event(MotionEvent.ACTION_MOVE, 50, 150));
        monitor.onTouchEvent(event(MotionEvent.ACTION_UP, 50));
        monitor.onTouchEvent(event(MotionEvent.ACTION_DOWN, 50));
        return monitor.onTouchEvent(event(MotionEvent.ACTION_MOVE, 70));
    }

    @Test
    public void keepsTheLastFrameAndZoomsOnlyWhenAllowed() {
        Monitor monitor = new Monitor(RuntimeEnvironment.getApplication());
        monitor.layout(0, 0, 200, 100);

        // a 4x2 I420 frame: a red left half and a grey right half
        byte[] i420 = new byte[12];
        Arrays.fill(i420, 0, 8, (byte) 128);
        i420[0] = i420[1] = i420[4] = i420[5] = 76;
        i420[8] = 85;
        i420[9] = (byte) 128;
        i420[10] = (byte) 255;
        i420[11] = (byte) 128;
        monitor.operateYUVData(i420, 4, 2);
        Bitmap yuv = monitor.getLastBmpToYuv();
        assertEquals(4, yuv.getWidth());
        assertEquals(Color.rgb(254, 1, 0), yuv.getPixel(1, 1));
        assertEquals(Color.rgb(128, 128, 128), yuv.getPixel(3, 0));
        // a device that sends YUV still gives a bitmap for snapshots
        assertEquals(Color.rgb(128, 128, 128), monitor.getLastBmp().getPixel(2, 1));

        Bitmap bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        monitor.operateBmpData(bmp);
        assertSame(bmp, monitor.getLastBmp());
        assertNull(monitor.getLastBmpToYuv());
        monitor.clearDraw();
        assertNull(monitor.getLastBmp());

        assertFalse(pinchThenDrag(monitor));
        monitor.support_zoom = true;
        assertTrue(pinchThenDrag(monitor));
    }
}
