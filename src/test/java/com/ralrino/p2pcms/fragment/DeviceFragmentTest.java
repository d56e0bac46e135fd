/*
 * Tests DeviceFragment's device list inside a full MainActivity. Devices are saved with
 * DatabaseManager before start, and waitFor polls FList states while the connections settle. Rows
 * are read either through the adapter (rowText) or as laid-out children (row), both shifted by one
 * for the XListView header. The add, LAN search and edit screens are built from the intents
 * MainActivity started, and returnResult hands their results back. touch produces finger drags for
 * pull-to-refresh and for taps. FList is cleared in setUp and MainActivity is destroyed in
 * tearDown.
 */
package com.ralrino.p2pcms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

import org.json.JSONObject;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;

/** The device list's jobs, run through MainActivity against the stand-in devices. */
@RunWith(RobolectricTestRunner.class)
public class DeviceFragmentTest {
    // stand-in devices (stubs/devices.json)
    private static final String TUTK = "STUBTUTK00000001AAAA"; // 4 channels, admin/123456
    private static final String TUTK2 = "STUBTUTK00000002BBBB"; // 1 channel, admin/admin
    private static final String PPCS = "PZWYZ000001ABCDEF"; // 4 channels, admin/123456
    private static final String PPCS2 = "PGLSP00000002ABCDEF"; // 8 channels, admin/888888

    /**
     * Application context, used for the database, resources and system services.
     */
    private Context app;
    private ActivityController<MainActivity> main;
    /**
     * The device list view, set by start.
     */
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

    @Test
    public void storedDevicesAreListedNewestFirstAndConnected() throws Exception {
        // the shipped devices plus an offline and a busy PPCS device
        File file = File.createTempFile("devices", ".json");
        file.deleteOnExit();
        // unknown is never written to the devices file. offline and busy are added by
        // writeDevices.
        String offline = "PZWYZ000003ABCDEF", busy = "PGLSP00000004ABCDEF", unknown = "STUBTUTK00000009ZZZZ";
        writeDevices(file, offline, false, busy);
        System.setProperty("stub.devices", file.getPath());
        // The finally block clears the property even when an assertion fails.
        try {
            store("t1", TUTK, "123456");
            store("p1", PPCS, "123456");
            store("t2", TUTK2, "wrong");
            store("unknown", unknown, "x");
            store("offline", offline, "x");
            store("busy", busy, "x");
            start();
            FList f = FList.getInstance();
            // The states wanted here line up with the row texts below: 5 Wrong password, 3 Unknown
            // device, 2 Offline, 7 Too many clients. Connected shows for state 1, as checked
            // later.
            waitFor(() -> f.getDeviceInfoById(PPCS).getChannelSize() == 4 && f.getDeviceInfoById(TUTK).getChannelSize() == 4
                    && f.getState(TUTK2) == 5 && f.getState(unknown) == 3 && f.getState(offline) == 2 && f.getState(busy) == 7);
            // The list is newest first, so busy, stored last, is row 0 and t1, stored first, is
            // row 5.
            String[][] rows = {{"busy", "Too many clients", ""}, {"offline", "Offline", ""},
                    {"unknown", "Unknown device", ""}, {"t2", "Wrong password", ""},
                    {"p1", "Connected", "Channels: 4"}, {"t1", "Connected", "Channels: 4"}};
            for (int i = 0; i < rows.length; i++) {
                assertEquals(rows[i][0], rowText(i, R.id.tv_dev_title));
                assertEquals(rows[i][0], rows[i][1], rowText(i, R.id.tv_dev_status));
                assertEquals(rows[i][0], rows[i][2], rowText(i, R.id.tv_dev_type));
            }
            assertTrue(f.getDeviceInfoById(PPCS).isValidPwd());

            // the offline device comes online; pulling the list down checks it again
            writeDevices(file, offline, true, busy);
            // The file's timestamp is moved 5 s forward so it differs from the earlier write.
            file.setLastModified(file.lastModified() + 5000);
            // A drag of 300 px down in three moves, then a release, starts a refresh and shows the
            // loading hint.
            touch(100, 200, 300, 400);
            TextView hint = (TextView) list.findViewById(R.id.xlistview_header_hint_textview);
            assertEquals(app.getString(R.string.xlistview_header_hint_loading), hint.getText().toString());
            waitFor(() -> f.getState(offline) == 1 && f.getDeviceInfoById(offline).getChannelSize() == 1);
            // offline is row 1 and now reads Connected.
            assertEquals("Connected", rowText(1, R.id.tv_dev_status));
            // Advancing 1.3 s of looper time lets the header go back to its normal hint. The
            // update time then matches yyyy-MM-dd HH:mm:ss.
            ShadowLooper.idleMainLooper(1300, java.util.concurrent.TimeUnit.MILLISECONDS);
            assertEquals(app.getString(R.string.xlistview_header_hint_normal), hint.getText().toString());
            String time = ((TextView) list.findViewById(R.id.xlistview_header_time)).getText().toString();
            assertTrue(time, time.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        } finally {
            System.clearProperty("stub.devices");
        }
    }

    @Test
    public void addByHandStoresUpperCaseAndConnectsFirstInList() throws Exception {
        // An older device is stored so the new one can be shown to land above it.
        store("old", TUTK2, "admin");
        start();
        Intent request = addVia(R.id.ll_manually_add);
        DeviceAddActivity add = open(DeviceAddActivity.class, request);
        ((EditText) add.findViewById(R.id.edtUID)).setText(" " + PPCS.toLowerCase() + " ");
        ((EditText) add.findViewById(R.id.edtNickName)).setText("nvr");
        ((EditText) add.findViewById(R.id.edtUserName)).setText("admin");
        ((EditText) add.findViewById(R.id.edtSecurityCode)).setText("123456");
        // The title bar's right button saves the form.
        click(add.findViewById(R.id.iv_right_back));
        assertTrue(add.isFinishing());
        assertEquals(app.getString(R.string.tips_add_camera_ok), ShadowToast.getTextOfLatestToast());
        SQLiteDatabase db = new DatabaseManager(app).getReadableDatabase();
        // Sorting by _id desc puts the newest row first. The UID typed as " pzwyz000001abcdef " is
        // stored as "PZWYZ000001ABCDEF".
        Cursor c = db.query("device", new String[]{"dev_uid", "dev_nickname", "view_pwd"}, null, null, null, null, "_id desc");
        assertTrue(c.moveToFirst());
        assertEquals(PPCS, c.getString(0));
        assertEquals("nvr", c.getString(1));
        c.close();
        db.close();

        // Once the result is handed back, the new device sits at index 0 of FList and in the top
        // row.
        returnResult(request, add);
        assertEquals(PPCS, FList.getInstance().get(0).getDid());
        waitFor(() -> FList.getInstance().getDeviceInfoById(PPCS).getChannelSize() == 4);
        assertEquals("nvr", rowText(0, R.id.tv_dev_title));
        assertEquals("Connected", rowText(0, R.id.tv_dev_status));
        assertEquals("Channels: 4", rowText(0, R.id.tv_dev_type));
        assertEquals("old", rowText(1, R.id.tv_dev_title));
    }

    @Test
    public void lanSearchListsUnlistedDevicesOnceAndFillsTheAddScreen() throws Exception {
        store("t1", TUTK, "123456");
        start();
        Intent request = addVia(R.id.ll_lan_scan_add);
        DeviceLanSearchActivity lan = open(DeviceLanSearchActivity.class, request);
        ListView results = (ListView) lan.findViewById(R.id.lan_search_listview);
        // The search returns three devices. TUTK, already stored, is left out.
        waitFor(() -> results.getAdapter().getCount() == 3);
        click(lan.findViewById(R.id.iv_right_back)); // search again: no repeats
        // The wait gives the second search time to finish before the count is checked again.
        Thread.sleep(400);
        ShadowLooper.idleMainLooper();
        assertEquals(3, results.getAdapter().getCount());
        // The scan mask is hidden once results are shown.
        assertEquals(View.GONE, lan.findViewById(R.id.rl_scan_result_mask).getVisibility());
        String[] ids = new String[3];
        for (int i = 0; i < 3; i++) {
            View v = results.getAdapter().getView(i, null, results);
            // substring(3) drops the label's three-character prefix before the UID.
            ids[i] = ((TextView) v.findViewById(R.id.tv_uid)).getText().toString().substring(3);
        }
        assertEquals(java.util.Arrays.asList(TUTK2, PPCS, PPCS2), java.util.Arrays.asList(ids));

        // one added meanwhile is refused
        FList.getInstance().add(new DeviceInfo(9, "nvr8", PPCS2, "admin", "888888", 0, 3, 0));
        // Position 2 is PPCS2, which was put into FList after the search, so the tap is refused.
        results.performItemClick(null, 2, 2);
        assertEquals(app.getString(R.string.dev_has_been_exist), ShadowToast.getTextOfLatestToast());
        assertFalse(lan.isFinishing());

        // A tap on a device not yet listed finishes the search screen with a result. MainActivity
        // then starts the add screen with the UID filled in.
        results.performItemClick(null, 0, 0);
        assertTrue(lan.isFinishing());
        returnResult(request, lan);
        DeviceAddActivity add = open(DeviceAddActivity.class, shadowOf(main.get()).getNextStartedActivity());
        assertEquals(TUTK2, ((EditText) add.findViewById(R.id.edtUID)).getText().toString());

        // with Wi-Fi off nothing is searched
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
        // The same request intent is reused with Wi-Fi off.
        DeviceLanSearchActivity off = open(DeviceLanSearchActivity.class, request);
        assertEquals(app.getString(R.string.tips_wifi_not_connected), ShadowToast.getTextOfLatestToast());
        // The short wait shows that no search results come in.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(0, ((ListView) off.findViewById(R.id.lan_search_listview)).getAdapter().getCount());
    }

    @Test
    public void editSavesNameAndPasswordAndReconnects() throws Exception {
        // The row id returned by addDevice is used to read the row back after editing.
        long dbId = store("ipc", TUTK2, "wrong");
        store("nvr", PPCS, "123456");
        start();
        waitState(TUTK2, 5);
        // Newest first, so row 1 is "ipc". Its eventLayout opens the edit screen.
        row(1).findViewById(R.id.eventLayout).performClick();
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        DevicevEditActivity edit = open(DevicevEditActivity.class, request);
        EditText uid = (EditText) edit.findViewById(R.id.edtUID);
        assertEquals(TUTK2, uid.getText().toString());
        // The UID is shown but cannot be edited.
        assertFalse(uid.isEnabled());
        EditText name = (EditText) edit.findViewById(R.id.edtNickName);
        // Each pair holds a refused name and the name of the toast string resource, looked up with
        // getIdentifier. The empty name and the 21-character name are both rejected.
        String[][] refused = {{"", "tips_camera_name"}, {"123456789012345678901", "tips_name_length"}};
        for (String[] r : refused) {
            name.setText(r[0]);
            click(edit.findViewById(R.id.iv_right_back));
            assertEquals(app.getString(app.getResources().getIdentifier(r[1], "string", app.getPackageName())),
                    ShadowToast.getTextOfLatestToast());
            assertFalse(edit.isFinishing());
        }
        name.setText("garden");
        ((EditText) edit.findViewById(R.id.edtSecurityCode)).setText("admin");
        click(edit.findViewById(R.id.iv_right_back));
        assertTrue(edit.isFinishing());
        SQLiteDatabase db = new DatabaseManager(app).getReadableDatabase();
        Cursor c = db.query("device", new String[]{"dev_nickname", "view_pwd"}, "_id = ?", new String[]{String.valueOf(dbId)}, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("garden", c.getString(0));
        assertEquals("admin", c.getString(1));
        c.close();
        db.close();
        returnResult(request, edit);
        assertEquals("garden", rowText(1, R.id.tv_dev_title));
        // After the password is corrected, the device reconnects to state 1 and its model arrives.
        waitFor(() -> FList.getInstance().getState(TUTK2) == 1 && "STUB-IPC1".equals(FList.getInstance().getDeviceInfoById(TUTK2).getModel()));
        assertEquals("Connected", rowText(1, R.id.tv_dev_status));

        // model and version: TUTK from its 817 answer, a ZWYZ device from RET_DEVICEINFO
        row(1).findViewById(R.id.eventLayout).performClick();
        edit = open(DevicevEditActivity.class, shadowOf(main.get()).getNextStartedActivity());
        assertEquals("STUB-IPC1", ((TextView) edit.findViewById(R.id.tv_device_model)).getText().toString());
        assertEquals("V2.0.1", ((TextView) edit.findViewById(R.id.tv_device_version)).getText().toString());
        // Row 0 is "nvr".
        row(0).findViewById(R.id.eventLayout).performClick();
        DevicevEditActivity edit2 = open(DevicevEditActivity.class, shadowOf(main.get()).getNextStartedActivity());
        TextView model = (TextView) edit2.findViewById(R.id.tv_device_model);
        // This screen's model is filled in later, so the test waits for it.
        waitFor(() -> "STUB-NVR4".equals(model.getText().toString()));
        assertEquals("V3.1.2", ((TextView) edit2.findViewById(R.id.tv_device_version)).getText().toString());
    }

    @Test
    public void deleteRemovesSnapshotsRowAndEntryAndDisconnects() throws Exception {
        store("t1", TUTK, "123456");
        // A temporary file is recorded as a snapshot of TUTK so the delete can be shown to remove
        // both the file and its row.
        File shot = File.createTempFile("shot", ".jpg");
        shot.deleteOnExit();
        ContentValues v = new ContentValues();
        v.put("dev_uid", TUTK);
        v.put("file_path", shot.getPath());
        v.put("time", 1L);
        SQLiteDatabase db = new DatabaseManager(app).getWritableDatabase();
        db.insert("snapshot", null, v);
        db.close();
        start();
        // connected, and its 809 and 817 answers handled
        waitFor(() -> FList.getInstance().getState(TUTK) == 1 && FList.getInstance().get(0).getModel() != null);
        DeviceInfo device = FList.getInstance().get(0);
        assertEquals(View.GONE, main.get().findViewById(R.id.ll_nothing).getVisibility());

        // A long press opens a confirm dialog, and its positive button deletes the device.
        assertTrue(row(0).performLongClick());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertFalse(shot.exists());
        db = new DatabaseManager(app).getReadableDatabase();
        for (String table : new String[]{"snapshot", "device"}) {
            Cursor c = db.query(table, null, null, null, null, null, null);
            assertEquals(table, 0, c.getCount());
            c.close();
        }
        db.close();
        assertEquals(0, FList.getInstance().size());
        // The adapter count includes the header, so minus one it is zero.
        assertEquals(0, list.getAdapter().getCount() - 1);
        assertFalse(device.isSessionConnected());
        assertEquals(View.VISIBLE, main.get().findViewById(R.id.ll_nothing).getVisibility());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent stop = null;
        // The last stop_view_by_dev broadcast sent is the one checked.
        for (Intent i : sent) {
            if ("stop_view_by_dev".equals(i.getAction())) stop = i;
        }
        assertNotNull(stop);
        assertEquals(TUTK, stop.getStringExtra("DID"));
    }

    @Test
    public void tappingAConnectedDeviceOpensItsChannelsInLiveView() throws Exception {
        store("t1", TUTK, "123456");
        store("p2", PPCS2, "wrong");
        start();
        waitFor(() -> FList.getInstance().getState(PPCS2) == 5 && FList.getInstance().getDeviceInfoById(TUTK).getChannelSize() == 4);
        // Adapter position 1 is list entry 0, which is PPCS2 (stored last), so the tap only shows
        // the state toast and the page stays at 0.
        list.performItemClick(row(0), 1, 0);
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());
        assertEquals(0, main.get().mLastPosition);

        // its edit screen asks it for its details: a device that refused the login does not answer
        row(0).findViewById(R.id.eventLayout).performClick();
        DevicevEditActivity edit = open(DevicevEditActivity.class, shadowOf(main.get()).getNextStartedActivity());
        Thread.sleep(200);
        ShadowLooper.idleMainLooper();
        assertEquals("", ((TextView) edit.findViewById(R.id.tv_device_model)).getText().toString());
        assertEquals("", rowText(0, R.id.tv_dev_type));

        // a pull from t1's row only refreshes; a tap on it opens live view
        float y = row(1).getTop() + 10;
        // The drag begins on t1's row, and the refresh makes the wrong-password device be checked
        // again.
        touch(y, y + 100, y + 200);
        waitState(PPCS2, 5); // checked again
        ShadowLooper.idleMainLooper(1300, java.util.concurrent.TimeUnit.MILLISECONDS);
        // The pull did not switch page.
        assertEquals(0, main.get().mLastPosition);
        // A down and up at the same y with no moves is a tap on t1.
        touch(row(1).getTop() + 10);
        ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
        List<ChannelInfo> channels = FList.getInstance().getLiveViewLists();
        // All four channels of TUTK are queued for live view, in order, named Channel 1 to 4.
        assertEquals(4, channels.size());
        for (int i = 0; i < 4; i++) {
            assertEquals(TUTK, channels.get(i).getDid());
            assertEquals(i, channels.get(i).getChannel());
            assertEquals("Channel " + (i + 1), channels.get(i).getName());
        }
        // The tap switched the page to position 1.
        assertEquals(1, main.get().mLastPosition);
    }

    private static void writeDevices(File file, String offline, boolean online, String busy) throws Exception {
        // stubs/devices.json is read, an offline entry with the given online flag and a busy entry
        // are appended, and the result is written to file.
        JSONObject all = new JSONObject(new String(java.nio.file.Files.readAllBytes(new File("stubs/devices.json").toPath()), "UTF-8"));
        all.getJSONArray("devices").put(new JSONObject().put("id", offline).put("password", "x").put("online", online));
        all.getJSONArray("devices").put(new JSONObject().put("id", busy).put("password", "x").put("busy", true));
        java.nio.file.Files.write(file.toPath(), all.toString().getBytes("UTF-8"));
    }

    private long store(String name, String did, String pwd) {
        // The device is stored with user admin. The returned row id is passed on to the caller.
        return new DatabaseManager(app).addDevice(name, did, "", "", "admin", pwd, 3, 0);
    }

    private MainActivity start() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        list = (XListView) main.get().findViewById(R.id.lv_dev_manager);
        return main.get();
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // The deadline is 5 s. The looper is idled before each check so posted work is counted
        // first.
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
        // Child index: +1 skips the header and minus the first visible position maps to laid-out
        // rows. With none scrolled away, i = 1 is child 2.
        return list.getChildAt(i + 1 - list.getFirstVisiblePosition());
    }

    private String rowText(int i, int id) {
        // Adapter position i + 1 skips the header. A fresh view is built, so the row need not be
        // on screen.
        View v = list.getAdapter().getView(i + 1, null, list);
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void click(View v) throws InterruptedException {
        Thread.sleep(550); // DoubleClickAble drops taps within 500 ms
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Opens the title bar's add popup and taps one of its entries. */
    private Intent addVia(int entry) throws Exception {
        // Here iv_right_back, in MainActivity's title bar, opens the add popup.
        click(main.get().findViewById(R.id.iv_right_back));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        click(popup.getContentView().findViewById(entry));
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Checks that the intent targets the expected screen before building it.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands a finished screen's result back to MainActivity, which passes it to DeviceFragment. */
    private void returnResult(Intent request, Activity screen) {
        // The two activities are built separately, so the finished screen's result code and intent
        // are delivered by hand.
        shadowOf(main.get()).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** A finger on the list: down at the first y, moved to each next one, up at the last. */
    private void touch(float... ys) {
        // Events are 20 ms apart and the release comes at t + 100. For four y values, the moves
        // come at 20, 40 and 60 ms.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, ys[0], 0));
        for (int i = 1; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, ys[ys.length - 1], 0));
    }
}
