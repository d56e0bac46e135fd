package com.ralrino.p2pcms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ralrino.p2pcms.activity.DeviceAddActivity;
import com.ralrino.p2pcms.activity.DeviceLanSearchActivity;
import com.ralrino.p2pcms.activity.DevicevEditActivity;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.database.DatabaseManager;
import com.ralrino.p2pcms.model.ChannelInfo;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.ralrino.p2pcms.widget.XListView;
import com.welteren.gcd10000.global.FList;
import com.welteren.ushacam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/** The device list's jobs, run through MainActivity against the stand-in devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    // stand-in devices (stubs/devices.json)
    private static final String TUTK = "";
    private static final String TUTK2 = "";
    private static final String PPCS = "";
    private static final String PPCS2 = "";

    private Context app;
    private ActivityController<MainActivity> main;
    private XListView list;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        FList.getInstance().clear();
        FList.getInstance().clearLiveViews();
    }

    @After
    public void tearDown() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private long store(String name, String did, String pwd) {
        return new DatabaseManager(app).addDevice(name, did, "", "", "admin", pwd, 3, 0);
    }

    private MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        list = (XListView) main.get().findViewById(R.id.lv_dev_manager);
        return main.get();
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (cond.call()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    private void waitState(String did, int state) throws Exception {
        waitFor(() -> FList.getInstance().getState(did) == state);
    }

    /** The shown row of the list entry at index i (header at 0). */
    private View row(int i) {
        ShadowLooper.idleMainLooper();
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    private String rowText(int i, int id) {
        return ((TextView) row(i).findViewById(id)).getText().toString();
    }

    private static void click(View v) throws InterruptedException {
        Thread.sleep(550); // DoubleClickAble drops taps within 500 ms
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the title bar's add popup and taps one of its entries. */
    private Intent addVia(int entry) throws Exception {
        click(main.get().findViewById(R.id.iv_right_back));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(entry));
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result back to MainActivity, which passes it to DeviceFragment. */
    private void returnResult(Intent request, Activity screen) {
        shadowOf(main.get()).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    private void pull() {
        long t = SystemClock.uptimeMillis();
        float[] ys = {100, 200, 300, 400};
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[3], 0));
    }
}
