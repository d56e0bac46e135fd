/*
 * Drives the recorded-video list of menu entry 4 over files the test writes into
 * MediaManager.RECORD_VIDEO_PATH. The folder is emptied before the test, and file creates files of
 * a set length and modification time, so row order and size text follow from these values. One
 * test walks through the list, the play intent, selection in edit mode and deletion through a
 * confirm dialog, with the helpers sharing mView. click resets the double-tap guard and advances
 * the looper 50 ms so the views catch up.
 */
package com.ralrino.p2pcms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.MediaManager;
import com.welteren.ushacam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    private static final File DIR = new File(MediaManager.RECORD_VIDEO_PATH);
    /**
     * The DID, date, time and channel are read back from these names; NEW's row is asserted field
     * by field.
     */
    private static final String OLD = "AAAA-000001-BCDEF_2026_01_02_03_04_05_CH_2.mp4";
    private static final String NEW = "GGGG-000002-HIJKL_2026_03_04_05_06_07_CH_1.mp4";
    private View mView;

    @Before
    public void clearFolder() {
        File[] files = DIR.listFiles();
        if (files != null) for (File f : files) f.delete();
        // listFiles gives null for a missing folder, and mkdirs afterwards makes sure the folder
        // exists even on a first run.
        DIR.mkdirs();
    }

    private static void file(String name, int size, long modified) throws Exception {
        File f = new File(DIR, name);
        try (RandomAccessFile out = new RandomAccessFile(f, "rw")) {
            // setLength makes a file of exactly size bytes without writing any data, so the size
            // text depends only on the number.
            out.setLength(size);
        }
        f.setLastModified(modified);
    }

    private void click(int id) {
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        mView.findViewById(id).performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * A new row view is asked from the adapter for position i, so the checkbox state is read
     * without laying out the list.
     */
    private static boolean checked(ListView list, int i) {
        return ((CheckBox) list.getAdapter().getView(i, null, list).findViewById(R.id.cb_delete)).isChecked();
    }

    /**
     * Presses the positive button of the latest AlertDialog, then lets the deletion reach the
     * views.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void videosListPlayEditAndDelete() throws Exception {
        // NEW is 2048 bytes, shown as "Size:2K", and has the later modification time, so it is
        // expected first.
        file(OLD, 5000, 1_000_000_000_000L);
        file(NEW, 2048, 1_100_000_000_000L);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchItem(4);
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        mView = main.getSupportFragmentManager().findFragmentByTag("VIDEO").getView();
        ListView list = mView.findViewById(R.id.list_view_video);
        assertEquals(View.GONE, mView.findViewById(R.id.ll_nothing).getVisibility());

        // Newest first, with DID, channel, size and time read from the name.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(NEW, text(row, R.id.tv_video_file_name));
        assertEquals("GGGG-000002-HIJKL", text(row, R.id.tv_video_file_did));
        assertEquals("Channel:1", text(row, R.id.tv_video_file_channel));
        assertEquals("Size:2K", text(row, R.id.tv_video_file_size));
        assertEquals("Time: 2026-03-04 05:06:07", text(row, R.id.tv_video_file_time));
        assertEquals(View.GONE, row.findViewById(R.id.cb_delete).getVisibility());

        // Outside edit mode a tap plays the file.
        list.performItemClick(null, 1, 1);
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("video/*", play.getType());
        assertEquals(MediaManager.RECORD_VIDEO_PATH + OLD, play.getData().toString());

        // Edit mode: nothing selected says so; select all, invert, a tap selects one.
        click(R.id.iv_edit);
        assertEquals(View.VISIBLE, mView.findViewById(R.id.ll_edit_tool_bar).getVisibility());
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.cb_delete).getVisibility());
        // With nothing selected, delete only shows the pleaseselectfile toast.
        click(R.id.btn_del_video);
        assertEquals(main.getString(R.string.pleaseselectfile), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_select_all);
        assertTrue(checked(list, 0) && checked(list, 1));
        click(R.id.btn_inverse_all);
        assertFalse(checked(list, 0) || checked(list, 1));
        // In edit mode a tap selects the row, and no activity is started.
        list.performItemClick(null, 1, 1);
        assertTrue(checked(list, 1));
        assertFalse(checked(list, 0));
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // Deleting asks first and removes the selected file.
        click(R.id.btn_del_video);
        confirm();
        assertFalse(new File(DIR, OLD).exists());
        // One row is left and edit mode stays on, because a file still remains.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, mView.findViewById(R.id.ll_edit_tool_bar).getVisibility());

        // Deleting the last one leaves edit mode and shows the empty view.
        click(R.id.btn_select_all);
        click(R.id.btn_del_video);
        confirm();
        // With the last file gone, the toolbar hides and the empty view shows.
        assertEquals(0, DIR.list().length);
        assertEquals(View.GONE, mView.findViewById(R.id.ll_edit_tool_bar).getVisibility());
        assertEquals(View.VISIBLE, mView.findViewById(R.id.ll_nothing).getVisibility());
    }
}
