/*
 * Fills the add-device form with rows that are each invalid in some way and presses the save
 * button. Only the first failing check's toast should show, and no device is added. The list
 * starts with one device, so the duplicate check has something to match.
 */
package com.ralrino.p2pcms.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.ralrino.p2pcms.model.DeviceInfo;
import com.welteren.gcd10000.global.FList;
import com.welteren.ushacam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceAddActivityTest {

    @Test
    public void checksRunInOrderAndOnlyTheFirstFailureShows() throws Exception {
        FList.getInstance().clear();
        // The existing UID is 20 upper-case letters; the duplicate row differs only in case and
        // surrounding spaces.
        FList.getInstance().add(new DeviceInfo(1, "cam", "ABCDEFGHIJKLMNOPQRST", "admin", "1", 0, 3, 0));
        DeviceAddActivity a = Robolectric.buildActivity(DeviceAddActivity.class).setup().get();
        // UID, name, account -> the message shown; the earlier rows also fail later checks
        Object[][] cases = {
                {"", "", "", R.string.tips_dev_uid},
                {"ABC", "", "", R.string.tips_camera_name},
                {"ABC", "123456789012345678901", "", R.string.tips_name_length},
                {"ABCDEFGHIJKLMNOPQR", "cam", "", R.string.tips_dev_uid_character},
                {" abcdefghijklmnopqrst ", "cam", "admin", R.string.tips_add_camera_duplicated},
                {"ABCDEFGHIJKLMNOPQ", "cam", "", R.string.tips_dev_acc},
        };
        for (Object[] c : cases) {
            ((EditText) a.findViewById(R.id.edtUID)).setText((String) c[0]);
            ((EditText) a.findViewById(R.id.edtNickName)).setText((String) c[1]);
            ((EditText) a.findViewById(R.id.edtUserName)).setText((String) c[2]);
            // Without the pause, the next iteration's click would be dropped and the previous
            // toast checked again.
            Thread.sleep(550); // DoubleClickAble drops taps within 500 ms
            a.findViewById(R.id.iv_right_back).performClick();
            ShadowLooper.idleMainLooper();
            // The UID and name are placed in the failure message to show which row broke.
            assertEquals(c[0] + "/" + c[1], a.getString((Integer) c[3]), ShadowToast.getTextOfLatestToast());
        }
        assertFalse(a.isFinishing());
        // Still only the device added before the loop.
        assertEquals(1, FList.getInstance().size());
    }
}
