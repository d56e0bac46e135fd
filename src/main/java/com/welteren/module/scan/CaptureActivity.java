/*
 * Scans a QR code with the camera. The preview is drawn on the layout's SurfaceView, and each
 * preview frame is run through zxing; the first frame that decodes finishes the activity with its
 * text. The camera is opened only when a surface exists, the permission is held and no camera is
 * already open. That is why startCamera can be called from resume, from surface creation and from
 * the permission answer, in whatever order they arrive. Pause and surface loss release the camera.
 */
package com.welteren.module.scan;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.welteren.module.R;

import java.io.IOException;

/**
 * QR code scanner: shows the camera preview and decodes its frames with zxing. The first code
 * found is returned as the "content" extra with RESULT_OK; frames without a code are skipped.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String TAG = "CaptureActivity";
    private static final int REQUEST_CAMERA = 1;

    private SurfaceHolder mHolder;
    /**
     * Set by the surface callbacks; startCamera reads it because setPreviewDisplay needs a live
     * surface.
     */
    private boolean hasSurface;
    /**
     * Non-null exactly while a camera is held; startCamera and stopCamera use it to make repeated
     * calls do nothing.
     */
    private Camera mCamera;
    /**
     * Read once when the preview starts, so every frame is decoded with the size the camera was
     * delivering.
     */
    private Camera.Size mPreviewSize;
    /**
     * One reader is shared by all frames; decode resets it after each attempt.
     */
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_capture);
        mHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
        mHolder.addCallback(this);
        // The answer arrives in onRequestPermissionsResult, which tries startCamera again.
        if (!hasCameraPermission()) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        startCamera();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here lets the camera be opened again on the next resume.
        stopCamera();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The grant result is not read here; startCamera checks the permission itself and returns
        // early if it was refused.
        startCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        startCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        stopCamera();
    }

    /**
     * The preview starts once the surface exists and the camera may be used.
     */
    private void startCamera() {
        // Any missing condition returns early, and a later callback retries.
        if (mCamera != null || !hasSurface || !hasCameraPermission()) {
            return;
        }
        mCamera = Camera.open();
        try {
            mCamera.setPreviewDisplay(mHolder);
        } catch (IOException e) {
            Log.e(TAG, "preview display failed", e);
        }
        mPreviewSize = mCamera.getParameters().getPreviewSize();
        // The callback is attached before startPreview, so no frame is missed.
        mCamera.setPreviewCallback(this);
        mCamera.startPreview();
    }

    private void stopCamera() {
        if (mCamera == null) {
            return;
        }
        // The callback is detached before release so that no frame reaches this activity after the
        // camera is gone.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    private boolean hasCameraPermission() {
        // Below API 23 the camera permission is granted at install, so no runtime check is made.
        return Build.VERSION.SDK_INT < 23
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Frames already queued after finish() are dropped, so setResult runs only once.
        if (isFinishing()) {
            return;
        }
        String content = decode(data, mPreviewSize.width, mPreviewSize.height);
        if (content == null) {
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("content", content);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Decodes the luminance plane of an NV21 frame; null when it holds no readable QR code.
     */
    private String decode(byte[] data, int width, int height) {
        // Only the luminance bytes of the NV21 frame are read. The crop is the whole frame and it
        // is not flipped horizontally.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                width, height, false);
        try {
            return mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // Runs on both success and failure, leaving the shared reader ready for the next
            // frame.
            mReader.reset();
        }
    }
}
