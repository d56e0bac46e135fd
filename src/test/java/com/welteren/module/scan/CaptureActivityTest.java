/*
 * Tests the QR scan path end to end. MainActivity's add popup starts CaptureActivity, camera
 * preview frames are fed in through Robolectric's Camera shadow, and a decoded UID travels back to
 * MainActivity and on into DeviceAddActivity's UID field; an empty result is expected to give a
 * failure toast instead. A second test checks that the camera is opened only after the CAMERA
 * permission is granted and is released on pause. Helpers reset the click throttle, fire the
 * preview surface's callbacks, and build NV21 frames with zxing's QRCodeWriter.
 */
package com.welteren.module.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ralrino.p2pcms.activity.DeviceAddActivity;
import com.ralrino.p2pcms.activity.MainActivity;
import com.ralrino.p2pcms.util.DoubleClickAble;
import com.welteren.ushacam.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    /**
     * The text encoded into the QR frame; it must come back unchanged in edtUID.
     */
    private static final String UID = "QRTEST-000123-ABCDE";

    private static void tap(View view) {
        // DoubleClickAble drops a tap within 500 ms of the last one.
        ReflectionHelpers.setStaticField(DoubleClickAble.class, "lastClickTime", 0L);
        // Resetting lastClickTime to 0 first makes every tap count, however close together the
        // taps are.
        view.performClick();
    }

    /** Creates the preview surface and returns the camera the activity opened (null if none). */
    private static Camera surfaceReady(CaptureActivity capture) {
        SurfaceView preview = capture.findViewById(R.id.preview_view);
        // Calling surfaceCreated on each callback registered with the fake holder tells the
        // activity its surface exists. The camera it opened is then read from the private mCamera
        // field, which is null if none was opened.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        return ReflectionHelpers.getField(capture, "mCamera");
    }

    /** An NV21 frame of the preview size: grey, or with a QR code of the text in its middle. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size luma plane followed by interleaved chroma at a quarter of that size,
        // so width*height*3/2 bytes; e.g. 640x480 gives 460800. Filling every byte with 128 gives
        // mid-grey luma and neutral chroma.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(nv21, (byte) 128);
        if (text != null) {
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
            // Centres the 240-pixel code; with a 640x480 preview, left = 200 and top = 120. A
            // preview smaller than 240 in either direction would give negative offsets.
            int left = (size.width - 240) / 2, top = (size.height - 240) / 2;
            for (int y = 0; y < size.height; y++) {
                for (int x = 0; x < size.width; x++) {
                    boolean inCode = x >= left && y >= top && x < left + 240 && y < top + 240;
                    // Only the luma plane, the first width*height bytes, is rewritten: dark
                    // modules become 0 and every other pixel 255, while the chroma stays at 128.
                    nv21[y * size.width + x] = (byte) (inCode && code.get(x - left, y - top) ? 0 : 255);
                }
            }
        }
        return nv21;
    }

    /** Job 4: popup, scan a grey frame then a QR frame, the UID reaches DeviceAddActivity. */
    @Test
    public void qrFrameFromDevicePopupFillsUidAndEmptyResultFails() throws Exception {
        // The permission is granted up front, unlike in the second test, so the capture activity
        // is expected to open the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs queued main-looper tasks so that work posted during setup is done before the popup
        // button is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        tap(main.findViewById(R.id.iv_right_back));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        tap(popup.getContentView().findViewById(R.id.ll_qrcode_add));
        // Robolectric only records started intents, so the test builds CaptureActivity itself from
        // the recorded one.
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        Camera camera = surfaceReady(capture);
        // The grey frame is expected to decode to nothing and leave the activity open; the QR
        // frame then finishes it with RESULT_OK.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        assertFalse(capture.isFinishing());
        shadowOf(camera).invokePreviewCallback(frame(camera, UID));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());

        // Hands CaptureActivity's result intent back to MainActivity as the answer to the scan
        // request, which is expected to start DeviceAddActivity carrying the UID.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        Intent add = shadowOf(main).getNextStartedActivity();
        DeviceAddActivity addActivity = Robolectric.buildActivity(DeviceAddActivity.class, add).setup().get();
        assertEquals(UID, ((EditText) addActivity.findViewById(R.id.edtUID)).getText().toString());

        // An empty content extra is expected to show dev_add_failed and start nothing. The earlier
        // getNextStartedActivity already took the DeviceAddActivity intent, so null here means no
        // new start.
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("content", ""));
        assertEquals(main.getString(R.string.dev_add_failed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Without the camera permission it is asked for; the camera opens once granted, closes on pause. */
    @Test
    public void cameraWaitsForPermissionAndIsReleasedOnPause() {
        // No permission is granted here, so setup is expected to request CAMERA and surfaceReady
        // to find mCamera still null.
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity capture = controller.get();
        assertNull(surfaceReady(capture));
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(capture).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The callback is called by hand with request code 1 and result 0, which is
        // PackageManager.PERMISSION_GRANTED. The camera is then expected to be open and previewing
        // without the surface callbacks being fired again.
        capture.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{0});
        Camera camera = ReflectionHelpers.getField(capture, "mCamera");
        assertTrue(shadowOf(camera).isPreviewing());
        // Pausing through the controller is expected to release the camera.
        controller.pause();
        assertTrue(shadowOf(camera).isReleased());
    }
}
