/*
 * Scans product barcodes with the camera and counts how often each known good is scanned,
 * returning the tally to the caller as JSON on exit. Barcodes of all cached goods are indexed by
 * EAN at start. Each camera preview frame is decoded with ZBar, and a hit on a known barcode while
 * scanning is switched on adds one to that good's count, beeps and switches scanning off until the
 * button is pressed again. The camera is opened in onResume and released in onPause, and a
 * background thread starts the preview under the same activity lock that the release holds. The
 * tally can be edited in RemainderListActivity, whose result replaces it.
 */
package by.soldalio.ideal.activity;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.barcode.CameraPreview;
import by.soldalio.ideal.model.Cache;
import by.soldalio.ideal.model.ScannedGood;
import by.soldalio.ideal.model.converter.ScannedGoodsConverter;
import by.soldalio.ideal.model.dao.Good;
import by.soldalio.ideal.model.dao.GoodGroup;
import by.soldalio.ideal.util.CounterUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ScannerActivity extends BaseActivity {

    /**
     * Intent extra key for the JSON list of scanned goods, used for the incoming intent, the edit
     * screen and the returned result.
     */
    public static final String PARAM_SCANNED_GOODS = "scannedGoods";

    /**
     * Request code for RemainderListActivity; onActivityResult uses it to take the edited tally
     * back.
     */
    public static final int REQUEST_EDIT_SCANNED = 10001;

    private Camera mCamera;
    private CameraPreview mPreview;
    private Handler autoFocusHandler;

    private TextView scannerCounterTextView;
    private TextView scannerTitle;
    private Button scanButton;
    private View scannerFade;
    private ScannedGoodsConverter scannedGoodsConverter;

    private ImageScanner scanner;

    /**
     * Read by the preview callback and the autofocus loop. releaseCamera clears it so neither
     * keeps using a released camera, and the preview thread sets it again.
     */
    private boolean previewing = true;

    /**
     * Scan switch toggled by the button. A counted hit turns it off, so each press records at most
     * one scan.
     */
    private boolean enableScan = false;

    private boolean startedActivity;

    static {
        // The native iconv library is loaded once with the class, before any ZBar scanner is
        // created.
        System.loadLibrary("iconv");
    }

    /**
     * Keyed by barcode string, so repeated scans of the same good add to one entry.
     */
    private Map<String, ScannedGood> scannedGoods;

    /**
     * EAN-to-good index built from the cache; a later good with the same EAN replaces an earlier
     * one.
     */
    private Map<String, Good> goodBarCodes;

    private MediaPlayer beeper;
    private int beep;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scanner);

        // Created before initScannedGoods, which fills it from the caller's intent.
        scannedGoods = new HashMap<>();
        scannerCounterTextView = (TextView) findViewById(R.id.scannedTextView);
        scannerTitle = (TextView) findViewById(R.id.scannerTitle);
        scanButton = (Button) findViewById(R.id.scanButton);
        scannerFade = findViewById(R.id.scannerFade);
        scannedGoodsConverter = new ScannedGoodsConverter();

        // The beep sound is looked up by resource name at run time.
        beep = getResources().getIdentifier("beep", "raw", this.getPackageName());
        beeper = MediaPlayer.create(this, beep);

        initControls();
        initGoodBarCodes();
        // Restores any tally passed in by the caller before the counter is first drawn.
        initScannedGoods(getIntent(), PARAM_SCANNED_GOODS);
        updateCounter();
    }

    /**
     * Replaces the whole tally with the goods parsed from the JSON extra; entries sharing a
     * barcode collapse, and the last one wins. A null intent leaves the tally unchanged.
     */
    private void initScannedGoods(Intent intent, String paramName) {
        if (intent != null) {
            scannedGoods.clear();
            for (ScannedGood scannedGood : scannedGoodsConverter.parceFromJSONArray(intent.getStringExtra(paramName))) {
                scannedGoods.put(scannedGood.getBarcode(), scannedGood);
            }
        }
    }

    @Override
    protected void onDestroy() {
        try {
            // Stop and release are wrapped so that a player failure still lets super.onDestroy
            // run.
            if (beeper.isPlaying()) {
                beeper.stop();
            }
            beeper.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    private void initControls() {
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button state, its label, the fade overlay and the title all follow
                // enableScan, so the screen shows whether the next code will be counted.
                enableScan = !enableScan;
                scanButton.setActivated(enableScan);
                scanButton.setText(enableScan ? R.string.scan_stop : R.string.scan_scan);
                scannerFade.setVisibility(enableScan ? View.GONE : View.VISIBLE);
                scannerTitle.setText(enableScan ? R.string.scan_screen_to_bar_code : R.string.scan_screen_to_bar_code_start);
            }
        });

        findViewById(R.id.completeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tapping the counter opens the editor only when something was scanned, and sends the
        // current tally as JSON.
        scannerCounterTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!scannedGoods.isEmpty()) {
                    Intent intent = new Intent(getApplicationContext(), RemainderListActivity.class);
                    intent.putExtra(PARAM_SCANNED_GOODS, scannedGoodsConverter.convertListToString(scannedGoods.values()));
                    startActivityForResult(intent, REQUEST_EDIT_SCANNED);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result carrying data replaces the tally, whatever the result code; without data the
        // tally is kept.
        if (requestCode == REQUEST_EDIT_SCANNED)
            if (data != null) {
                initScannedGoods(data, PARAM_SCANNED_GOODS);
                updateCounter();
            }
    }

    @Override
    public void onBackPressed() {
        // Every exit through back or the complete button returns RESULT_OK with the tally, even an
        // empty one.
        Intent data = new Intent();
        data.putExtra(PARAM_SCANNED_GOODS, scannedGoodsConverter.convertListToString(scannedGoods.values()));
        setResult(RESULT_OK, data);
        // The result is set before super.onBackPressed finishes the activity, so the caller
        // receives it.
        super.onBackPressed();
    }

    private void initGoodBarCodes() {
        goodBarCodes = new HashMap<>();

        List<GoodGroup> goodGroups = Cache.getInstance().getCache(GoodGroup.class);
        if (goodGroups != null)
            for (GoodGroup goodGroup : goodGroups)
                for (Good good : goodGroup.getGoods()) {
                    goodBarCodes.put(good.getEAN(), good);
                }
    }

    private Good getGoodByBarCode(String barCode) {
        return goodBarCodes.get(barCode);
    }

    /**
     * Rebuilt by initAutofocus before each camera start and handed to CameraPreview.
     */
    Camera.AutoFocusCallback autoFocusCB;

    /**
     * Synchronized on the activity, the same lock that releaseCamera and the preview thread hold.
     * Unknown barcodes are ignored and leave scanning on. For a known barcode, the first scan
     * creates an entry with the good's id, the scan time and the barcode, and every scan then adds
     * one to its count. For example, scanning one EAN twice, with a button press in between,
     * leaves a single entry whose count has grown by 2.
     */
    public synchronized void performQRResult(String result) {
        Log.i("scan", result);
        if (enableScan) {
            Good good = getGoodByBarCode(result);
            if (good != null) {
                // Scanning stops on every counted hit, so a barcode held in view is not counted
                // again on the next frame.
                enableScan = false;
                if (!scannedGoods.containsKey(result)) {
                    ScannedGood scannedGood = new ScannedGood();
                    scannedGood.setId(good.getId());
                    scannedGood.setLastScanDate(System.currentTimeMillis());
                    scannedGood.setBarcode(result);
                    scannedGoods.put(result, scannedGood);
                }
                ScannedGood scannedGood = scannedGoods.get(result);
                scannedGood.setCount(scannedGood.getCount() + 1);

                beeper.start();

                updateCounter();
            }
        }
    }

    /**
     * Sums the counts over all entries, so the label shows total scans rather than distinct goods.
     * A non-empty tally is underlined and coloured to show it can be tapped.
     */
    private void updateCounter() {
        int count = 0;
        for (String barcode : scannedGoods.keySet()) {
            ScannedGood scannedGood = scannedGoods.get(barcode);
            count += scannedGood.getCount();
        }
        String counter = CounterUtil.formatRemainderScannedShort(this, count);
        if (!scannedGoods.isEmpty()) {
            scannerCounterTextView.setText(Html.fromHtml("<u>" + counter + "</u>"));
            scannerCounterTextView.setTextColor(getResources().getColor(R.color.text_color_task_header_counter));
        } else {
            scannerCounterTextView.setText(counter);
            scannerCounterTextView.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    /**
     * Фоновое определение штрих - кода
     */
    Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
        // Runs for each preview frame; frames are skipped while previewing is false.
        public void onPreviewFrame(byte[] data, Camera camera) {
            if (previewing) {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size size = parameters.getPreviewSize();

                // The raw frame buffer is handed to ZBar as a Y800 greyscale image of the preview
                // size.
                Image barcode = new Image(size.width, size.height, "Y800");
                // Only the first half of the frame width, in sensor coordinates, is searched for a
                // code.
                barcode.setCrop(0, 0, size.width / 2, size.height);
                barcode.setData(data);

                int result = scanner.scanImage(barcode);

                // At most one symbol is used per frame, because the loop breaks after the first.
                if (result != 0) {
                    SymbolSet syms = scanner.getResults();
                    if (!syms.isEmpty()) {
                        for (Symbol sym : syms) {
                            performQRResult(sym.getData());
                            break;
                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is reopened on each resume because onPause released it.
        startCamera();
        startedActivity = false;
    }

    private void startCamera() {
        // The autofocus callback is rebuilt first, so CameraPreview receives the current handler
        // and callback.
        initAutofocus();
        // Create an instance of Camera
        mCamera = getCameraInstance();

        if (mCamera != null) {
            // Для ориентации по умолчанию
            mCamera.setDisplayOrientation(90);

            // Сканер: плотность сканирования по X (256) и Y (257)
            scanner = new ImageScanner();
            scanner.setConfig(0, 256, 3);
            scanner.setConfig(0, 257, 3);

            // The container is emptied before the new preview is added, so repeated resumes never
            // stack previews.
            mPreview = new CameraPreview(this, mCamera, previewCb, autoFocusCB);
            FrameLayout preview = (FrameLayout) findViewById(R.id.cameraPreview);
            preview.removeAllViews();
            preview.addView(mPreview);

            // The preview is started off the UI thread, so onResume does not wait on the camera.
            // It holds the same lock as releaseCamera and skips a camera already released.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    synchronized (ScannerActivity.this) {
                        if (mCamera != null) {
                            mCamera.setPreviewCallback(previewCb);
                            mCamera.startPreview();
                            previewing = true;
                        }
                    }
                }
            }).start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The release runs before onPause returns, so a quick onResume opens the camera only
        // after it is free; see releaseCamera for its order.
        releaseCamera(); // Освобождаем ресурсы при выходе
    }

    /**
     * Tries cameras in index order and returns the first that opens; returns null when none opens
     * or the device reports none.
     */
    public static Camera getCameraInstance() {
        // Пробуем получить объект камеры
        Camera c = null;
        for (int camNo = 0; camNo < Camera.getNumberOfCameras(); camNo++) {

            try {
                c = Camera.open(camNo);
                if (c != null) return c;
            } catch (Exception e) {
                // Если неудача, пробуем следующую камеру
            }
        }

        return c;
    }

    /**
     * Order matters: previewing is cleared and the frame callback detached before release, so the
     * callback and the autofocus loop stop using the camera. mCamera is then nulled, so a late
     * preview thread skips it.
     */
    private synchronized void releaseCamera() {
        if (mCamera != null) {
            previewing = false;
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
    }

    private void initAutofocus() {
        autoFocusHandler = new Handler();
        // Each focus completion schedules the next attempt one second later, forming a loop that
        // continues while previewing stays true.
        autoFocusCB = new Camera.AutoFocusCallback() {
            public void onAutoFocus(boolean success, Camera camera) {
                autoFocusHandler.postDelayed(doAutoFocus, 1000);
            }
        };
    }

    // Метод авто фокусировки
    private Runnable doAutoFocus = new Runnable() {
        public void run() {
            try {
                // An exception from autoFocus is logged and ends the loop, since no new callback
                // is then scheduled.
                if (previewing) mCamera.autoFocus(autoFocusCB);
            } catch (Exception e) {
                Log.e("QRScaner", "Failed autofocus");
            }
        }
    };
}
