/*
 * Shows the shop location of every task stage as a marker on an osmdroid map and lets the user
 * open a stage's task from its info bubble. redrawMap clears the old overlay, builds a new one
 * with three marker drawables and a fresh duplicate-coordinate set, resets the bounds to sentinels
 * and starts MapFiller. MapFiller loads the tasks, places each located stage in the background,
 * hands each point to the overlay on the UI thread and ends in fillMap, which attaches the overlay
 * and a touch listener. The moved flag, set by any touch, stops the automatic zoom to the points
 * on later redraws.
 */
package by.soldalio.ideal.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import by.soldalio.ideal.R;
import by.soldalio.ideal.activity.TaskActivity;
import by.soldalio.ideal.map.InfoWindow;
import by.soldalio.ideal.map.StagePointsOverlay;
import by.soldalio.ideal.map.StagePointsOverlayWithBubble;
import by.soldalio.ideal.map.StateOverlayItem;
import by.soldalio.ideal.model.Location;
import by.soldalio.ideal.model.dao.Stage;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.service.db.TaskService;
import by.soldalio.ideal.util.DialogUtil;

import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.osmdroid.DefaultResourceProxyImpl;
import org.osmdroid.ResourceProxy;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

public class MapFragment extends Fragment {

    /**
     * Degrees added to both latitude and longitude each time a stage's coordinate is already
     * taken.
     */
    public static final double SHIFT = 0.00008;
    /**
     * Midpoint of the collected bounds, in E6 units, rebuilt by each fillMap.
     */
    private Location pointLocation;

    private MapView mapView;
    private StagePointsOverlayWithBubble routePointsOverlay;
    private BoundingBoxE6 boundingBox;

    /**
     * Bounds of all placed points in E6 units (degrees times one million), widened by MapFiller
     * and read by fillMap and onPostExecute.
     */
    private int minLat;
    private int maxLat;
    private int minLong;
    private int maxLong;

    /**
     * Coordinates already used in the current redraw; it is recreated by each redrawMap so shifts
     * start from scratch.
     */
    private Set<Pair<Double, Double>> coordinates;
    private boolean moved = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mapView = (MapView) view.findViewById(R.id.mapView);
        mapView.setMinZoomLevel(5);
        mapView.setBuiltInZoomControls(false);
        mapView.setMultiTouchControls(true);

        redrawMap(moved);
    }

    public void redrawMap(boolean autoLocation) {
        DialogUtil.showNotCancelableProgressDialog(getActivity(), R.string.filling_map_title, R.string.filling_map_message);
        // The previous overlay and its bubble are removed first, so a redraw never stacks two
        // overlays.
        if (routePointsOverlay != null) {
            routePointsOverlay.closeInfoWindow();
            mapView.getOverlays().remove(routePointsOverlay);
        }

        Drawable activePointMarker = getResources().getDrawable(R.drawable.ic_map_point_active);
        int activeMarkerWidth = activePointMarker.getIntrinsicWidth();
        int activeMarkerHeight = activePointMarker.getIntrinsicHeight();
        activePointMarker.setBounds(0, activeMarkerHeight, activeMarkerWidth, 0);

        Drawable inactivePointMarker = getResources().getDrawable(R.drawable.ic_map_point_inactive);
        int inactiveMarkerWidth = inactivePointMarker.getIntrinsicWidth();
        int inactiveMarkerHeight = inactivePointMarker.getIntrinsicHeight();
        inactivePointMarker.setBounds(0, inactiveMarkerHeight, inactiveMarkerWidth, 0);

        Drawable leavePointMarker = getResources().getDrawable(R.drawable.ic_map_point_late);
        int leaveMarkerWidth = leavePointMarker.getIntrinsicWidth();
        int leaveMarkerHeight = leavePointMarker.getIntrinsicHeight();
        leavePointMarker.setBounds(0, leaveMarkerHeight, leaveMarkerWidth, 0);

        ResourceProxy resourceProxy = new DefaultResourceProxyImpl(getActivity());
        // The three drawables are handed to the overlay, which picks one per stage; opening an
        // item's info bubble and clicking it starts TaskActivity with the stage's task and stage
        // ids.
        routePointsOverlay = new StagePointsOverlayWithBubble(getActivity(), activePointMarker, inactivePointMarker, leavePointMarker, resourceProxy, mapView);
        routePointsOverlay.setOnInfoClickListener(new InfoWindow.OnInfoClickListener() {
            @Override
            public void onClick(OverlayItem item) {
                Intent intent = new Intent(getActivity(), TaskActivity.class);
                Stage model = ((StateOverlayItem) item).getModel();
                intent.putExtra("taskId", model.getTask().getId());
                intent.putExtra("stageId", model.getId());
                MapFragment.this.startActivity(intent);
            }
        });

        // Orders pairs by latitude, then longitude, so two stages with equal coordinates compare
        // as 0 and count as one entry in the set.
        coordinates = new TreeSet<>(new Comparator<Pair<Double, Double>>() {
            @Override
            public int compare(Pair<Double, Double> lhs, Pair<Double, Double> rhs) {
                return lhs.first < rhs.first ? -1 : (lhs.first > rhs.first ? 1 : (
                        lhs.second < rhs.second ? -1 :
                                (lhs.second > rhs.second ? 1 : 0)
                ));
            }
        });

        // Sentinels so the first placed point sets every bound; with no located stage they stay
        // unchanged.
        minLat = Integer.MAX_VALUE;
        maxLat = Integer.MIN_VALUE;
        minLong = Integer.MAX_VALUE;
        maxLong = Integer.MIN_VALUE;
        new MapFiller().execute();
    }


    private void fillMap() {
        // Built from the bounds MapFiller gathered, so this must run after doInBackground.
        boundingBox = new BoundingBoxE6(maxLat, maxLong, minLat, minLong);

        pointLocation = new Location();
        // Each bound is halved before adding, which keeps the sum inside int range, e.g. 53900000
        // and 53950000 give 26950000 + 26975000 = 53925000.
        pointLocation.setLat(minLat / 2 + maxLat / 2);
        pointLocation.setLon(minLong / 2 + maxLong / 2);

        mapView.getOverlays().add(routePointsOverlay);
        routePointsOverlay.setItemClickListener(new StagePointsOverlay.OnItemClickListener() {
            @Override
            public void onClick(StateOverlayItem item) {
                Log.d("touch","view but");
            }
        });
        // Tells a tap from a drag: DOWN starts a tap, any MOVE cancels it and UP can still accept
        // it if short and small.
        mapView.setOnTouchListener(new View.OnTouchListener() {
            private long startTime;
            private float startY;
            private float startX;
            private boolean tap;
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch at all marks the map as moved, which stops onPostExecute from
                // re-centring it on the next redraw.
                moved = true;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        tap = true;
                        startX = event.getRawX();
                        startY = event.getRawY();
                        startTime = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        // A short, nearly stationary touch still counts as a tap
                        if (!tap) {
                            float x = event.getRawX() - startX;
                            float y = event.getRawY() - startY;
                            // Under 200 ms and under 10 px counts as a tap; a 6 by 8 px move gives
                            // a distance of exactly 10 and so is not a tap.
                            tap = (System.currentTimeMillis() -startTime < 200 && Math.sqrt(x * x + y * y) < 10.0);
                        }

                        // Tapping outside the overlay items closes the info window
                        if(tap && !routePointsOverlay.onOverlay(event, mapView)) {
                            routePointsOverlay.closeInfoWindow();
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        tap = false;
                        break;
                }

                // Returning false leaves the event to the map, so panning and pinch zoom keep
                // working.
                return false;
            }
        });
    }

    /**
     * Stages are loaded on the UI thread in onPreExecute and placed in doInBackground; the overlay
     * and the map are changed only on the UI thread, in onProgressUpdate and onPostExecute.
     */
    public class MapFiller extends AsyncTask<Void, Object, Void> {
        /**
         * Empty until onPreExecute loads it; if loading throws, the list stays empty and the map
         * is filled with no points.
         */
        private List<Task> models = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            try {
                TaskService service = new TaskService(getActivity());
                models = service.getAllModels();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }

        @Override
        protected Void doInBackground(Void...voids) {
            for (Task task : models) {
                // A stage whose shop is missing, or whose location is null, is skipped and leaves
                // the bounds unchanged.
                for (final Stage stage : task.getStages()) {
                    Location location;
                    try {
                        location = stage.getShop().getLocation();
                        if (location == null) {
                            continue;
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        Crashlytics.logException(e);
                        continue;
                    }

                    // Shift points sharing the same coordinates so they don't overlap on the map
                    Pair<Double, Double> coord = new Pair<>(location.getLat(), location.getLon());
                    // Steps diagonally until a free spot is found: a third stage at a shared point
                    // first hits the second's shifted spot, then moves one more SHIFT.
                    while (coordinates.contains(coord)) {
                        coord = new Pair<>(coord.first + SHIFT, coord.second + SHIFT);
                    }
                    coordinates.add(coord);
                    // The point goes to the overlay through onProgressUpdate on the UI thread,
                    // with the shifted coordinate rather than the shop's own.
                    publishProgress(stage, coord);

                    // Bounds use the shifted coordinate, so shifted markers stay inside the box
                    // that is zoomed to.
                    GeoPoint geoPoint = new GeoPoint(coord.first, coord.second);
                    if (geoPoint.getLatitudeE6() < minLat) {
                        minLat = geoPoint.getLatitudeE6();
                    }
                    if (geoPoint.getLatitudeE6() > maxLat) {
                        maxLat = geoPoint.getLatitudeE6();
                    }
                    if (geoPoint.getLongitudeE6() < minLong) {
                        minLong = geoPoint.getLongitudeE6();
                    }
                    if (geoPoint.getLongitudeE6() > maxLong) {
                        maxLong = geoPoint.getLongitudeE6();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... items) {
            routePointsOverlay.addItem((Stage) items[0], (Pair<Double, Double>) items[1]);
        }

        @Override
        protected void onPostExecute(Void v) {
            // refresh runs before fillMap attaches the overlay, so the overlay holds every item
            // when it first draws.
            routePointsOverlay.refresh();
            fillMap();
            mapView.invalidate();
            DialogUtil.cancelNotCancelableProgressDialog();
            if(!moved) {
                // Zooms and centres at once, then re-centres and fits the box after 500 ms; the
                // fit only runs when the user has not touched the map since the fragment began.
                mapView.getController().setZoom(15);
                mapView.getController().setCenter(boundingBox.getCenter());
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mapView.getController().setCenter(boundingBox.getCenter());
                        mapView.zoomToBoundingBox(boundingBox);
                    }
                }, 500);
            }
        }
    }
}
