/*
 * Robolectric tests of the app's navigation: the splash hands over to MainActivity, the sliding
 * menu switches among six tagged pages, the back key closes the menu and then asks before exiting,
 * the requested orientation follows the chosen page, and the play key brings up a fresh page under
 * TAGS[1]. The helpers act on the activity and then drain the main looper, so posted fragment
 * transactions and menu changes finish before anything is asserted. Before each tap, allowClick
 * zeroes DoubleClickAble's static lastClickTime, because taps made in quick succession would
 * otherwise be dropped.
 */
package com.ralrino.p2pcms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.ralrino.p2pcms.fragment.DeviceFragment;
import com.ralrino.p2pcms.fragment.MenuFragment;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.welteren.ushacam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    /**
     * setup runs the activity through create, start and resume. Idling the main looper afterwards
     * lets work posted during startup run before the caller looks at fragments.
     */
    private MainActivity startMain() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * The menu list is found inside the fragment tagged "MENU". The cast assumes
     * listview_left_menu is a ListView.
     */
    private ListView menuList(MainActivity a) {
        return (ListView) a.getSupportFragmentManager().findFragmentByTag("MENU").getView()
                .findViewById(R.id.listview_left_menu);
    }

    /** Taps are spaced past DoubleClickAble's 500 ms window. */
    private static void allowClick() {
        // Zeroing the stored time makes the next tap look as if it came long after the previous
        // one.
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
    }

    private static void pick(ListView list, int k) {
        allowClick();
        // Position and id are both k. getChildAt(k) needs row k to be laid out, which holds for
        // the six-entry menu used here.
        list.performItemClick(list.getChildAt(k), k, k);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(MainActivity a) {
        // Only ACTION_DOWN is sent, so these tests rely on the activity acting on the down event
        // alone.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void start() {
        // The clock is read before setup so the 499 ms window is measured from creation, not from
        // after the window is shown.
        long created = SystemClock.uptimeMillis();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Showing the window moves the clock a few frames on: wait up to 499 ms after onCreate.
        ShadowLooper.idleMainLooper(created + 499 - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
        // At 499 ms nothing has started, and one more millisecond brings the MainActivity intent,
        // which pins the splash delay at exactly 500 ms.
        assertNull(shadowOf(splash).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // MainActivity is built from the splash's own intent, so the launch matches what the
        // splash asked for.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        FragmentManager fm = main.getSupportFragmentManager();
        assertTrue(fm.findFragmentByTag("DEVICE") instanceof DeviceFragment);
        assertTrue(fm.findFragmentByTag("DEVICE").isVisible());
        assertTrue(fm.findFragmentByTag("MENU") instanceof MenuFragment);
        assertFalse(main.getmSlidingMenu().isMenuShowing());
    }

    @Test
    public void navigate() {
        MainActivity a = startMain();
        SlidingMenu menu = a.getmSlidingMenu();
        FragmentManager fm = a.getSupportFragmentManager();
        ListView list = menuList(a);
        String[] titles = a.getResources().getStringArray(R.array.nav_drawer_items);
        // The menu has six entries, and their titles come from nav_drawer_items in the same order.
        assertEquals(6, list.getCount());
        for (int i = 0; i < 6; i++) {
            assertEquals(titles[i], ((android.widget.TextView) list.getChildAt(i).findViewById(R.id.tv_menu_title)).getText().toString());
        }

        Fragment first = fm.findFragmentByTag(MainActivity.TAGS[0]);
        Fragment shown = first;
        // Entries are visited 1 to 5 and then 0, so each page becomes the shown one once and the
        // loop ends where it started. For example, k = 1 hides TAGS[0] and shows TAGS[1].
        for (int k : new int[]{1, 2, 3, 4, 5, 0}) {
            // The shown fragment's title-bar menu button opens the menu.
            View button = shown.getView().findViewById(R.id.iv_left_back);
            // Title bars name their menu button either iv_left_back or btn_return, so the code
            // falls back to the second id.
            if (button == null) {
                button = shown.getView().findViewById(R.id.btn_return);
            }
            allowClick();
            button.performClick();
            assertTrue(MainActivity.TAGS[k], menu.isMenuShowing());

            pick(list, k);
            Fragment now = fm.findFragmentByTag(MainActivity.TAGS[k]);
            assertTrue(MainActivity.TAGS[k], now.isVisible());
            // Switching pages hides the previous fragment rather than removing it, which is why
            // the same object can come back at the end.
            assertTrue(shown.isHidden());
            assertFalse(menu.isMenuShowing());
            // The list's checked position follows the selected page.
            assertEquals(k, list.getCheckedItemPosition());
            shown = now;
        }
        // Each tag keeps its one fragment.
        assertSame(first, shown);

        // Picking the shown entry again toggles the menu.
        pick(list, 0);
        // The first pick of the page already shown opens the menu and the second closes it. The
        // fragment under tag 0 stays the same object throughout.
        assertTrue(menu.isMenuShowing());
        pick(list, 0);
        assertFalse(menu.isMenuShowing());
        assertSame(first, fm.findFragmentByTag(MainActivity.TAGS[0]));
    }

    @Test
    public void exit() {
        MainActivity a = startMain();
        SlidingMenu menu = a.getmSlidingMenu();
        // With the menu open, the first back only closes it and no dialog appears. The second
        // back, with the menu already closed, brings up the confirm_exit dialog.
        menu.showMenu();
        back(a);
        assertFalse(menu.isMenuShowing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        back(a);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(a.getString(R.string.confirm_exit), shadowOf(dialog).getMessage().toString());
        // The negative button dismisses the dialog and leaves the activity running.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(a.isFinishing());
    }

    @Test
    public void onlyLiveViewAndPlaybackRotate() {
        MainActivity a = startMain();
        SlidingMenu menu = a.getmSlidingMenu();
        ListView list = menuList(a);
        menu.showMenu();
        // Portrait is requested while the device page is shown. Picking entry 2 switches to sensor
        // orientation, and reopening the menu returns to portrait before any other page is chosen.
        // Entry 3 stays portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        pick(list, 2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, a.getRequestedOrientation());
        menu.showMenu();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        pick(list, 3);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
    }

    /** The play key from another page hides it behind a new live view; from live view it renews it. */
    @Test
    public void playKeyHidesTheShownPage() {
        MainActivity a = startMain();
        FragmentManager fm = a.getSupportFragmentManager();
        ListView list = menuList(a);
        pick(list, 1);
        Fragment live = fm.findFragmentByTag(MainActivity.TAGS[1]);
        pick(list, 3);
        Fragment image = fm.findFragmentByTag(MainActivity.TAGS[3]);
        // live is reassigned on each pass, so the second press, made while live view is shown, is
        // compared against the fragment the first press created.
        for (int press = 0; press < 2; press++) {
            a.onKeyPlay();
            shadowOf(Looper.getMainLooper()).idle();
            assertNotSame(live, fm.findFragmentByTag(MainActivity.TAGS[1]));
            live = fm.findFragmentByTag(MainActivity.TAGS[1]);
            assertTrue(live.isVisible());
            assertTrue(image.isHidden());
        }
    }
}
