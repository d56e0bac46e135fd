/*
 * Drives RemotePlaybackActivity's calendar. Devices are saved to the database, MainActivity is
 * started so they connect, and a channel is picked through AddSingleChannelActivity. The test then
 * checks that every month shown marks exactly the recorded days and that choosing a day returns it
 * as the result. Recorded days are written as days before today, and daysIn maps them onto the
 * shown month, so the expected marks follow the real date. Device answers arrive asynchronously,
 * so waitFor alternates sleeping with idling the main looper until a condition holds or 10 s pass.
 * The FList singleton is cleared before and after each test.
 */
package com.ralrino.p2pcms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dvr.calendar.CalendarView;
import com.ralrino.p2pcms.database.DatabaseManager;
import com.ralrino.p2pcms.model.DeviceInfo;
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
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/** The day picker that nothing in the app starts, against the stand-in devices. */
@RunWith(RobolectricTestRunner.class)
public class RemotePlaybackActivityTest {
    private static final String TUTK4 = "STUBTUTK00000001AAAA";
    private static final String PPCS = "PZWYZ000001ABCDEF";
    // days back with recordings: TUTK4 channel 1, PPCS channel 0
    private static final int[] TUTK4_1_DAYS = {0, 3, 33};
    /**
     * Values such as 33 and 38 reach a month or more back, so they count only when an earlier
     * month is shown.
     */
    private static final int[] PPCS_DAYS = {0, 3, 6, 25, 38};
    private ActivityController<MainActivity> main;
    private RemotePlaybackActivity screen;
    private CalendarView calendar;

    @Before
    public void setUp() {
        FList.getInstance().clear();
    }

    @After
    public void tearDown() {
        // The MainActivity lifecycle is ended when one was started. The stub.devices property is
        // cleared afterwards so a file set by one test does not carry into the next.
        if (main != null) main.pause().stop().destroy();
        FList.getInstance().clear();
        System.clearProperty("stub.devices");
    }

    private static void waitFor(Callable<Boolean> cond) throws Exception {
        // The deadline uses wall-clock time because the loop really sleeps between checks.
        long end = System.currentTimeMillis() + 10000;
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            // Each pass idles the main looper so callbacks posted from other threads run and the
            // condition can change.
            ShadowLooper.idleMainLooper();
        }
    }

    private void click(int id) throws InterruptedException {
        Thread.sleep(550); // DoubleClickAble drops taps within 500 ms
        screen.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String title() {
        return ((TextView) screen.findViewById(R.id.tv_current_time)).getText().toString();
    }

    /** Recorded days of the month among those daysBack ago. */
    private static List<Integer> daysIn(int year, int month, int... daysBack) {
        List<Integer> days = new ArrayList<>();
        for (int back : daysBack) {
            // A fresh Calendar is made for each value. Calendar.MONTH is zero-based, hence the +1
            // to match the title's 1 to 12. If today is the 10th, back 3 gives the 7th of this
            // month, while back 33 lands in an earlier month and is kept only when that month is
            // asked for.
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -back);
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
                days.add(c.get(Calendar.DATE));
            }
        }
        return days;
    }

    /** Waits for the month's marks, which must be exactly the recorded days. */
    private void marks(int year, int month, int[] recordedBack) throws Exception {
        // The title is checked at once, and only the marks are waited for.
        assertEquals(year + "/" + month, title());
        List<Integer> days = daysIn(year, month, recordedBack);
        // Waiting needs the calendar's record info to name this year and month and to hold every
        // expected day. containsAll alone would accept extra marks, so the size check afterwards
        // makes the set exact.
        waitFor(() -> calendar.mRecordTimeInfo.nYear == year && calendar.mRecordTimeInfo.nMonth == month
                && calendar.mRecordTimeInfo.nDayBits.containsAll(days));
        assertEquals(days.size(), calendar.mRecordTimeInfo.nDayBits.size());
    }

    /** Stores the devices (password 123456), waits until they are connected, then opens the screen. */
    private void open(String... dids) throws Exception {
        for (String did : dids) {
            // Each DID is stored as both the name and the UID, with user admin.
            new DatabaseManager(RuntimeEnvironment.getApplication()).addDevice(did, did, "", "", "admin", "123456", 3, 0);
        }
        // The controller is kept so tearDown can shut MainActivity down.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        for (String did : dids) {
            // Each device must be in FList and report at least one channel before the screen
            // opens, because the channel picker lists channels per device.
            waitFor(() -> FList.getInstance().getDeviceInfoById(did) != null
                    && FList.getInstance().getDeviceInfoById(did).getChannelSize() > 0);
        }
        screen = Robolectric.buildActivity(RemotePlaybackActivity.class).setup().get();
        calendar = (CalendarView) screen.findViewById(R.id.calendarview);
    }

    /** Picks the device's channel in AddSingleChannelActivity, opened from the select button. */
    private void pick(String did, int channel) throws Exception {
        // The select button starts the picker. Its recorded intent is replayed into a picker built
        // here.
        click(R.id.bt_to_select);
        Intent request = shadowOf(screen).getNextStartedActivity();
        AddSingleChannelActivity picker = Robolectric.buildActivity(AddSingleChannelActivity.class, request)
                .setup().get();
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.ex_listview_channels);
        // The group index is the device's position in FList's list, which the picker is expected
        // to show in the same order.
        int group = FList.getInstance().list().indexOf(FList.getInstance().getDeviceInfoById(did));
        list.expandGroup(group);
        ShadowLooper.idleMainLooper();
        // The flat position counts group rows plus expanded children. For group 0 expanded,
        // channel 1 is at flat 2, and subtracting the first visible position turns that into an
        // index among laid-out children.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, channel));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, channel);
        // The picker and the screen are built separately, so the picker's result is delivered to
        // the screen by hand.
        shadowOf(screen).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The label numbers channels from 1, so channel 0 shows as the channel string followed by
        // " 1".
        assertEquals(picker.getString(R.string.channel) + " " + (channel + 1),
                ((TextView) screen.findViewById(R.id.tv_select_channel)).getText().toString());
    }

    private void pickDay(String did, int channel, int[] recordedBack) throws Exception {
        open(did);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        // Before any channel is picked, the title already shows the current year and month.
        assertEquals(year + "/" + month, title());

        // pick the channel
        pick(did, channel);
        marks(year, month, recordedBack);

        // the year and month buttons move and ask again
        click(R.id.iv_previous_year);
        marks(year - 1, month, recordedBack);
        click(R.id.iv_next_year);
        marks(year, month, recordedBack);
        click(R.id.iv_previous_month);
        // Going back from January wraps to December of the previous year.
        marks(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1, recordedBack);
        click(R.id.iv_next_month);
        marks(year, month, recordedBack);

        // a day without recordings
        int empty = 1;
        while (calendar.mRecordTimeInfo.nDayBits.contains(empty)) empty++;
        // Day cells are found by their Integer day tag. This clicks the lowest day number that
        // carries no mark.
        calendar.findViewWithTag(empty).performClick();
        click(R.id.bt_next_play);
        // Asking to play an unmarked day shows plz_select_date and keeps the screen open.
        assertEquals(screen.getString(R.string.plz_select_date), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());

        // today, recorded
        calendar.findViewWithTag(now.get(Calendar.DATE)).performClick();
        click(R.id.bt_next_play);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(String.valueOf(year), result.getStringExtra("year"));
        assertEquals(String.valueOf(month), result.getStringExtra("month"));
        assertEquals(String.valueOf(now.get(Calendar.DATE)), result.getStringExtra("day"));
        assertEquals(did, result.getStringExtra("did"));
        // The channel extra is a 16-character mask with '1' at the picked index. For example,
        // channel 1 gives "0100000000000000".
        StringBuilder mask = new StringBuilder("0000000000000000");
        mask.setCharAt(channel, '1');
        assertEquals(mask.toString(), result.getStringExtra("channel"));
        assertEquals(channel, result.getIntExtra("ichannel", -1));
        assertEquals(0, result.getIntExtra("GMTDiff", -1));
    }

    @Test
    public void tutkPicksChannelMarksMonthAndReturnsRecordedDay() throws Exception {
        pickDay(TUTK4, 1, TUTK4_1_DAYS);
    }

    @Test
    public void ppcsPicksChannelMarksMonthAndReturnsRecordedDay() throws Exception {
        pickDay(PPCS, 0, PPCS_DAYS);
    }

    @Test
    public void anotherChannelAfterAnEmptyOrEarlierMonth() throws Exception {
        // TUTK4's channel 3 without today's recording: nothing to mark this month
        File devices = new File("target/devices-ch3.json");
        // A copy of stubs/devices.json is written with every occurrence of that recording entry
        // removed. The copy is selected through the stub.devices property.
        Files.write(devices.toPath(), new String(Files.readAllBytes(Paths.get("stubs/devices.json")))
                .replace("[0, \"03:00:00\", \"03:30:00\"], ", "").getBytes());
        System.setProperty("stub.devices", devices.getPath());
        // Both devices are opened so a later pick can move from one device to the other.
        open(TUTK4, PPCS);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        pick(TUTK4, 3);
        marks(year, month, new int[]{});
        pick(PPCS, 0);
        // the first device no longer holds the screen as its listener
        assertFalse(FList.getInstance().getDeviceInfoById(TUTK4).unregisterIOTCListener(screen));
        marks(year, month, PPCS_DAYS);

        // from an earlier month, a new channel brings the view, title and query back to this month
        click(R.id.iv_previous_month);
        // The previous-month click moves the view before the next pick, so that pick must bring
        // the title and marks back to this month.
        marks(month == 1 ? year - 1 : year, month == 1 ? 12 : month - 1, PPCS_DAYS);
        pick(TUTK4, 1);
        marks(year, month, TUTK4_1_DAYS);
    }

    /** The channel picker: a null entry in the device list shows as an empty group. */
    @Test
    public void pickerShowsNullDeviceAsEmptyGroup() {
        // One real device is added, then a raw null is appended straight to FList's backing list.
        FList.getInstance().put(new DeviceInfo(0, "PZWYZ000001AAAAAA", "PZWYZ000001AAAAAA", "admin", "", 1, 0, 0));
        FList.getInstance().list().add(null);
        AddSingleChannelActivity picker = Robolectric.buildActivity(AddSingleChannelActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.ex_listview_channels);
        // Two group rows are shown and no group is expanded, so no child rows appear.
        assertEquals(2, list.getChildCount());
        assertEquals("PZWYZ000001AAAAAA", ((TextView) list.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        // The null group has an empty title and reports zero children.
        assertEquals("", ((TextView) list.getChildAt(1).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
    }
}
