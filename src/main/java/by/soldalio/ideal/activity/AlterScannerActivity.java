package by.soldalio.ideal.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;

import by.soldalio.ideal.R;
import by.soldalio.ideal.barcode.CameraPreview;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;

/**
 * Scans a single barcode with the camera and returns it in PARAM_EAN.
 */
public class AlterScannerActivity extends BaseActivity {

    public static final String PARAM_EAN = "ean";

    private Camera camera;
    private ImageScanner scanner;
    private Handler autoFocusHandler = new Handler();
    private boolean previewing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alter_scanner);

        scanner = new ImageScanner();
        scanner.setConfig(0, 256, 3);
        scanner.setConfig(0, 257, 3);
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = ScannerActivity.getCameraInstance();
        if (camera != null) {
            camera.setDisplayOrientation(90);
            FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
            preview.removeAllViews();
            preview.addView(new CameraPreview(this, camera, previewCb, autoFocusCb));
            camera.setPreviewCallback(previewCb);
            camera.startPreview();
            previewing = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        autoFocusHandler.removeCallbacks(doAutoFocus);
        if (camera != null) {
            previewing = false;
            camera.setPreviewCallback(null);
            camera.release();
            camera = null;
        }
    }

    private Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        public void onPreviewFrame(byte[] data, Camera camera) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            Image barcode = new Image(size.width, size.height, "Y800");
            barcode.setData(data);
            if (previewing && scanner.scanImage(barcode) != 0) {
                for (Symbol sym : scanner.getResults()) {
                    previewing = false;
                    setResult(RESULT_OK, new Intent().putExtra(PARAM_EAN, sym.getData()));
                    finish();
                    break;
                }
            }
        }
    };

    private Camera.AutoFocusCallback autoFocusCb = new Camera.AutoFocusCallback() {
        public void onAutoFocus(boolean success, Camera camera) {
            autoFocusHandler.postDelayed(doAutoFocus, 1000);
        }
    };

    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            if (previewing) {
                camera.autoFocus(autoFocusCb);
            }
        }
    };
}
