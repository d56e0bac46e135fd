package com.ralrino.p2pcms.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.ralrino.p2pcms.MyApplication;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.welteren.ushacam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class LanguageActivityTest {

    /** The application as it starts after traditional Chinese was chosen on an earlier run. */
    public static class StartedAfterChoosingTW extends MyApplication {
        @Override
        public void onCreate() {
            getSharedPreferences("P2PViewCam", MODE_PRIVATE).edit().putString("local_language", "TW").commit();
            super.onCreate();
        }
    }

    /** The rows whose tick shows, as a string of their indexes. */
    private static String ticked(ListView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.iv_language_check).getVisibility() == View.VISIBLE) {
                rows.append(i);
            }
        }
        return rows.toString();
    }

    private static String stored() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("P2PViewCam", Context.MODE_PRIVATE)
                .getString("local_language", null);
    }

    /** Job 2: English is ticked; each tap ticks its row, stores it and switches the text at once. */
    @Test
    public void tapTicksStoresAndSwitchesText() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_language);
        assertEquals("2", ticked(list));

        String[][] taps = {{"CN", "语言已切换", "设置", "没有录像"}, {"TW", "語言已切換", "設定", "沒有錄影"},
                {"UK", "Language changed", "Settings", "No videos"}};
        for (int row = 0; row < taps.length; row++) {
            // DoubleClickAble drops a tap within 500 ms of the last one.
            ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
            list.performItemClick(null, row, row);
            assertEquals(String.valueOf(row), ticked(list));
            assertEquals(taps[row][0], stored());
            assertEquals(taps[row][1], ShadowToast.getTextOfLatestToast());
            assertEquals(taps[row][2], activity.getString(R.string.system_setting));
            assertEquals(taps[row][3], activity.getString(R.string.media_no_videos));
        }
    }

    /** The stored choice is applied at start: texts and menu are in it, and its row is ticked. */
    @Test
    @Config(application = StartedAfterChoosingTW.class)
    public void storedChoiceAppliedAtNextStart() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        assertEquals("1", ticked((ListView) activity.findViewById(R.id.lv_language)));
        assertEquals("語言", activity.getString(R.string.language_set));
        assertEquals("設定", activity.getResources().getStringArray(R.array.nav_drawer_items)[5]);
    }

    /** A locale other than Chinese or English ticks English; a tap on the ticked row keeps one tick. */
    @Test
    @Config(qualifiers = "fr-rFR")
    public void otherLocaleTicksEnglishAndRetapKeepsIt() {
        LanguageActivity activity = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lv_language);
        assertEquals("2", ticked(list));
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        list.performItemClick(null, 2, 2);
        assertEquals("2", ticked(list));
        assertEquals("UK", stored());
        assertEquals("Language changed", ShadowToast.getTextOfLatestToast());
    }
}
