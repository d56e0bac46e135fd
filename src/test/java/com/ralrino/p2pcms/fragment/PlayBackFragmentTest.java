/*
 * Robolectric tests that drive the remote-playback screen of MainActivity end to end against
 * devices read from a JSON device list. Every test goes through open, which stores devices in the
 * database, waits until FList reports their channels and switches to menu entry 2. The test then
 * picks a channel through AddSingleChannelActivity and polls until frames, the time rule and the
 * time label agree. The helpers share the activity controller and the fragment's root view. Taps
 * sleep past the double-tap window and then drain the main looper, because playback results from
 * worker threads only reach the views as the looper runs.
 */
package com.ralrino.p2pcms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dvr.calendar.CalendarView;
import com.ralrino.p2pcms.activity.AddSingleChannelActivity;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.database.DatabaseManager;
import com.ralrino.p2pcms.util.MediaManager;
import com.ralrino.p2pcms.util.TimeUtils;
import com.ralrino.p2pcms.view.MonitorP2PView;
import com.ralrino.p2pcms.view.RuleView;
import com.welteren.gcd10000.global.FList;
import com.welteren.ushacam.R;

import org.jcodec.common.DemuxerTrackMeta;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Remote playback (menu entry 2) against the stand-in devices of stubs/devices.json. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayBackFragmentTest {
    // channel 0: today 06:00-06:30
    private static final String TUTK = "STUBTUTK00000002BBBB";
    // channel 0: today 00:10-00:40, 08:00-08:05; 2 days ago 09:00-10:00
    private static final String TUTK4 = "STUBTUTK00000001AAAA";
    // channel 0: today 00:20-00:50, 09:00-09:10; 3 days ago 08:00-08:45
    private static final String PPCS = "PZWYZ000001ABCDEF";
    // channel 1: no recordings
    private static final String PPCS8 = "PGLSP00000002ABCDEF";

    /**
     * Controller of the activity under test, set by open; tearDown only shuts it down when a test
     * got that far.
     */
    private ActivityController<MainActivity> main;
    /**
     * View of the fragment tagged REMOTE; every id lookup in the helpers goes through it, so the
     * helpers are usable only after open.
     */
    private View root;

    @Before
    public void setUp() {
        // FList is a process-wide singleton, so devices left from an earlier test would shift the
        // picker's group indexes and the counts asserted below.
        FList.getInstance().clear();
        // Reports external storage as mounted before the activity starts; the snapshot and
        // recording scenario writes files under MediaManager's paths.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // Pause, stop and destroy run in lifecycle order so the activity and its playback are
        // released before the next test. The property is cleared so only the test that sets it
        // reads the time-shifted device file.
        if (main != null) main.pause().stop().destroy();
        System.clearProperty("stub.devices");
    }

    /** Stores the devices, waits until they are connected, then opens remote playback. */
    private void open(String... dids) throws Exception {
        // The devices are written before the activity is built, so they are in the database when
        // MainActivity is set up.
        DatabaseManager db = new DatabaseManager(RuntimeEnvironment.getApplication());
        for (String did : dids) {
            // TUTK gets "admin", PPCS8 gets "888888", and every other DID falls to the last
            // branch.
            String pwd = did.equals(TUTK) ? "admin" : did.equals(PPCS8) ? "888888" : "123456";
            db.addDevice(did, did, "", "", "admin", pwd, 3, 0);
        }
        // setup() runs create, start, resume and visible in order.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        for (String did : dids) {
            // pick needs at least one channel child per device, so this waits for channel info and
            // not just for the device entry.
            waitFor(() -> FList.getInstance().getDeviceInfoById(did) != null
                    && FList.getInstance().getDeviceInfoById(did).getChannelSize() > 0);
        }
        // Idling commits the fragment transaction; without it findFragmentByTag returns null and
        // the next line throws.
        main.get().switchItem(2);
        ShadowLooper.idleMainLooper();
        root = main.get().getSupportFragmentManager().findFragmentByTag("REMOTE").getView();
    }

    /**
     * Checks the condition first, so one that already holds returns at once. Otherwise it sleeps
     * 20 ms and idles the main looper before each new check, up to 10 s. For example, a condition
     * that becomes true after 300 ms passes after about 15 rounds, and one that never holds fails
     * with "timed out".
     */
    private static void waitFor(Callable<Boolean> cond) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!cond.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }

    private static void click(View v) throws InterruptedException {
        // The 550 ms is 50 ms over the 500 ms window, which leaves margin for timer granularity.
        Thread.sleep(550); // DoubleClickAble drops taps within 500 ms
        v.performClick();
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) throws InterruptedException {
        click(root.findViewById(id));
    }

    private String text(int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * The playback surface is expected as the first child of rl_content_video; the cast throws if
     * anything else comes first.
     */
    private MonitorP2PView monitor() {
        return (MonitorP2PView) ((ViewGroup) root.findViewById(R.id.rl_content_video)).getChildAt(0);
    }

    private RuleView rule(int id) {
        return (RuleView) root.findViewById(id);
    }

    private RuleView rule() {
        return rule(R.id.remote_ruleview);
    }

    /** Local time daysBack days ago at h:m. */
    private static long at(int daysBack, int h, int m) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysBack);
        c.set(Calendar.HOUR_OF_DAY, h);
        c.set(Calendar.MINUTE, m);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** Picks the device's channel in AddSingleChannelActivity, opened from the right title button. */
    private AddSingleChannelActivity pick(String did, int channel) throws Exception {
        // Robolectric records the started activity instead of launching it, so the picker is built
        // here from the recorded intent.
        click(R.id.iv_right_back);
        Intent request = shadowOf(main.get()).getNextStartedActivity();
        AddSingleChannelActivity picker = Robolectric.buildActivity(AddSingleChannelActivity.class, request)
                .setup().get();
        ExpandableListView list = (ExpandableListView) picker.findViewById(R.id.ex_listview_channels);
        // The device's group is its index in FList.list(); the group is expanded first because
        // child rows of a collapsed group have no flat position.
        int group = FList.getInstance().list().indexOf(FList.getInstance().getDeviceInfoById(did));
        list.expandGroup(group);
        ShadowLooper.idleMainLooper();
        // The packed (group, child) position is turned into a row position. With group 0 collapsed
        // and the device in group 1, channel 0 sits at flat 2, after two group headers;
        // subtracting the first visible position gives the child view index.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, channel));
        list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, channel);
        // A picker that is finishing has accepted the channel. Its result is handed back by hand,
        // because the two activities were built separately. A refused pick delivers nothing and
        // leaves the picker open.
        if (picker.isFinishing()) {
            shadowOf(main.get()).receiveResult(request, shadowOf(picker).getResultCode(),
                    shadowOf(picker).getResultIntent());
            ShadowLooper.idleMainLooper();
        }
        return picker;
    }

    /** Waits until frames show and the rule and the time text are less than 2 minutes past the time. */
    private void waitPlaying(long after) throws Exception {
        // playing passes start + 2000, so the middle time must be 2 s to 122 s past the recording
        // start. The label must also equal the formatted middle time, so the label and the rule
        // move together.
        waitFor(() -> monitor().getLastBitmap() != null && rule().getMiddleTimeByLong() > after
                && rule().getMiddleTimeByLong() < after + 120_000
                && text(R.id.tv_play_back_time).equals(TimeUtils.long2String(rule().getMiddleTimeByLong())));
    }

    /** Whether the rule draws a recording bar under its middle line. */
    private static boolean barInMiddle(RuleView rule) {
        // A rule that has not been laid out is sized to 320 by 80 so that it can be drawn at all.
        if (rule.getWidth() == 0) {
            rule.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(80, View.MeasureSpec.EXACTLY));
            rule.layout(0, 0, 320, 80);
        }
        // Samples the horizontal centre two pixels above the bottom and compares it with one exact
        // ARGB colour. Any other colour at that spot, or no bar reaching that row, reads as false.
        Bitmap bitmap = Bitmap.createBitmap(rule.getWidth(), rule.getHeight(), Bitmap.Config.ARGB_8888);
        rule.draw(new Canvas(bitmap));
        return bitmap.getPixel(rule.getWidth() / 2, rule.getHeight() - 2) == 0xFF03A9F4;
    }

    /** Drags the portrait rule one width to the left (five hours later), lets go and waits settle ms. */
    private void dragFiveHoursOn(long settle) {
        RuleView rule = rule();
        // Besides the first draw, this lays out a rule of zero width, so w below is never 0.
        barInMiddle(rule); // drawn once, as on screen
        long t = SystemClock.uptimeMillis();
        int w = rule.getWidth();
        // Down at the right edge, move to x = 0 and up there: a drag of exactly one width to the
        // left.
        rule.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w, 10, 0));
        rule.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 0, 10, 0));
        rule.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 0, 10, 0));
        // The looper clock advances by settle ms. With 500 the seek posted after release has run;
        // with 0 it has not yet.
        ShadowLooper.idleMainLooper(settle, TimeUnit.MILLISECONDS);
    }

    /**
     * Returns the resource id the sound button's current drawable was created from, so each state
     * is compared by resource.
     */
    private int soundIcon() {
        return shadowOf(((ImageView) root.findViewById(R.id.remote_playback_controlbar_soundopen))
                .getDrawable()).getCreatedFromResId();
    }

    /**
     * Opens only this device, picks channel 0 and waits until playback is 2 s past start.
     */
    private void playing(String did, long start) throws Exception {
        open(did);
        pick(did, 0);
        waitPlaying(start + 2000);
    }

    @Test
    public void tutkPickChannelPlaysTodaysFirstRecording() throws Exception {
        // Two stored devices give the picker two groups: one channel child for TUTK and four for
        // PPCS.
        open(TUTK, PPCS);
        AddSingleChannelActivity picker = pick(TUTK, 0);
        ExpandableListAdapter groups =
                ((ExpandableListView) picker.findViewById(R.id.ex_listview_channels)).getExpandableListAdapter();
        List<?> devices = FList.getInstance().list();
        assertEquals(2, groups.getGroupCount());
        assertEquals(1, groups.getChildrenCount(devices.indexOf(FList.getInstance().getDeviceInfoById(TUTK))));
        assertEquals(4, groups.getChildrenCount(devices.indexOf(FList.getInstance().getDeviceInfoById(PPCS))));
        // Channel index 0 is labelled 1, so the labels count from one.
        assertEquals(TUTK + " -> " + picker.getString(R.string.channel) + " 1", text(R.id.tv_channel_name));
        // 06:00 is the start of TUTK channel 0's only recording today.
        waitPlaying(at(0, 6, 0) + 2000);
        // Both the portrait and the landscape rule must show a bar under the middle line.
        assertTrue(barInMiddle(rule()));
        assertTrue(barInMiddle(rule(R.id.land_remote_ruleview)));

        // the channel already playing is refused
        picker = pick(TUTK, 0);
        assertFalse(picker.isFinishing());
        assertEquals(picker.getString(R.string.selected_channel), ShadowToast.getTextOfLatestToast());

        // I420 frames of the same size on the view that showed TUTK bitmaps
        pick(PPCS, 0);
        // After the switch, playback moves to the earliest PPCS recording today, which starts at
        // 00:20.
        waitPlaying(at(0, 0, 20) + 2000);
    }

    @Test
    public void ppcsPickChannelPlaysAndEmptyDayShowsNoData() throws Exception {
        // PPCS8 is stored next to PPCS so that the second pick can switch to a channel without
        // recordings.
        open(PPCS, PPCS8);
        pick(PPCS, 0);
        waitPlaying(at(0, 0, 20) + 2000);
        assertTrue(barInMiddle(rule()));
        assertTrue(barInMiddle(rule(R.id.land_remote_ruleview)));

        pick(PPCS8, 1);
        // The no-data text only appears once the empty day's query has come back, so this waits
        // for it.
        waitFor(() -> root.findViewById(R.id.tv_data_content).getVisibility() == View.VISIBLE);
        assertEquals(root.getContext().getString(R.string.no_playback_data), text(R.id.tv_data_content));
    }

    /** Drag into the gap, pause and resume, sound, stop: the same steps for both kinds of device. */
    private void dragPauseSoundStop(String did, long gapEnd) throws Exception {
        // Five hours past the first recording lands in a gap. TUTK4 at about 05:10 lies 2 h 50
        // before its 08:00 start and 5 h after its 00:10 start, so the next start wins. PPCS goes
        // from about 05:20 to 09:00. The label must show gapEnd exactly before any frame.
        dragFiveHoursOn(500);
        assertEquals(TimeUtils.long2String(gapEnd), text(R.id.tv_play_back_time));
        waitPlaying(gapEnd + 1000);

        click(R.id.remote_playback_controlbar_play); // pause
        // The first 600 ms lets the pause take effect. The rule must then stay still over the next
        // 1.2 s.
        Thread.sleep(600);
        ShadowLooper.idleMainLooper();
        long paused = rule().getMiddleTimeByLong();
        Thread.sleep(1200);
        ShadowLooper.idleMainLooper();
        assertEquals(paused, rule().getMiddleTimeByLong());
        click(R.id.remote_playback_controlbar_play); // resume
        // Resuming must carry the middle time past the paused value.
        waitPlaying(paused);

        // Sound starts closed; one tap changes the icon and a second tap restores it.
        int before = R.drawable.local_playback_controlbar_soundclose;
        assertEquals(before, soundIcon());
        click(R.id.remote_playback_controlbar_soundopen);
        assertNotEquals(before, soundIcon());
        click(R.id.remote_playback_controlbar_soundopen);
        assertEquals(before, soundIcon());

        dragFiveHoursOn(0); // stop before the drag's seek, which comes 500 ms after letting go
        click(R.id.remote_playback_controlbar_stop);
        // Letting the pending seek's 500 ms pass checks that the stopped state below holds even
        // after it.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The stopped screen clears the channel label, shows the add button again and drops the
        // last frame.
        assertEquals("", text(R.id.tv_channel_name));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv_add_monitor).getVisibility());
        assertNull(monitor().getLastBitmap());
    }

    @Test
    public void tutkDragPauseSoundStop() throws Exception {
        open(TUTK4);
        pick(TUTK4, 1);
        // Channel 1 is played first at 01:00 with sound still closed, so the later sound taps
        // happen after a channel switch.
        waitPlaying(at(0, 1, 0) + 2000);
        assertEquals(R.drawable.local_playback_controlbar_soundclose, soundIcon()); // no sound yet
        pick(TUTK4, 0); // the sound taps below follow a switch
        waitPlaying(at(0, 0, 10) + 2000);
        // gapEnd is 08:00, the next TUTK4 recording today after 00:40.
        dragPauseSoundStop(TUTK4, at(0, 8, 0));
    }

    @Test
    public void ppcsDragPauseSoundStop() throws Exception {
        // PPCS plays from 00:20 today and its gap ends at 09:00.
        playing(PPCS, at(0, 0, 20));
        dragPauseSoundStop(PPCS, at(0, 9, 0));
    }

    /** Days of the shown month, among those daysBack ago, that the calendar should mark. */
    private static List<Integer> daysIn(int year, int month, int... daysBack) {
        // Months are one-based, as on the calendar's header. For example, on the 3rd with offsets
        // {0, 2, 5}, the current month gives [3, 1]; 5 days back falls in the previous month and
        // is only returned for that month.
        List<Integer> days = new ArrayList<>();
        for (int back : daysBack) {
            Calendar c = Calendar.getInstance();
            c.add(Calendar.DATE, -back);
            if (c.get(Calendar.YEAR) == year && c.get(Calendar.MONTH) + 1 == month) {
                days.add(c.get(Calendar.DATE));
            }
        }
        return days;
    }

    /** Opens the calendar, checks the marks of this and the previous month, plays the day daysBack ago. */
    private void calendarPlays(int pickBack, int[] recordedBack, long pickedStart) throws Exception {
        // Playback is paused first to show that the picked day starts playing even from a paused
        // state.
        click(R.id.remote_playback_controlbar_play); // paused: the picked day plays all the same
        click(R.id.tv_play_back_time);
        // The calendar opens as a popup, which is taken as the latest popup window of the
        // application.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        CalendarView calendar = (CalendarView) content.findViewById(R.id.calendarview);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR), month = now.get(Calendar.MONTH) + 1;
        assertEquals(year + "/" + month, ((TextView) content.findViewById(R.id.tv_current_time)).getText());
        List<Integer> marked = daysIn(year, month, recordedBack);
        // nDayBits fills asynchronously, so the test waits until all expected days are in. The
        // size check then makes sure no other day is marked.
        waitFor(() -> calendar.mRecordTimeInfo.nDayBits.containsAll(marked));
        assertEquals(marked.size(), calendar.mRecordTimeInfo.nDayBits.size());

        click(content.findViewById(R.id.iv_previous_month));
        // January wraps to December of the previous year.
        int py = month == 1 ? year - 1 : year, pm = month == 1 ? 12 : month - 1;
        assertEquals(py + "/" + pm, ((TextView) content.findViewById(R.id.tv_current_time)).getText());
        List<Integer> previous = daysIn(py, pm, recordedBack);
        // The month check keeps the previous month's days from being compared against the current
        // month's stale bits.
        waitFor(() -> calendar.mRecordTimeInfo.nMonth == pm
                && calendar.mRecordTimeInfo.nDayBits.containsAll(previous));
        assertEquals(previous.size(), calendar.mRecordTimeInfo.nDayBits.size());

        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.DATE, -pickBack);
        // Offsets of 2 or 3 days fall in the current or the previous month; if the picked day is
        // not in the previous month, the calendar goes back to the current one.
        if (picked.get(Calendar.MONTH) + 1 != pm) {
            click(content.findViewById(R.id.iv_next_month));
            waitFor(() -> calendar.mRecordTimeInfo.nMonth == month);
        }
        // a day without recordings
        int empty = 1;
        while (calendar.mRecordTimeInfo.nDayBits.contains(empty)) empty++;
        // Searching up from day 1 finds the first day without a mark. Choosing it and pressing
        // play must give the plz_select_date toast and leave the popup open.
        calendar.findViewWithTag(empty).performClick();
        click(content.findViewById(R.id.bt_next_play));
        assertEquals(root.getContext().getString(R.string.plz_select_date), ShadowToast.getTextOfLatestToast());
        assertTrue(popup.isShowing());

        calendar.findViewWithTag(picked.get(Calendar.DATE)).performClick();
        click(content.findViewById(R.id.bt_next_play));
        // A marked day closes the popup and plays that day from its first recording.
        assertFalse(popup.isShowing());
        waitPlaying(pickedStart + 2000);
        // The frame must change within a second, so playback runs rather than showing one still
        // image.
        Bitmap shown = monitor().getLastBitmap();
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        assertFalse(shown.sameAs(monitor().getLastBitmap()));
    }

    @Test
    public void tutkCalendarMarksRecordedDaysAndPlaysPickedDay() throws Exception {
        // TUTK4 in a zone 3 hours behind: its 09:00 of 2 days ago shows as 12:00 once 929 came
        File devices = new File("target/devices-gmt3.json");
        // Copies the device file with the first "gmtDiff": 0 replaced by 3, so only the first
        // device entry in the file is shifted. The stub.devices property is then pointed at the
        // copy.
        Files.write(devices.toPath(), new String(Files.readAllBytes(Paths.get("stubs/devices.json")))
                .replaceFirst("\"gmtDiff\": 0", "\"gmtDiff\": 3").getBytes());
        System.setProperty("stub.devices", devices.getPath());
        playing(TUTK4, at(0, 0, 10));
        // The array lists the days back the calendar is expected to mark, and the picked day is
        // the one 2 days back.
        calendarPlays(2, new int[]{0, 2, 5, 20, 35}, at(2, 12, 0));
    }

    @Test
    public void ppcsCalendarMarksRecordedDaysAndPlaysPickedDay() throws Exception {
        playing(PPCS, at(0, 0, 20));
        // PPCS is expected to have marks 0, 3, 6, 25 and 38 days back, and its day 3 back starts
        // at 08:00.
        calendarPlays(3, new int[]{0, 3, 6, 25, 38}, at(3, 8, 0));
    }

    /**
     * listFiles returns null when the folder does not exist, so an empty array keeps the counts
     * starting at zero.
     */
    private static File[] files(String dir, String did, String ext) {
        File[] files = new File(dir).listFiles((d, name) -> name.startsWith(did) && name.endsWith(ext));
        return files == null ? new File[0] : files;
    }

    /** A snapshot and a recording of at least 3 s while playing; record while paused is refused. */
    private void snapshotAndRecord(String did) throws Exception {
        // Exactly one new .jpg for this DID must appear after the capture tap.
        int shots = files(MediaManager.SCREEN_SHOT_PATH, did, ".jpg").length;
        click(R.id.remote_playback_controlbar_capture);
        assertEquals(root.getContext().getString(R.string.tips_snapshot_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(shots + 1, files(MediaManager.SCREEN_SHOT_PATH, did, ".jpg").length);

        // Files that existed before are removed from the later listing, so only the recording made
        // here is counted. Its name must end in _CH_1 for channel index 0.
        List<File> videos = new ArrayList<>(Arrays.asList(files(MediaManager.RECORD_VIDEO_PATH, did, ".mp4")));
        click(R.id.remote_playback_controlbar_record);
        assertEquals(root.getContext().getString(R.string.record_ing), ShadowToast.getTextOfLatestToast());
        Thread.sleep(3100);
        ShadowLooper.idleMainLooper();
        click(R.id.remote_playback_controlbar_record);
        assertEquals(root.getContext().getString(R.string.record_cancel), ShadowToast.getTextOfLatestToast());
        List<File> made = new ArrayList<>(Arrays.asList(files(MediaManager.RECORD_VIDEO_PATH, did, ".mp4")));
        made.removeAll(videos);
        assertEquals(1, made.size());
        assertTrue(made.get(0).getName().endsWith("_CH_1.mp4"));
        // The new file is parsed with jcodec's MP4 demuxer, and the checks below use its video
        // track.
        DemuxerTrackMeta mp4 = MP4Demuxer.createMP4Demuxer(NIOUtils.readableChannel(made.get(0)))
                .getVideoTrack().getMeta();
        // 5 frames a second from the first key frame on, one key frame a second
        assertTrue(mp4.getTotalFrames() >= 10);
        assertEquals(0, mp4.getSeekFrames()[0]);
        assertTrue(mp4.getSeekFrames().length < mp4.getTotalFrames() / 2);

        // Once paused, a record tap is refused with tips_play_record_pause.
        click(R.id.remote_playback_controlbar_play); // pause
        click(R.id.remote_playback_controlbar_record);
        assertEquals(root.getContext().getString(R.string.tips_play_record_pause),
                ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tutkSnapshotAndRecord() throws Exception {
        playing(TUTK, at(0, 6, 0));
        snapshotAndRecord(TUTK);
    }

    @Test
    public void ppcsSnapshotAndRecord() throws Exception {
        playing(PPCS, at(0, 0, 20));
        snapshotAndRecord(PPCS);
    }
}
