/*
 * Replacement for the ZBar scanner library's activity, written for this app: it shows the camera
 * preview and decodes each preview frame with ZXing (any format). The first code read finishes
 * the activity with RESULT_OK and its text in the "SCAN_RESULT" extra; Back, or a camera that
 * cannot be opened, gives RESULT_CANCELED.
 */
package com.dm.zbar.android.scanner;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

@SuppressWarnings("deprecation")
public class ZBarScannerActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Any SCAN_MODES extra in the starting intent is never read; every format this reader knows is
     * tried.
     */
    private final MultiFormatReader reader = new MultiFormatReader();
    private SurfaceView preview;
    private Camera camera;
    private boolean surfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back camera's frames are landscape, so the preview is shown that way.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            camera = Camera.open();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        if (camera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // Frames are read from here on; the preview starts once the surface exists.
        camera.setPreviewCallback(this);
        if (surfaceReady)
            startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void startPreview() {
        if (camera == null)
            return;
        try {
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (isFinishing())
            return;
        Camera.Size size = cam.getParameters().getPreviewSize();
        // The first width * height bytes of an NV21 frame are its luminance.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // Only the text goes back; the library also sets a SCAN_RESULT_TYPE extra, which is
            // never set here.
            setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
            finish();
        }
        catch (ReaderException e) {
            // No code in this frame: the next one is tried.
        }
        finally {
            reader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }
}
