package com.ralrino.p2pcms.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralrino.p2pcms.model.RemoteFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Where a drag on the time axis lets playback go. */
@RunWith(RobolectricTestRunner.class)
public class RuleViewTest {
    private static final long H = 3600_000L;
    // 18,000 px for the 5 hours shown: one pixel is one second
    private static final int WIDTH = 18000;

    private final List<Long> played = new ArrayList<>();

    /** Drags the axis from mid by dx pixels (negative: later) and returns where playback goes. */
    private Long drop(long mid, int dx, List<RemoteFile> files) {
        RuleView rule = new RuleView(RuntimeEnvironment.getApplication(), null);
        rule.measure(View.MeasureSpec.makeMeasureSpec(WIDTH, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
        rule.layout(0, 0, WIDTH, 80);
        rule.setMiddleTime(mid, files.get(0).getStartT(), files.get(files.size() - 1).getEndT(), files);
        rule.draw(new Canvas(Bitmap.createBitmap(WIDTH, 80, Bitmap.Config.ARGB_8888)));
        rule.setOnTimeSeeklistener(new RuleView.OnTimeSeeklistener() {
            @Override
            public void updatePlay(long curTime) {
                played.add(curTime);
            }

            @Override
            public void flingPlay(long curTime) {
            }
        });
        long t = SystemClock.uptimeMillis();
        rule.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 9000, 40, 0));
        rule.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 9000 + dx, 40, 0));
        rule.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 9000 + dx, 40, 0));
        played.clear();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(1, played.size());
        return played.get(0);
    }

    @Test
    public void dropInGapGoesToNearestRecordingAndEndsClamp() {
        long day = 1_700_000_000_000L;
        List<RemoteFile> files = Arrays.asList(new RemoteFile(day + H, day + 2 * H),
                new RemoteFile(day + 4 * H, day + 5 * H));
        long mid = day + H + H / 2;
        // inside a recording: that time
        assertEquals(mid + 600_000L, (long) drop(mid, -600, files));
        // in the gap, nearer the next start (2:50 -> 4:00 rather than 1:00)
        assertEquals(day + 4 * H, (long) drop(mid, -4800, files));
        // in the gap, nearer the earlier start (2:10 -> 1:00 rather than 4:00)
        assertEquals(day + H, (long) drop(mid, -2400, files));
        // before the first start and past the last end: clamped to the day's range
        assertEquals(day + H, (long) drop(mid, 3600, files));
        assertEquals(day + 5 * H, (long) drop(mid, -14400, files));
    }
}
