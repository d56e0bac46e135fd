/*
 * Checks the settings screen reached through menu entry 5: the fragment under TAGS[5] is titled
 * system_setting. Its three rows start LanguageActivity, HelpPhotoActivity and AboutActivity in
 * that order. The help row's intent is then used to build the help screen, whose back button
 * finishes it.
 */
package com.ralrino.p2pcms.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.ralrino.p2pcms.activity.AboutActivity;
import com.ralrino.p2pcms.activity.HelpPhotoActivity;
import com.ralrino.p2pcms.activity.LanguageActivity;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.welteren.ushacam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentTest {

    /** Job 1: menu entry 5 shows the settings; its rows open the language, help and about screens. */
    @Test
    public void rowsOpenLanguageHelpAndAbout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.switchItem(5);
        // Idling commits the fragment transaction before the fragment is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        View view = main.getSupportFragmentManager().findFragmentByTag(MainActivity.TAGS[5]).getView();
        assertEquals(main.getString(R.string.system_setting),
                ((TextView) view.findViewById(R.id.tv_top_title)).getText().toString());

        int[] rows = {R.id.rl_system_setting, R.id.rl_help_change, R.id.rl_about};
        Class<?>[] screens = {LanguageActivity.class, HelpPhotoActivity.class, AboutActivity.class};
        Intent help = null;
        for (int i = 0; i < rows.length; i++) {
            // DoubleClickAble drops a tap within 500 ms of the last one.
            ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
            view.findViewById(rows[i]).performClick();
            // getNextStartedActivity removes the intent from the queue, so each round only sees
            // the intent its own tap started.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
            if (i == 1) {
                help = started;
            }
        }

        // The help screen is built from the intent the row really started, so any extras it
        // carries are kept.
        HelpPhotoActivity helpScreen = Robolectric.buildActivity(HelpPhotoActivity.class, help).setup().get();
        assertEquals(main.getString(R.string.help),
                ((TextView) helpScreen.findViewById(R.id.tv_top_title)).getText().toString());
        helpScreen.findViewById(R.id.iv_left_back).performClick();
        assertTrue(helpScreen.isFinishing());
    }
}
