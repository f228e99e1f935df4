/*
 * Collects a new point's name, address and optional details, places a marker on an osmdroid map
 * and sends the entry through NewPointTask. Typing five or more characters in the address field
 * geocodes it in the background and moves the marker there. The find-location button does the
 * reverse: it turns the device position into an address and writes it into the field, and
 * ignoreTextChange keeps that write from being geocoded again. GPS updates from the shared
 * Geolocator land in userLocation. The listener registered in initViews is removed in onDestroy.
 */
package by.soldalio.ideal.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.net.NewPointEntry;
import by.soldalio.ideal.task.NewPointTask;
import by.soldalio.ideal.util.DialogUtil;
import by.soldalio.ideal.util.gps.Geolocator;
import by.soldalio.ideal.util.gps.OnGPSListener;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * The activity is the text watcher of both the name and address fields, so afterTextChanged tells
 * them apart by comparing the Editable.
 */
public class AddPointActivity extends AppCompatActivity implements TextWatcher{

    public static final String TAG = "AddPointDebug";

    /**
     * Only name and address are required; the other fields are sent only when they are not blank
     * after trimming.
     */
    private EditText name, address, rezhim, contact, phone, comment;
    private Spinner priceLevels;
    private Button save, cancel;
    private ScrollView scroll;
    private TextView mapFade;

    private MapView map;
    private ResourceProxy resourceProxy;
    private ItemizedIconOverlay<OverlayItem> currentLocationOverlay;

    private Geolocator geolocator;
    private OnGPSListener onGPSListener;

    /**
     * Last location delivered by the GPS listener. It stays null until the first update arrives
     * and is sent as the entry's lat/lng.
     */
    private Location userLocation;
    /**
     * Point under the map marker, set by every setPoint call and sent as userLat/userLng.
     * initViews sets it before any input can reach submit.
     */
    private Location pointLocation;
    /**
     * The GPS listener checks this to decide whether a new location should resubmit; submit resets
     * it to null.
     */
    private NewPointEntry completedEntry;

    private Handler cancelFindLocationDialogHandler;
    private Runnable cancelFindLocationDialogRunnable;
    /**
     * Counts findLocation calls and is reset to zero when the user cancels the wait dialog.
     */
    private int tryFindLocationCounter;

    /**
     * True only while the reverse geocoder writes into the address field, so that write does not
     * start a forward geocode that would move the marker again.
     */
    private boolean ignoreTextChange = false;

    /**
     * Loaded on the first setPoint call and reused for every later marker.
     */
    private Drawable markerDrawable;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_point);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        initViews();
    }


    private void initViews() {

        Log.i(TAG, "initViews();");
        save = (Button) findViewById(R.id.addPointSave);
        cancel = (Button) findViewById(R.id.addPointCancel);
        name = (EditText) findViewById(R.id.addpointName);
        address = (EditText) findViewById(R.id.addPointAddress);
        rezhim = (EditText) findViewById(R.id.addPointRezhim);
        contact = (EditText) findViewById(R.id.addPointContact);
        phone = (EditText) findViewById(R.id.addPointPhone);
        comment = (EditText) findViewById(R.id.addPointComment);
        priceLevels = (Spinner) findViewById(R.id.addPointLevels);

        scroll = (ScrollView) findViewById(R.id.addPointScroll);
        mapFade = (TextView) findViewById(R.id.addPointFade);

        map = (MapView) findViewById(R.id.addPointMap);
        map.setMinZoomLevel(5);
        map.setBuiltInZoomControls(false);
        map.setMultiTouchControls(true);
        resourceProxy = new DefaultResourceProxyImpl(getApplicationContext());

        name.addTextChangedListener(this);
        address.addTextChangedListener(this);


        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Starts disabled; afterTextChanged enables it once name, address and a point are all
        // present.
        save.setEnabled(false);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });


        // Geolocator is a shared instance, so the listener below stays registered after this
        // screen closes unless onDestroy removes it.
        geolocator = Geolocator.getInstance();
        cancelFindLocationDialogHandler = new Handler();
        // Each update stores userLocation. When completedEntry is set, the listener also cancels
        // the pending wait timeout, closes the progress dialog and submits again with the new
        // position.
        onGPSListener = new OnGPSListener() {
            @Override
            public void onChangeGPS(Location location) {
                Log.i(TAG, "onChangeGps(); location " + location);
                userLocation = location;

                if (completedEntry != null) {
                    if (cancelFindLocationDialogRunnable != null) {
                        cancelFindLocationDialogHandler.removeCallbacks(cancelFindLocationDialogRunnable);
                    }

                    DialogUtil.cancelProgressDialog();
                    submit();
                }
            }
        };

        geolocator.addOnGPSListener(onGPSListener);

        findViewById(R.id.addPointFindLocation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final Location loc = geolocator.getLocation();

                Log.i(TAG, "addPointFindLocation(); userLocation " + (userLocation == null ? "null" : userLocation) + ", getLocation() " + (loc == null ? "null" : loc));
                // Both the listener's last location and the geolocator's current one are tried.
                // The error shows only when both are null; otherwise the reverse geocoder fills in
                // the address.
                if (userLocation == null && loc == null) {
                    DialogUtil.showInfoDialog(AddPointActivity.this, R.string.add_point_geolocation_error);
                } else {
                    new AsyncReverseGeocoder(userLocation != null ? userLocation : geolocator.getLocation()).execute();
                }
            }
        });




        // Places an initial marker without scrolling, so pointLocation is set before any text is
        // typed and save can become enabled.
        setPoint(Geolocator.getClearLocation(), "", false);
    }


    /**
     * Shows a wait dialog and arms a five-second timeout. Either the user cancelling or the
     * timeout firing closes the wait and offers the fail dialog.
     */
    private void findLocation() {
        tryFindLocationCounter++;

        DialogUtil.showProgressDialog(this, 0, R.string.task_datil_dialog_wait_location, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The runnable is removed first so the timeout cannot open a second fail dialog
                // after this one.
                cancelFindLocationDialogHandler.removeCallbacks(cancelFindLocationDialogRunnable);
                showFailLocationDialog();
                tryFindLocationCounter = 0;
            }
        });

        cancelFindLocationDialogRunnable = new Runnable() {
            @Override
            public void run() {
                // Any exception thrown while closing or reopening the dialogs is caught and
                // dropped inside the handler callback.
                try {
                    DialogUtil.cancelProgressDialog();
                    showFailLocationDialog();
                } catch (Exception e) {
                }
            }
        };

        // If nothing removes this runnable first, the wait ends after 5000 ms.
        cancelFindLocationDialogHandler.postDelayed(cancelFindLocationDialogRunnable, 5000);
    }

    /**
     * Offers two retries. The first button just waits again; the third calls geolocator.boost()
     * before waiting again. The middle listener and label are null.
     */
    private void showFailLocationDialog() {

        DialogUtil.showCustomQuestionDialog(AddPointActivity.this, getString(R.string.dialog_fail_header),
                getString(R.string.task_datil_dialog_location_fail),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.cancelCustomQuestionDialog();
                        findLocation();

                    }
                }, null,

                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DialogUtil.cancelCustomQuestionDialog();
                        geolocator.boost();
                        findLocation();
                    }
                },

                getString(R.string.task_datil_dialog_location_try_again), null, getString(R.string.task_datil_dialog_location_try_again_bs));
    }

    /**
     * Opens the system location-source settings when the user accepts the dialog.
     */
    private void showLocationSrttingsDialog() {
        DialogUtil.showQuestionDialog(this, R.string.gps_dialog_title, R.string.gps_dialog_text,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivity(intent);
                    }


                });
    }


    /**
     * Builds the entry from the form and sends it through NewPointTask behind a progress dialog
     * that cannot be cancelled. Success shows a message whose button returns RESULT_OK; failure
     * shows the exception's message and leaves the form open for another try.
     */
    private void submit() {

        NewPointEntry entry = new NewPointEntry();
        entry.setName(name.getText().toString().trim());
        entry.setAddress(address.getText().toString().trim());

        // Without a fix, the device position is sent as 0,0. userLocation stays without a fix, so
        // a later search for the location does not take that placeholder.
        Location sentLocation = userLocation;
        if (sentLocation == null) {
            sentLocation = new Location("gps");
            sentLocation.setLatitude(0);
            sentLocation.setLongitude(0);
        }


        // Cleared so the GPS listener does not resubmit this entry when the next location arrives.
        completedEntry = null;

        // The device position goes into lat/lng and the marker point into userLat/userLng.
        entry.setLat(sentLocation.getLatitude());
        entry.setLng(sentLocation.getLongitude());



        entry.setUserLat(pointLocation.getLatitude());
        entry.setUserLng(pointLocation.getLongitude());

        // An all-space value trims to empty and is left unset.
        if (rezhim.getText().toString().trim().length() > 0) entry.setRezhim(rezhim.getText().toString().trim());
        if (contact.getText().toString().trim().length() > 0) entry.setFio(contact.getText().toString().trim());
        if (phone.getText().toString().trim().length() > 0) entry.setPhone(phone.getText().toString().trim());
        if (comment.getText().toString().trim().length() > 0) entry.setComment(comment.getText().toString().trim());
        // Spinner position 0 means no level. Any other position is sent as its index, e.g. the
        // third item is sent as "2".
        if (priceLevels.getSelectedItemPosition() != 0) entry.setPriceLevel(String.valueOf(priceLevels.getSelectedItemPosition()));

        DialogUtil.showNotCancelableProgressDialog(this, R.string.title_activity_add_point, R.string.dialog_wait);
        // On success, the info dialog's button sets RESULT_OK and closes the screen; on error, the
        // screen stays open.
        new NewPointTask(this, new NewPointTask.OnCallbackHandler() {
            @Override
            public void onFinish() {
                DialogUtil.cancelProgressDialog();

                DialogUtil.showInfoDialog(AddPointActivity.this, R.string.add_point_success, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                DialogUtil.cancelProgressDialog();
                DialogUtil.showInfoDialog(AddPointActivity.this, e.getMessage());
            }
        }).executeAsyncTask(entry);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the shared Geolocator from calling this listener, and through it
        // submit, after the activity is gone.
        geolocator.removeOnGPSListener(onGPSListener);
        // The pending timeout is removed too, so it cannot show a dialog for a destroyed screen.
        if (cancelFindLocationDialogRunnable != null) {
            cancelFindLocationDialogHandler.removeCallbacks(cancelFindLocationDialogRunnable);
        }
    }

    /**
     * Moves the single marker to l, centres the map on it at zoom 15 and stores l as
     * pointLocation. With search true it also hides mapFade and scrolls the form to the address
     * field.
     */
    private void setPoint(final Location l, final String title, boolean search) {
        this.pointLocation = l;

        if (markerDrawable == null) {
            markerDrawable = getResources().getDrawable(R.drawable.ic_map_point_active_small);
        }

        // The previous overlay is removed first, so this screen keeps one marker on the map.
        if (currentLocationOverlay != null) map.getOverlays().remove(currentLocationOverlay);

        final GeoPoint point = new GeoPoint(l.getLatitude(), l.getLongitude());

        map.getController().setCenter(point);
        map.getController().setZoom(15);

        OverlayItem marker = new OverlayItem(title, null, point);
        marker.setMarker(markerDrawable);

        List<OverlayItem> items = new ArrayList<>();
        items.add(marker);

        // Both gesture callbacks return true, which consumes taps and long presses on the marker
        // without doing anything else.
        currentLocationOverlay = new ItemizedIconOverlay<OverlayItem>(items, markerDrawable, new ItemizedIconOverlay.OnItemGestureListener<OverlayItem>() {
            @Override
            public boolean onItemSingleTapUp(int index, OverlayItem item) {
                return true;
            }

            @Override
            public boolean onItemLongPress(int index, OverlayItem item) {
                return true;
            }
        }, resourceProxy);

        map.getOverlays().add(currentLocationOverlay);

        if (search) {

            mapFade.setVisibility(View.GONE);

            // The scroll is posted to the main thread's queue, so it runs after this call returns
            // rather than in the middle of the overlay and visibility changes.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    scroll.smoothScrollTo(0, address.getTop());
                }
            });
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            setResult(RESULT_CANCELED);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Runs on every edit of either field. For example, name "Cafe" with address "  " keeps
        // save disabled because the address trims to empty.
        save.setEnabled(name.getText().toString().trim().length() > 0 && address.getText().toString().trim().length() > 0 && pointLocation != null);

        if (!ignoreTextChange && s == address.getText()) {
            // The untrimmed text is used, so leading and trailing spaces count toward the length
            // checked below and are passed to the geocoder.
            final String addr = address.getText().toString();

            // Only addresses of 5 or more characters are geocoded, e.g. "Main" (4) is not. Each
            // qualifying keystroke in the address field starts a new task.
            if (!addr.isEmpty() && addr.length() >= 5) {
                    try {
                        // If the task cannot be started, the error is printed and logged to
                        // Crashlytics, and the edit continues without a lookup.
                        new AsyncGeocoder(addr).execute();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                    }
            }
        }
    }


    /**
     * Geocodes typed text in the background; a null result leaves the marker where it was.
     */
    public class AsyncGeocoder extends AsyncTask<Void, Void, Location> {

        private String address;

        public AsyncGeocoder(String address) {
            this.address = address;
        }

        @Override
        protected Location doInBackground(Void... params) {
            return geolocator.geocode(address);
        }

        @Override
        protected void onPostExecute(Location location) {
            // The typed address becomes the marker title, and search mode scrolls the form back to
            // the address field.
            if (location != null) setPoint(location, address, true);
        }
    }

    /**
     * Turns a position into an address string off the main thread, then moves the marker to that
     * position.
     */
    public class AsyncReverseGeocoder extends AsyncTask<Void, Void, String> {

        private Location location;

        public AsyncReverseGeocoder(Location location) {
            this.location = location;
        }

        @Override
        protected String doInBackground(Void... params) {
            return geolocator.geocode(location);
        }

        @Override
        protected void onPostExecute(final String s) {

            // A null address shows the same error as having no location at all.
            if (s == null) DialogUtil.showInfoDialog(AddPointActivity.this, R.string.add_point_geolocation_error);
            else  {
                setPoint(location, s, true);

                // The flag is raised only around setText, so the resulting afterTextChanged skips
                // geocoding but still re-checks the save button.
                ignoreTextChange = true;
                address.setText(s);
                ignoreTextChange = false;
            }
        }
    }
}
