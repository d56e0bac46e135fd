/*
 * Checks that PhotoViewerActivity decodes the file named by its "filename" extra into
 * iv_photo_viewer and that its back button finishes it. The test first writes a 12 by 9 JPEG into
 * MediaManager.SCREEN_SHOT_PATH, opens the viewer on it and compares the shown bitmap's size.
 */
package com.ralrino.p2pcms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.ralrino.p2pcms.util.MediaManager;
import com.welteren.ushacam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerActivityTest {

    /**
     * The intent carries the file's absolute path under "filename", and setup runs the activity up
     * to resumed.
     */
    private static PhotoViewerActivity open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoViewerActivity.class).putExtra("filename", path);
        return Robolectric.buildActivity(PhotoViewerActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheImageFile() throws Exception {
        File dir = new File(MediaManager.SCREEN_SHOT_PATH);
        // The result of mkdirs is ignored; it returns false when the folder already exists.
        dir.mkdirs();
        File file = new File(dir, "viewer.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Width and height differ (12 and 9), so a swapped orientation would fail the size
            // checks.
            Bitmap.createBitmap(12, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        PhotoViewerActivity activity = open(file.getAbsolutePath());
        Bitmap shown = ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_photo_viewer)).getDrawable()).getBitmap();
        assertEquals(12, shown.getWidth());
        assertEquals(9, shown.getHeight());
        activity.findViewById(R.id.iv_left_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
