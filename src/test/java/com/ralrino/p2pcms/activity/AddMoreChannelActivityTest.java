/*
 * Checks the channel picker against the global device list. With no channel used, pressing play
 * only shows a toast. With 17 used, it refuses with the channel explanation. With 16 used, it
 * finishes and returns them in list order. A second test shows that a null entry in the list
 * becomes an empty group.
 */
package com.ralrino.p2pcms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ralrino.p2pcms.model.ChannelInfo;
import com.ralrino.p2pcms.model.DeviceInfo;
import com.welteren.gcd10000.global.FList;
import com.welteren.ushacam.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The channel list that live view opens: used channels start checked, at most 16 go back. */
@RunWith(RobolectricTestRunner.class)
public class AddMoreChannelActivityTest {

    @After
    public void tearDown() {
        // FList is a process-wide singleton, so devices added here would otherwise leak into later
        // tests.
        FList.getInstance().clear();
    }

    private static DeviceInfo device(String did, int channels) {
        DeviceInfo device = new DeviceInfo(0, did, did, "admin", "123456", 1, 0, 0);
        device.setChannelSize(channels);
        // The activity reads the devices from FList when it is built, so they must be registered
        // before startAndPressPlay.
        FList.getInstance().put(device);
        return device;
    }

    private static Activity startAndPressPlay() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(AddMoreChannelActivity.class).setup().get();
        Thread.sleep(520); // past the fast double-click window
        activity.findViewById(R.id.bt_next_play).performClick();
        // Runs what the click posted, such as the toast, before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void usedChannelsStartCheckedAndAtMostSixteenReturn() throws Exception {
        FList.getInstance().clear();
        device("PZWYZ000001AAAAAA", 8);
        device("PGLSP000001BBBBBB", 8);
        device("PGLSP000001CCCCCC", 1);
        // 8 + 8 + 1 = 17 channels exist, but none is marked used yet.
        Activity none = startAndPressPlay();
        assertEquals(none.getString(R.string.ple_add_channel_at_least), ShadowToast.getTextOfLatestToast());
        assertFalse(none.isFinishing());

        // Marks all 17 channels used, one over the limit of 16.
        for (DeviceInfo device : FList.getInstance().list()) {
            for (int ch = 0; ch < device.getChannelSize(); ch++) {
                FList.getInstance().setChannelIsUsed(device.getDid(), ch, true);
            }
        }
        Activity seventeen = startAndPressPlay();
        assertEquals(seventeen.getString(R.string.channel_explain), ShadowToast.getTextOfLatestToast());
        assertFalse(seventeen.isFinishing());

        // a DID not in the list changes nothing; the known one frees its channel
        FList.getInstance().setChannelIsUsed("PGLSP000001XXXXXX", 0, false);
        // Freeing the single channel of the third device leaves 8 + 8 = 16 used, exactly the
        // limit.
        FList.getInstance().setChannelIsUsed("PGLSP000001CCCCCC", 0, false);
        assertFalse(FList.getInstance().getDeviceInfoById("PGLSP000001CCCCCC").isChannelUsed(0));
        Activity sixteen = startAndPressPlay();
        assertTrue(sixteen.isFinishing());
        // The activity returns result code 200 rather than RESULT_OK.
        assertEquals(200, shadowOf(sixteen).getResultCode());
        @SuppressWarnings("unchecked")
        List<ChannelInfo> chosen = (List<ChannelInfo>) shadowOf(sixteen).getResultIntent().getSerializableExtra("channelInfos");
        assertEquals(16, chosen.size());
        // The chosen channels follow the device order, then the channel order. Index 0 is the
        // first device's channel 0.
        assertEquals("PZWYZ000001AAAAAA", chosen.get(0).getDid());
        // Index 15 is the second device's last channel: 8 from the first device plus 8 from the
        // second, ending at channel 7.
        assertEquals(7, chosen.get(15).getChannel());
    }

    /** A null entry in the device list shows as an empty group; the devices around it keep theirs. */
    @Test
    public void nullDeviceShowsAnEmptyGroup() {
        FList.getInstance().clear();
        device("PZWYZ000001AAAAAA", 2);
        // The null goes straight into the backing list, bypassing put.
        FList.getInstance().list().add(null);
        device("PGLSP000001BBBBBB", 1);
        Activity activity = Robolectric.buildActivity(AddMoreChannelActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = activity.findViewById(R.id.ex_listview_channels);
        // One row per group: two devices plus the null entry.
        assertEquals(3, list.getChildCount());
        String[] titles = {"PZWYZ000001AAAAAA", "", "PGLSP000001BBBBBB"};
        int[] channels = {2, 0, 1};
        for (int g = 0; g < 3; g++) {
            assertEquals(titles[g], ((TextView) list.getChildAt(g).findViewById(R.id.tv_group_title)).getText().toString());
            assertEquals(channels[g], list.getExpandableListAdapter().getChildrenCount(g));
        }
    }
}
