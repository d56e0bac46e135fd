/*
 * Feeds the LAN search six answers through a JSON file and checks what the result list keeps. Only
 * the third, fifth and sixth answers should remain, in answer order. Of the two answers that share
 * an address, only the first is kept. The test polls the main looper while answers arrive, then
 * waits a little longer so that late extras would be counted.
 */
package com.ralrino.p2pcms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.welteren.gcd10000.global.FList;
import com.welteren.ushacam.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DeviceLanSearchActivityTest {

    @Test
    public void onlyTutkZwyzAndGlspAnswersAreKeptOnePerIp() throws Exception {
        // DID, IP of each answering stand-in device
        String[][] answers = {{"AB", "192.0.2.40"}, {"PABCD000001ABCDEF", "192.0.2.41"},
                {"PzwyZ000009ABCDEF", "192.0.2.42"}, {"PGLSP00000009ABCDEF", "192.0.2.42"},
                {"STUBTUTK00000005CCCC", "192.0.2.43"}, {"PGLSP00000008ABCDEF", "192.0.2.44"}};
        // Each answer becomes an object with an "id" and a "lan" field under a top-level "devices"
        // array.
        JSONArray devices = new JSONArray();
        for (String[] a : answers) {
            devices.put(new JSONObject().put("id", a[0]).put("lan", a[1]));
        }
        File file = File.createTempFile("devices", ".json");
        Files.write(file.toPath(), new JSONObject().put("devices", devices).toString().getBytes("UTF-8"));
        // Must be set before the activity is built for its search to report these answers; the
        // finally block clears it so later tests are unaffected.
        System.setProperty("stub.devices", file.getPath());
        try {
            // Starts from an empty device list so that no answer is filtered out as already added.
            FList.getInstance().clear();
            DeviceLanSearchActivity lan = Robolectric.buildActivity(DeviceLanSearchActivity.class).setup().get();
            ListView results = (ListView) lan.findViewById(R.id.lan_search_listview);
            assertEquals(lan.getString(R.string.device_add_lan), ((TextView) lan.findViewById(R.id.tv_top_title)).getText().toString());
            // The right-hand top button has a background, which is how the search-again button
            // shows.
            assertNotNull(lan.findViewById(R.id.iv_right_back).getBackground()); // search again
            long end = System.currentTimeMillis() + 5000;
            // Up to 5 s, idling the main looper so results posted from the search can reach the
            // adapter.
            while (results.getAdapter().getCount() < 3 && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            // Extra answers arriving late would raise the count above three and fail the next
            // check.
            Thread.sleep(500); // the last answers have arrived
            ShadowLooper.idleMainLooper();
            String[] kept = {"PzwyZ000009ABCDEF", "STUBTUTK00000005CCCC", "PGLSP00000008ABCDEF"};
            assertEquals(kept.length, results.getAdapter().getCount());
            for (int i = 0; i < kept.length; i++) {
                TextView uid = (TextView) results.getAdapter().getView(i, null, results).findViewById(R.id.tv_uid);
                assertEquals("ID:" + kept[i], uid.getText().toString());
            }
            // The scan mask is hidden once results are showing.
            assertTrue(lan.findViewById(R.id.rl_scan_result_mask).getVisibility() != android.view.View.VISIBLE);
        } finally {
            System.clearProperty("stub.devices");
        }
    }
}
