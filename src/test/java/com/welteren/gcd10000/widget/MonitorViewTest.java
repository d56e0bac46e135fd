/*
 * Checks, under Robolectric, how MonitorView builds pages of monitor cells into a LinearLayout and
 * switches between showing a whole page and a single cell. The first test builds pages from seven
 * device records, shows one cell alone, and then returns to that cell's page. The second test
 * checks which page starts shown when a later cell is selected. Both tests read visibility through
 * view ids formed as a MonitorView base id plus a page or cell index. Each test builds its own
 * activity and stores it in the shared field that visibility reads.
 */
package com.welteren.gcd10000.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.ralrino.p2pcms.model.MonitorInfo;
import com.ralrino.p2pcms.view.MonitorP2PView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MonitorViewTest {

    /**
     * Set at the start of each test; visibility depends on it, so it must be assigned before any
     * lookup.
     */
    private Activity activity;

    /**
     * Finds the view whose id is base plus location, e.g. MAIN_ID + 1 for the second page or
     * MONITOR_RL_ID + 6 for cell 6. A missing view gives a NullPointerException here, so it suits
     * only ids the test expects to exist.
     */
    private int visibility(int base, int location) {
        return activity.findViewById(base + location).getVisibility();
    }

    @Test
    public void buildsWholePagesAndShowsOnePageOrOneCell() {
        // setup runs create, start and resume, so the activity can take a content view straight
        // away.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout ll = new LinearLayout(activity);
        activity.setContentView(ll);
        List<MonitorInfo> vos = new ArrayList<>();
        // Seven records, DID0 to DID6, so of the eight cells that get built the last one has no
        // device.
        for (int i = 0; i < 7; i++) {
            vos.add(new MonitorInfo("DID" + i, i, "ch" + i, i));
        }
        MonitorView view = new MonitorView(activity);
        // ten cells in pages of four: only the two whole pages are built
        List<MonitorP2PView> monitors = view.createMonitors(ll, vos, 0, 10, 4);
        // Worked numbers: 10 cells at 4 per page give 10 / 4 = 2 whole pages, so 8 monitors and 2
        // children in ll. Cell 8 and the FORMAT_BUTTOM_ID view are expected not to exist.
        assertEquals(8, monitors.size());
        assertEquals(2, ll.getChildCount());
        assertNull(activity.findViewById(MonitorView.MONITOR_ID + 8));
        assertNull(activity.findViewById(MonitorView.FORMAT_BUTTOM_ID));
        // Records fill the cells in order: cell 6 carries DID6, while cell 7, past the seventh
        // record, has a null DID.
        assertEquals("DID6", monitors.get(6).getDID());
        assertNull(monitors.get(7).getDID());
        // The third argument 0 selects cell 0, which lies on page 0, so only that page is expected
        // shown.
        assertEquals(View.VISIBLE, visibility(MonitorView.MAIN_ID, 0));
        assertEquals(View.GONE, visibility(MonitorView.MAIN_ID, 1));

        // cell 6 alone: page 1, its lower row, a spinner when reopened
        monitors.get(7).support_zoom = true;
        // Cell 6 lies on page 6 / 4 = 1, and since 6 % 4 = 2 it sits in that page's lower row. So
        // page 1 and its FORMAT_DOWN_ID row are expected shown, FORMAT_UP_ID and sibling cell 7
        // hidden, and cell 6's progress bar shown because the last argument is true.
        view.viewSingle(6, 8, 4, true);
        assertEquals(View.GONE, visibility(MonitorView.MAIN_ID, 0));
        assertEquals(View.VISIBLE, visibility(MonitorView.MAIN_ID, 1));
        assertEquals(View.GONE, visibility(MonitorView.FORMAT_UP_ID, 1));
        assertEquals(View.VISIBLE, visibility(MonitorView.FORMAT_DOWN_ID, 1));
        assertEquals(View.VISIBLE, visibility(MonitorView.MONITOR_RL_ID, 6));
        assertEquals(View.GONE, visibility(MonitorView.MONITOR_RL_ID, 7));
        assertEquals(View.VISIBLE, visibility(MonitorView.PROGRESSBAR_ID, 6));
        // support_zoom was set true on cell 7 just before viewSingle; viewSingle is expected to
        // reset it.
        assertFalse(monitors.get(7).support_zoom);

        // its page of four again; the cell without a device shows the add icon
        view.viewMore(6, 8, 4, false);
        // Back on the page of four, the upper row returns and cell 4, the page's first cell, is
        // visible again.
        assertEquals(View.VISIBLE, visibility(MonitorView.FORMAT_UP_ID, 1));
        assertEquals(View.VISIBLE, visibility(MonitorView.MONITOR_RL_ID, 4));
        // With false as the last argument, cell 6 is expected to show no progress bar, unlike the
        // viewSingle call above.
        assertEquals(View.GONE, visibility(MonitorView.PROGRESSBAR_ID, 6));
        assertEquals(View.GONE, visibility(MonitorView.HEADER_ID, 6));
        assertEquals(View.VISIBLE, visibility(MonitorView.HEADER_ID, 7));
        // Page 0 stays hidden because cell 6 belongs to page 1.
        assertEquals(View.GONE, visibility(MonitorView.MAIN_ID, 0));
    }

    /** The page that holds the selected cell starts shown, the other pages hidden. */
    @Test
    public void selectedCellsPageStartsShown() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout ll = new LinearLayout(activity);
        activity.setContentView(ll);
        // No records, cell 5 selected, 12 cells in pages of four: 12 / 4 = 3 pages, and cell 5 is
        // on page 5 / 4 = 1. So only page 1 and cell 5's layout are expected visible.
        new MonitorView(activity).createMonitors(ll, new ArrayList<MonitorInfo>(), 5, 12, 4);
        assertEquals(View.GONE, visibility(MonitorView.MAIN_ID, 0));
        assertEquals(View.VISIBLE, visibility(MonitorView.MAIN_ID, 1));
        assertEquals(View.VISIBLE, visibility(MonitorView.MONITOR_RL_ID, 5));
        assertEquals(View.GONE, visibility(MonitorView.MAIN_ID, 2));
    }
}
