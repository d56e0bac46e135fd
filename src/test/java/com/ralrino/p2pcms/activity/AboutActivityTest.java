/*
 * Builds the about screen and checks the literal texts of its version label and top title.
 */
package com.ralrino.p2pcms.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.welteren.ushacam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /** Job 3: the about screen shows the version label and app_version. */
    @Test
    public void showsVersion() {
        // setup() runs the full lifecycle up to visible, so the texts set in onCreate are in
        // place.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
        assertEquals("About", ((TextView) about.findViewById(R.id.tv_top_title)).getText().toString());
    }
}
