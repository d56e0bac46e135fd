/*
 * Robolectric tests of the live-view screen, driven through MainActivity against two devices
 * registered in FList under the ids TUTK and PPCS. setUp connects tutk channel 0 and verifies ppcs
 * through DevicesManage, then waits for tutk's channel to connect. tearDown destroys the activity,
 * disconnects tutk and empties FList, so no test inherits devices or live-view entries. play fills
 * the live-view list and jumps to live view, after which cells are found by adding a location
 * index to a MonitorView base id. Frame arrival and the click guard run on real time, so waitFor
 * and click sleep on real time and not only on the looper.
 */
package com.ralrino.p2pcms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralrino.p2pcms.activity.AddMoreChannelActivity;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.model.ChannelInfo;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.ralrino.p2pcms.model.VideoFileModel;
import com.ralrino.p2pcms.util.MediaManager;
import com.ralrino.p2pcms.view.MonitorP2PView;
import com.welteren.gcd10000.core.global.DevicesManage;
import com.welteren.gcd10000.global.FList;
import com.welteren.gcd10000.widget.MonitorView;
import com.welteren.ushacam.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** Live view's jobs through MainActivity, against a TUTK and a PPCS stand-in device. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewFragmentTest {
    /**
     * These ids go into DeviceInfo, verification and ChannelInfo; snapshot file names and video
     * records are expected to start with them.
     */
    private static final String TUTK = "STUBTUTK00000001AAAA";
    private static final String PPCS = "PZWYZ000001ABCDEF";

    /**
     * The controller is kept so tests can drive lifecycle steps and configuration changes;
     * activity is its instance.
     */
    private ActivityController<MainActivity> main;
    private MainActivity activity;
    private DeviceInfo tutk, ppcs;

    @Before
    public void setUp() {
        // Storage is reported as mounted, so code that checks the external storage state treats it
        // as available for snapshots and recordings.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Both FList lists are emptied before the activity is built, so the menu and live view
        // start without entries from an earlier test.
        FList.getInstance().clear();
        FList.getInstance().clearLiveViews();
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        // connected as DeviceFragment connects them
        tutk = new DeviceInfo(1, "tutk", TUTK, "admin", "123456", 1, 0, 0);
        ppcs = new DeviceInfo(2, "ppcs", PPCS, "admin", "123456", 1, 0, 0);
        FList.getInstance().put(tutk);
        FList.getInstance().put(ppcs);
        // tutk opens channel 0 with the same credentials given to DeviceInfo, while ppcs is only
        // verified here.
        tutk.connect(TUTK);
        tutk.start(0, "admin", "123456");
        DevicesManage.getInstance().verification(PPCS, "admin", "123456");
        waitFor(() -> tutk.isChannelConnected(0));
    }

    @After
    public void tearDown() {
        // The activity is taken through to destroy before tutk is disconnected and FList is
        // cleared.
        main.pause().stop().destroy();
        tutk.disconnect();
        FList.getInstance().clear();
        FList.getInstance().clearLiveViews();
    }

    private static void waitFor(Callable<Boolean> condition) {
        try {
            // Checks the condition before each round and does at most 100 rounds of 50 ms real
            // sleep plus 50 ms of looper time (about 5 s); the final assertTrue fails on a
            // timeout, and exceptions from call or sleep are rethrown wrapped in an
            // AssertionError.
            for (int i = 0; i < 100 && !condition.call(); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertTrue(condition.call());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        // Without a duration, only main-looper tasks that are already due are run.
        ShadowLooper.idleMainLooper();
    }

    /** Fills FList's live view list as DeviceFragment does and lets the menu jump to live view. */
    private void play(Object... didChannel) {
        // Arguments alternate DID and channel. For example, play(TUTK, 0, PPCS, 1) adds two
        // ChannelInfo entries titled "Channel 1" and "Channel 2". A non-Integer channel throws
        // ClassCastException, and an odd count runs past the array end.
        FList.getInstance().clearLiveViews();
        for (int i = 0; i < didChannel.length; i += 2) {
            int ch = (Integer) didChannel[i + 1];
            FList.getInstance().addLiveViewData(new ChannelInfo((String) didChannel[i], ch, false, "Channel " + (ch + 1)));
        }
        ((MenuFragment) activity.getSupportFragmentManager().findFragmentByTag("MENU")).jump2PlayItem();
        // run the switch now, before any frame posted to the main looper
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /**
     * Each cell view's id is a MonitorView base id plus its location; findViewById returns null
     * when no such cell was built, which tests assert for pages that do not exist.
     */
    private View cell(int base, int location) {
        return activity.findViewById(base + location);
    }

    private MonitorP2PView monitor(int location) {
        return (MonitorP2PView) cell(MonitorView.MONITOR_ID, location);
    }

    /**
     * Waits, one by one, for the progress spinner of locations 0 to cells-1 to become GONE, and
     * each wait can take up to about 5 s.
     */
    private void waitFirstFrames(int cells) {
        for (int i = 0; i < cells; i++) {
            final View spinner = cell(MonitorView.PROGRESSBAR_ID, i);
            waitFor(() -> spinner.getVisibility() == View.GONE);
        }
    }

    /** A click after the app's fast double-click window (500 ms of real time). */
    private void click(View view) throws InterruptedException {
        // Sleeping 520 ms puts the click just past the window; performClick must return true,
        // meaning a listener handled the click.
        Thread.sleep(520);
        assertTrue(view.performClick());
        idle();
    }

    private void touch(View view, long time, int action, float x) {
        // A single-pointer event at (x, 50) whose down time and event time are both time; it is
        // recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(time, time, action, x, 50, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Down and up 50 ms apart at x = 50.
     */
    private void tap(View view, long t) {
        touch(view, t, MotionEvent.ACTION_DOWN, 50);
        touch(view, t + 50, MotionEvent.ACTION_UP, 50);
    }

    private void doubleTap(View view) {
        // The second tap starts 150 ms after the first, close enough to form a double tap;
        // advancing the looper 400 ms then runs any delayed gesture callbacks.
        long t = SystemClock.uptimeMillis();
        tap(view, t);
        tap(view, t + 150);
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void showsOneCellPerChannelAndPlaysEachChannel() {
        play(TUTK, 0, TUTK, 1, TUTK, 2, TUTK, 3, PPCS, 0);
        // five channels: two pages of four, the first shown
        assertEquals(View.VISIBLE, cell(MonitorView.MAIN_ID, 0).getVisibility());
        assertEquals(View.GONE, cell(MonitorView.MAIN_ID, 1).getVisibility());
        assertNull(cell(MonitorView.MAIN_ID, 2));
        // Location 4, the first cell of page two, holds PPCS channel 0. A playing cell hides its
        // header, while empty location 5 shows it; only the listed channels are marked used.
        assertEquals(PPCS, monitor(4).getDID());
        assertEquals(0, monitor(4).mchannel);
        assertEquals(View.GONE, cell(MonitorView.HEADER_ID, 4).getVisibility());
        assertEquals(View.VISIBLE, cell(MonitorView.HEADER_ID, 5).getVisibility());
        assertEquals(View.VISIBLE, cell(MonitorView.PROGRESSBAR_ID, 0).getVisibility());
        assertTrue(tutk.isChannelUsed(3));
        assertTrue(ppcs.isChannelUsed(0));
        assertFalse(ppcs.isChannelUsed(1));

        // All five spinners must clear, after which tutk's channel 3 is expected to be connected
        // as well.
        waitFirstFrames(5);
        assertTrue(tutk.isChannelConnected(3));
        // TUTK cells draw the camera's bitmaps, the PPCS cell its YUV frames
        assertNotNull(monitor(3).getLastBitmap());
        assertNotNull(monitor(4).getLastBmpToYuv());
        assertNotNull(monitor(4).getLastBitmap());
    }

    @Test
    public void tapDoubleTapFlingAndAddChannels() throws Exception {
        play(TUTK, 0, TUTK, 1, PPCS, 0, PPCS, 1, PPCS, 2);
        long t = SystemClock.uptimeMillis();
        // A single tap selects cell 1: its frame uses video_frame_bg, and cell 0 goes back to the
        // white frame.
        tap(monitor(1), t);
        idle();
        assertEquals(R.drawable.video_frame_bg, shadowOf(cell(MonitorView.MONITOR_RL_ID, 1).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.video_frame_white_bg, shadowOf(cell(MonitorView.MONITOR_RL_ID, 0).getBackground()).getCreatedFromResId());

        // A double tap enlarges cell 1 by hiding the other cells and enabling zoom; a second
        // double tap shows them again and disables zoom.
        doubleTap(monitor(1));
        assertEquals(View.GONE, cell(MonitorView.MONITOR_RL_ID, 0).getVisibility());
        assertEquals(View.VISIBLE, cell(MonitorView.MONITOR_RL_ID, 1).getVisibility());
        assertTrue(monitor(1).support_zoom);
        doubleTap(monitor(1));
        assertEquals(View.VISIBLE, cell(MonitorView.MONITOR_RL_ID, 0).getVisibility());
        assertFalse(monitor(1).support_zoom);

        // a fling to the left turns to the second page
        t = SystemClock.uptimeMillis() + 1000;
        // The finger moves from x 300 to 60 in 30 ms, a fast 240 px leftward swipe; the times
        // start 1000 ms ahead of the earlier taps.
        touch(monitor(0), t, MotionEvent.ACTION_DOWN, 300);
        touch(monitor(0), t + 10, MotionEvent.ACTION_MOVE, 220);
        touch(monitor(0), t + 20, MotionEvent.ACTION_MOVE, 140);
        touch(monitor(0), t + 30, MotionEvent.ACTION_UP, 60);
        idle();
        assertEquals(View.GONE, cell(MonitorView.MAIN_ID, 0).getVisibility());
        assertEquals(View.VISIBLE, cell(MonitorView.MAIN_ID, 1).getVisibility());

        // the title button and an empty cell's add icon open the channel list
        click(activity.getSupportFragmentManager().findFragmentByTag("REALTIME").getView().findViewById(R.id.iv_right_back));
        assertEquals(AddMoreChannelActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        click(cell(MonitorView.HEADER_ID, 6));
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(AddMoreChannelActivity.class.getName(), request.getComponent().getClassName());

        List<ChannelInfo> chosen = new ArrayList<>(Arrays.asList(new ChannelInfo(PPCS, 3, true, "Channel 4")));
        // The returned list with result code 200 replaces the live views: one entry leaves a
        // single page, so page index 1 is gone; tutk 0 and ppcs 2 are released and ppcs 3 is
        // taken.
        shadowOf(activity).receiveResult(request, 200, new Intent().putExtra("channelInfos", (Serializable) chosen));
        idle();
        assertEquals(1, FList.getInstance().getLiveViewsSize());
        assertEquals(PPCS, monitor(0).getDID());
        assertEquals(3, monitor(0).mchannel);
        assertNull(cell(MonitorView.MAIN_ID, 1));
        assertFalse(tutk.isChannelUsed(0));
        assertFalse(ppcs.isChannelUsed(2));
        assertTrue(ppcs.isChannelUsed(3));
        waitFirstFrames(1);
    }

    @Test
    public void snapshotsAndRecordingsOfTheSelectedCell() throws Exception {
        // Location 0 plays tutk channel 0, location 1 plays ppcs channel 1, and locations 2 and 3
        // stay empty.
        play(TUTK, 0, PPCS, 1);
        waitFirstFrames(2);
        View capture = activity.findViewById(R.id.iv_live_capture);
        View record = activity.findViewById(R.id.iv_live_record);
        String ok = "Snapshot saved";

        // The first capture uses the cell selected by default. File names end in _CH_ plus channel
        // + 1, so tutk channel 0 gives _CH_1 and ppcs channel 1 gives _CH_2.
        click(capture);
        assertEquals(ok, toast());
        tap(monitor(1), SystemClock.uptimeMillis());
        click(capture);
        assertEquals(ok, toast());
        List<String> shots = Arrays.asList(new File(MediaManager.SCREEN_SHOT_PATH).list());
        assertTrue(shots.toString(), shots.stream().anyMatch(n -> n.startsWith(TUTK + "_") && n.endsWith("_CH_1.jpg")));
        assertTrue(shots.toString(), shots.stream().anyMatch(n -> n.startsWith(PPCS + "_") && n.endsWith("_CH_2.jpg")));
        // an empty cell has no picture
        tap(monitor(2), SystemClock.uptimeMillis());
        // Location 2 has no channel in this test, so the capture fails.
        click(capture);
        assertEquals(activity.getString(R.string.tips_snapshot_failed), toast());

        // For each playing cell, one click starts a recording and a second stops it after 1.3 s;
        // the video records also number channels from 1, so the expected entries are TUTK/1 and
        // PPCS/2.
        for (int location = 0; location < 2; location++) {
            tap(monitor(location), SystemClock.uptimeMillis());
            click(record);
            assertEquals(activity.getString(R.string.record_ing), toast());
            Thread.sleep(1300); // past a key frame
            click(record);
            assertEquals(activity.getString(R.string.record_cancel), toast());
        }
        List<String> dids = new ArrayList<>();
        for (VideoFileModel video : MediaManager.queryForAllVideo()) {
            dids.add(video.getDid() + "/" + video.getChannel());
        }
        assertTrue(dids.toString(), dids.containsAll(Arrays.asList(TUTK + "/1", PPCS + "/2")));
    }

    @Test
    public void landscapeFillsTheScreenAndPortraitRestores() {
        play(TUTK, 0);
        View header = activity.findViewById(R.id.live_header);
        View toolbar = activity.findViewById(R.id.ll_live_toolbar);
        // A copy is changed, leaving the activity's current configuration object untouched.
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        main.configurationChange(config);
        idle();
        assertEquals(View.GONE, header.getVisibility());
        assertEquals(View.GONE, toolbar.getVisibility());
        // In landscape, the cell height is -1 (MATCH_PARENT) and the window gets FLAG_FULLSCREEN;
        // portrait restores the device_img_h height and clears the flag.
        assertEquals(-1, cell(MonitorView.MAIN_ID, 0).getLayoutParams().height);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        config = new Configuration(config);
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        main.configurationChange(config);
        idle();
        assertEquals(View.VISIBLE, header.getVisibility());
        assertEquals(View.VISIBLE, toolbar.getVisibility());
        assertEquals((int) activity.getResources().getDimension(R.dimen.device_img_h),
                cell(MonitorView.MAIN_ID, 0).getLayoutParams().height);
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Test
    public void hidingDeletingAndLocalPlaybackStopTheChannels() {
        play(TUTK, 0, TUTK, 1, PPCS, 0, PPCS, 1);
        waitFirstFrames(4);
        // Switching away from live view releases all four channels.
        activity.switchItem(0);
        idle();
        assertFalse(tutk.isChannelUsed(0) || tutk.isChannelUsed(1) || ppcs.isChannelUsed(0) || ppcs.isChannelUsed(1));

        // Switching back reopens the channels, so the frames are awaited again before the delete.
        activity.switchItem(1);
        idle();
        assertTrue(tutk.isChannelUsed(1) && ppcs.isChannelUsed(1));
        waitFirstFrames(4);

        // DeviceFragment deletes the PPCS device, then tells live view
        FList.getInstance().delete(ppcs, FList.getInstance().list().indexOf(ppcs));
        activity.sendBroadcast(new Intent("stop_view_by_dev").putExtra("DID", PPCS));
        idle();
        assertEquals("", monitor(2).getDID());
        assertEquals(View.VISIBLE, cell(MonitorView.HEADER_ID, 3).getVisibility());
        assertEquals(TUTK, monitor(1).getDID());
        assertTrue(tutk.isChannelUsed(1));

        // This broadcast releases the remaining tutk channels as well.
        activity.sendBroadcast(new Intent("com.p2pviewcam.stopallrealplay"));
        idle();
        assertFalse(tutk.isChannelUsed(0) || tutk.isChannelUsed(1));
    }
}
