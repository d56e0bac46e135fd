/*
 * Robolectric tests of the image screen that MainActivity shows after switchItem(3). Each test
 * seeds the screenshot folder with small PNGs, finds the fragment's view under the tag "IMAGE",
 * and drives the grid, the pager and the edit-mode buttons, checking visibility, selection counts
 * and the files left on disk. clearFolder runs before every test, so counts start from the files
 * the test itself wrote. The helpers share mView, which a test must assign before it calls click;
 * click and confirm both drain the main looper so that posted work lands before the next
 * assertion.
 */
package com.ralrino.p2pcms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralrino.p2pcms.activity.ImagePagerActivity;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.model.ImageVO;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.ralrino.p2pcms.util.MediaManager;
import com.welteren.ushacam.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ImageFragmentTest {

    /**
     * Every file in this folder is deleted before each test, so counts such as DIR.list().length
     * reflect only what the current test wrote.
     */
    private static final File DIR = new File(MediaManager.SCREEN_SHOT_PATH);
    private View mView;

    @Before
    public void clearFolder() {
        // listFiles returns null when the folder does not exist yet, so the loop is skipped and
        // mkdirs creates the folder.
        File[] files = DIR.listFiles();
        if (files != null) for (File f : files) f.delete();
        DIR.mkdirs();
    }

    /** Writes a small PNG screenshot of the given size. */
    static void png(File file, int w, int h) throws Exception {
        // try-with-resources closes the stream even if compress throws; the pager test later
        // relies on the width w (8) to tell a loaded file from any other drawable.
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void idle() {
        // Runs main-looper tasks due within the next 50 ms of simulated time, not just those
        // already due.
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    private void click(int id) {
        // Zeroing the static lastClickTime makes each helper click count as fresh, so several
        // clicks in a row within one test are not rejected as too close together.
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        mView.findViewById(id).performClick();
        idle();
    }

    /**
     * Reads the adapter's ImageVO items rather than the cell views, so every item is counted,
     * including cells that are not laid out.
     */
    private int selected(GridView grid) {
        int n = 0;
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if (((ImageVO) grid.getAdapter().getItem(i)).isSelect) n++;
        return n;
    }

    /**
     * The latest dialog is taken to be the delete confirmation; pressing its positive button
     * performs the deletion, and idle lets the grid refresh.
     */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void imagesGridEditAndPager() throws Exception {
        // Three 8x6 files give the grid three items, and later the pager three pages.
        for (String name : new String[]{"A_1.png", "B_2.png", "C_3.png"}) png(new File(DIR, name), 8, 6);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.switchItem(3);
        idle();
        mView = main.getSupportFragmentManager().findFragmentByTag("IMAGE").getView();
        GridView grid = mView.findViewById(R.id.gridview_photos);
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, mView.findViewById(R.id.no_photo_layout).getVisibility());

        // A tap opens the pager at that image.
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        // Position 1 is passed as the tapped item, so the pager should open on index 1 and the URL
        // list should follow the adapter's order.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ImagePagerActivity.class.getName(), intent.getComponent().getClassName());
        ArrayList<String> urls = intent.getStringArrayListExtra("image_urls");
        assertEquals(3, urls.size());
        assertEquals(((ImageVO) grid.getAdapter().getItem(1)).filePath, urls.get(1));
        // Pausing here means the later resume calls go through a real pause/resume cycle.
        controller.pause();

        // The captured intent is reused to start the pager, so it receives the same image_urls
        // extra.
        Activity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.vp_image_pager);
        assertEquals(3, viewPager.getAdapter().getCount());
        assertEquals(1, viewPager.getCurrentItem());
        // The image loader fills each page with its 8x6 file.
        boolean loaded = false;
        // Polls up to 100 times with 50 ms of real sleep (about 5 s), because the loader decodes
        // off the main thread; loaded is true only when all three pages exist and each shows a
        // bitmap 8 px wide.
        for (int i = 0; i < 100 && !loaded; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
            loaded = viewPager.getChildCount() == 3;
            for (int c = 0; c < viewPager.getChildCount(); c++) {
                Drawable d = ((ImageView) viewPager.getChildAt(c)).getDrawable();
                loaded &= d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 8;
            }
        }
        assertTrue(loaded);
        // The back button finishes the pager with a result carrying returnImageDetail = true.
        pager.findViewById(R.id.iv_left_back).performClick();
        assertTrue(pager.isFinishing());
        Intent result = shadowOf(pager).getResultIntent();
        assertTrue(result.getBooleanExtra("returnImageDetail", false));

        // Coming back skips one rescan; the next resume rescans.
        png(new File(DIR, "D_4.png"), 8, 6);
        // D_4 is written before the result arrives. The first resume keeps the count at 3 even
        // though 4 files exist, and only the second pause/resume raises it to 4.
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, result);
        controller.resume();
        idle();
        assertEquals(3, grid.getAdapter().getCount());
        controller.pause().resume();
        idle();
        assertEquals(4, grid.getAdapter().getCount());

        // Edit mode: nothing selected says so; select all, invert, one tap, invert.
        click(R.id.iv_right_back);
        assertEquals(View.VISIBLE, mView.findViewById(R.id.ll_operate).getVisibility());
        // With 0 selected, delete shows the pleaseselectfile toast instead of a dialog.
        click(R.id.btn_del_photo);
        assertEquals(main.getString(R.string.pleaseselectfile), ShadowToast.getTextOfLatestToast());
        click(R.id.btn_select_all);
        assertEquals(4, selected(grid));
        click(R.id.btn_inverse_all);
        assertEquals(0, selected(grid));
        // In edit mode, tapping the image of cell 0 selects it; inverting then gives 3 of 4
        // selected, every item except item 0, whose path is kept.
        grid.getChildAt(0).findViewById(R.id.id_item_image).performClick();
        assertTrue(grid.getChildAt(0).findViewById(R.id.id_item_select).isSelected());
        click(R.id.btn_inverse_all);
        assertEquals(3, selected(grid));
        String kept = ((ImageVO) grid.getAdapter().getItem(0)).filePath;

        // Deleting asks first, then keeps edit mode while photos remain.
        click(R.id.btn_del_photo);
        confirm();
        assertEquals(1, DIR.list().length);
        assertTrue(new File(kept).exists());
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, mView.findViewById(R.id.ll_operate).getVisibility());

        // Deleting the last photo leaves edit mode and shows the empty view.
        click(R.id.btn_select_all);
        click(R.id.btn_del_photo);
        confirm();
        assertEquals(0, DIR.list().length);
        assertEquals(View.GONE, mView.findViewById(R.id.ll_operate).getVisibility());
        assertEquals(View.VISIBLE, mView.findViewById(R.id.no_photo_layout).getVisibility());
        assertEquals(View.GONE, grid.getVisibility());
        // With no photos the right button can't enter edit mode.
        click(R.id.iv_right_back);
        assertEquals(View.GONE, mView.findViewById(R.id.ll_operate).getVisibility());
    }

    @Test
    public void leavingEditModeClearsSelection() throws Exception {
        // One file is enough: select all gives a selection count of 1.
        png(new File(DIR, "A_1.png"), 8, 6);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchItem(3);
        idle();
        mView = main.getSupportFragmentManager().findFragmentByTag("IMAGE").getView();
        GridView grid = mView.findViewById(R.id.gridview_photos);
        click(R.id.iv_right_back);
        click(R.id.btn_select_all);
        assertEquals(1, selected(grid));
        // Leaving edit mode resets isSelect on every item, giving 0.
        click(R.id.iv_right_back);
        assertEquals(0, selected(grid));
        // Outside edit mode the cell shows no check mark and taps reach the grid.
        assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.id_item_select).getVisibility());
        assertFalse(grid.getChildAt(0).findViewById(R.id.id_item_image).isClickable());
        // Re-entering edit mode does not bring back the old selection, so delete reports nothing
        // selected and the file survives.
        click(R.id.iv_right_back);
        click(R.id.btn_del_photo);
        assertEquals(main.getString(R.string.pleaseselectfile), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(DIR, "A_1.png").exists());
    }
}
