/*
 * Plays a generated H.264 file in the local playback screen and drives its controls. The test runs
 * play, pause and resume, seeking by drag, speed steps, mute, snapshot, play to the end, and stop.
 * A second test opens a file that does not exist. The player works on its own thread, so the
 * checks poll through waitFor, idling the main looper between sleeps. The view's centre pixel
 * shows whether a frame is drawn.
 */
package com.ralrino.p2pcms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.widget.SeekBar;

import com.ralrino.p2pcms.view.SingleMonitor;
import com.welteren.ushacam.R;

import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LocalPlaybackActivityTest {

    /**
     * Set by each test before the helpers below use it.
     */
    private LocalPlaybackActivity mActivity;

    @Before
    public void shutterSound() {
        Context context = RuntimeEnvironment.getApplication();
        // ShadowMediaPlayer needs media info for a data source before it can be prepared; this
        // registers the capture sound as 100 ms long with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + context.getPackageName() + "/" + R.raw.capture),
                new ShadowMediaPlayer.MediaInfo(100, 0));
    }

    /** A raw H.264 stream of 32x16 frames (25 a second), a key frame every 25. */
    private static File makeH264(int frames) throws Exception {
        // Written over on each call in the app's cache directory.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.h264");
        H264Encoder encoder = H264Encoder.createH264Encoder();
        try (FileOutputStream out = new FileOutputStream(file)) {
            for (int i = 0; i < frames; i++) {
                Picture picture = Picture.create(32, 16, ColorSpace.YUV420J);
                // Each frame's luma plane is filled with its own value; the byte wraps only after
                // 256 frames, so the 250 frames all differ.
                Arrays.fill(picture.getPlaneData(0), (byte) (i - 64));
                // 8192 bytes is ample for one 32x16 frame; only the encoded bytes are written.
                ByteBuffer data = encoder.encodeFrame(picture, ByteBuffer.allocate(8192)).getData();
                out.getChannel().write(data);
            }
        }
        return file;
    }

    private LocalPlaybackActivity open(String path) {
        // The activity takes the path from the "file_path" extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalPlaybackActivity.class).putExtra("file_path", path);
        return Robolectric.buildActivity(LocalPlaybackActivity.class, intent).setup().get();
    }

    private void click(int id) {
        mActivity.findViewById(id).performClick();
        // Runs the UI updates the click posted before anything is checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String time() {
        return mActivity.mtvTime.getText().toString();
    }

    private void drag(int progress) {
        SeekBar seekBar = mActivity.mSeekBar;
        SeekBar.OnSeekBarChangeListener listener = shadowOf(seekBar).getOnSeekBarChangeListener();
        // Calls the listener as a user drag would, so the activity sees start, change and stop in
        // that order.
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(progress);
        listener.onStopTrackingTouch(seekBar);
    }

    /** The colour the view shows at its centre (0 where it draws nothing). */
    private static int shown(SingleMonitor monitor) {
        Bitmap bitmap = Bitmap.createBitmap(monitor.getWidth(), monitor.getHeight(), Bitmap.Config.ARGB_8888);
        monitor.draw(new Canvas(bitmap));
        // Reads the centre pixel; an undrawn view leaves it 0, fully transparent.
        return bitmap.getPixel(monitor.getWidth() / 2, monitor.getHeight() / 2);
    }

    /** Lets the player thread run for up to 5 s until the state shows. */
    private static boolean waitFor(BooleanSupplier state) throws InterruptedException {
        // 100 rounds of 50 ms give a 5 s limit.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (state.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Test
    public void playsTheFile() throws Exception {
        mActivity = open(makeH264(250).getAbsolutePath());
        SeekBar seekBar = mActivity.mSeekBar;
        SingleMonitor monitor = mActivity.findViewById(R.id.local_playback_video);
        assertTrue(waitFor(() -> seekBar.getProgress() >= 1));
        // 250 frames at 25 a second last 10 s, so the bar has 10 steps.
        assertEquals(10, seekBar.getMax());
        // The time text is "00:0" plus the seconds, which holds while the progress is under 10.
        assertEquals("00:0" + seekBar.getProgress(), time());
        // The mask drops alpha, so any colour other than black counts as a drawn frame.
        assertTrue(waitFor(() -> (shown(monitor) & 0xFFFFFF) != 0));

        // Pause holds the time; resume goes on.
        click(R.id.local_playback_controlbar_play);
        assertTrue(mActivity.mbPause);
        // Lets a step already in flight land before the paused position is read.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        int paused = seekBar.getProgress();
        // Over a second, so a running clock would have moved at least one step.
        Thread.sleep(1100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(paused, seekBar.getProgress());
        click(R.id.local_playback_controlbar_play);
        assertFalse(mActivity.mbPause);
        assertTrue(waitFor(() -> seekBar.getProgress() > paused));

        // Dragging the seek bar back to the start moves the playback there.
        drag(0);
        // Both must hold: the time is back at zero and playback has not stopped.
        assertTrue(waitFor(() -> time().equals("00:00") && mActivity.mbPlay));

        // Speed steps -2, 1, 2 and stops at either end.
        String[] speeds = {"2X", "2X", "1X", "-2X", "-2X", "1X"};
        // From 1X: fast gives 2X, fast again stays at 2X, slow gives 1X, slow gives -2X, slow
        // again stays at -2X, and fast returns to 1X.
        int[] buttons = {R.id.local_playback_controlbar_fast, R.id.local_playback_controlbar_fast,
                R.id.local_playback_controlbar_slow, R.id.local_playback_controlbar_slow,
                R.id.local_playback_controlbar_slow, R.id.local_playback_controlbar_fast};
        for (int i = 0; i < speeds.length; i++) {
            click(buttons[i]);
            assertEquals(speeds[i], mActivity.mtvSpeed.getText().toString());
        }

        click(R.id.local_playback_controlbar_soundopen);
        assertTrue(mActivity.mbMute);

        // Capture writes the current frame as a JPEG.
        File snapshots = new File(Environment.getExternalStorageDirectory(), "p2pviewcam/Snapshot");
        click(R.id.local_playback_controlbar_capture);
        File[] shots = snapshots.listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith("_CH02.jpg"));
        byte[] jpeg = Files.readAllBytes(shots[0].toPath());
        // 0xFF 0xD8 is the JPEG start-of-image marker.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        // The width matches the 32-pixel frames that were encoded.
        assertEquals(32, BitmapFactory.decodeFile(shots[0].getAbsolutePath()).getWidth());

        // Dragging near the end brings the end, which resets the time and stops.
        drag(9);
        // Seeking to 9 of the 10 s leaves one second, after which the end of the file stops
        // playback.
        assertTrue(waitFor(() -> !mActivity.mbPlay));
        assertEquals("00:00", time());
        assertEquals(0, seekBar.getProgress());
        // A handle of 0 means no file is open.
        assertEquals(0, mActivity.mFilePlayHandle);
        assertEquals(0, shown(monitor));

        // Play starts again from the start; stop (at 2X) closes the file and blanks the view.
        click(R.id.local_playback_controlbar_play);
        assertTrue(waitFor(() -> seekBar.getProgress() >= 1));
        click(R.id.local_playback_controlbar_fast);
        // Stopping at 2X also puts the speed back to 1X, as the checks below show.
        click(R.id.local_playback_controlbar_stop);
        assertFalse(mActivity.mbPlay);
        assertEquals(0, mActivity.mFilePlayHandle);
        assertEquals(0, shown(monitor));
        assertEquals("1X", mActivity.mtvSpeed.getText().toString());
        // The speed itself is back at 1X too: one step down from there is -2X.
        assertEquals(1, mActivity.mSpeed);
        click(R.id.local_playback_controlbar_slow);
        assertEquals("-2X", mActivity.mtvSpeed.getText().toString());
    }

    @Test
    public void unreadableFileOpensNothing() throws Exception {
        // The file is never created, so opening it fails.
        mActivity = open(new File(RuntimeEnvironment.getApplication().getCacheDir(), "none.h264").getAbsolutePath());
        assertEquals(0, mActivity.mFilePlayHandle);
        // Speed still shows; capture says it failed; dragging without a length does nothing.
        click(R.id.local_playback_controlbar_fast);
        assertEquals("2X", mActivity.mtvSpeed.getText().toString());
        click(R.id.local_playback_controlbar_capture);
        assertEquals(mActivity.getString(R.string.tips_snapshot_failed), ShadowToast.getTextOfLatestToast());
        drag(0);
        // With no length known, the drag is ignored and the tracking flag is not left set.
        assertFalse(mActivity.mbTracking);
        assertEquals(0, mActivity.mFilePlayHandle);
    }
}
