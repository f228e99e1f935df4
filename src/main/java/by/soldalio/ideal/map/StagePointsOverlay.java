/*
 * Map overlay that draws one numbered marker per Stage. Items live in overlayItemList, and the
 * base ItemizedOverlay reads them through size and createItem once populate runs, at which point
 * each gets a copy of the marker for its state with the stage's order number drawn on it. Taps go
 * to an optional OnItemClickListener, and onOverlay lets callers test whether a touch lands on any
 * marker. The three marker drawables must be BitmapDrawables because their bitmaps are read
 * directly.
 */
package by.soldalio.ideal.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Pair;
import android.view.MotionEvent;

import by.soldalio.ideal.model.dao.Stage;

import java.util.ArrayList;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IMapView;
import org.osmdroid.views.MapView;
import org.osmdroid.views.Projection;
import org.osmdroid.views.overlay.ItemizedOverlay;
import org.osmdroid.views.overlay.OverlayItem;

public class StagePointsOverlay extends ItemizedOverlay<StateOverlayItem> {

    private Drawable activeMarker;
    private Drawable inactiveMarker;
    private Drawable lateMarker;
    private ArrayList<StateOverlayItem> overlayItemList = new ArrayList<StateOverlayItem>();
    private Context context;
    private OnItemClickListener itemClickListener;
    /**
     * Computed once in the constructor from the active marker's width and reused for every marker.
     */
    private int textSize;

    public StagePointsOverlay(Context context, Drawable activeMarker, Drawable inactiveMarker, Drawable lateMarker, ResourceProxy pResourceProxy) {
        super(activeMarker, pResourceProxy);
        this.activeMarker = activeMarker;
        this.inactiveMarker = inactiveMarker;
        this.lateMarker = lateMarker;
        this.context = context;
        initTextSize();
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private void initTextSize() {
        // Steps down from 49 until the two-character sample fits in three quarters of the marker
        // width, e.g. a 40-pixel marker gives maxWidth 30; the pre-decrement means 50 itself is
        // never tried.
        int maxWidth = (int) ((((BitmapDrawable) activeMarker).getBitmap().getWidth()) * 0.75);
        textSize = 50;
        Paint paintText = new Paint();
        do {
            paintText.setTextSize(--textSize);
        } while (paintText.measureText("OO") > maxWidth);
    }

    public void addItem(Stage stage) {
        addItem(stage, stage.getShop().getOrgName(), stage.getShop().getAddress());
    }

    /**
     * Unlike the three-argument overload this does not populate, so callers can add several items
     * and then call refresh once.
     */
    public void addItem(Stage stage, Pair<Double, Double> location) {
        StateOverlayItem newItem = new StateOverlayItem(stage.getShop().getOrgName(), stage.getShop().getAddress(), stage, location);
        overlayItemList.add(newItem);
    }

    public void refresh() {
        populate();
    }

    /**
     * Populates after every add, so the base overlay rebuilds all items, and their markers, each
     * time.
     */
    public void addItem(Stage stage, String title, String snippet) {
        StateOverlayItem newItem = new StateOverlayItem(title, snippet, stage);
        overlayItemList.add(newItem);
        populate();
    }

    /**
     * Does not populate; refresh is needed afterwards for the base overlay to drop the old items.
     */
    public void clear() {
        overlayItemList.clear();
    }

    @Override
    protected StateOverlayItem createItem(int i) {
        StateOverlayItem item = overlayItemList.get(i);
        Bitmap srcBitmap;
        // Source bitmap follows the item's state; the marker is rebuilt on each createItem call,
        // so a state change shows after the next populate.
        switch (item.getState()) {
            case ACTIVE:
                srcBitmap = ((BitmapDrawable) activeMarker).getBitmap();
                break;
            case INACTIVE:
                srcBitmap = ((BitmapDrawable) inactiveMarker).getBitmap();
                break;
            case LATE:
                srcBitmap = ((BitmapDrawable) lateMarker).getBitmap();
                break;
            default:
                srcBitmap = ((BitmapDrawable) activeMarker).getBitmap();
                break;
        }
        item.setMarker(new BitmapDrawable(context.getResources(), createItemMarker(srcBitmap, item.getModel().getOrder())));
        return item;
    }

    private Bitmap createItemMarker(Bitmap src, int order) {
        // Draws onto a new bitmap of the same size and config so the shared source marker is left
        // untouched.
        Bitmap newBitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(), src.getConfig());
        Canvas canvas = new Canvas(newBitmap);
        canvas.drawBitmap(src, 0, 0, null);
        Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintText.setColor(Color.BLACK);
        paintText.setTextSize(textSize);
        paintText.setStyle(Paint.Style.FILL);
        String itemText = Integer.toString(order);
        Rect textBounds = new Rect();
        paintText.getTextBounds(itemText, 0, itemText.length(), textBounds);
        float textWidth = (int) (paintText.measureText(itemText));
        // Horizontal centring: a 40-pixel marker with text 14 pixels wide gives x = 13. The
        // baseline uses the marker width plus the text bound height, e.g. (40 + 10) / 2 = 25.
        float x = (src.getWidth() - textWidth) / 2;
        float y = (src.getWidth() + (textBounds.bottom - textBounds.top)) / 2;
        canvas.drawText(itemText, x, y, paintText);
        return newBitmap;
    }

    @Override
    public int size() {
        return overlayItemList.size();
    }

    @Override
    protected boolean onTap(int i) {
        // Returns true whether or not a listener is set, so the tap is consumed in both cases.
        if (itemClickListener != null) {
            itemClickListener.onClick(overlayItemList.get(i));
            Log.d("test", "" + i);
        }
        return true;
    }

    @Override
    public boolean onSnapToItem(int x, int y, Point snapPoint, IMapView mapView) {
        Log.i("ITEM", "click");
        // Returning false means the map never snaps to an item.
        return false;
    }

    /**
     * Returns true at the first marker whose bounds contain the touch, and false when none does or
     * the overlay is empty.
     */
    public boolean onOverlay(MotionEvent event, MapView mapView) {
        final Projection pj = mapView.getProjection();
        final Rect screenRect = pj.getIntrinsicScreenRect();
        final int size = this.size() - 1;

        boolean hit = false;
        for (int i = 0; i <= size; i++) {
            final StateOverlayItem item = this.getItem(i);
            Point mCurScreenCoords = new Point();
            pj.toPixels(item.getPoint(), mCurScreenCoords);

            int state = 0;
            // Uses the focused marker variant when focus drawing is on and this item holds focus,
            // so the test matches what is drawn.
            if (mDrawFocusedItem && (getFocus() == item)) {
                state = OverlayItem.ITEM_STATE_FOCUSED_MASK;
            }
            final Drawable marker = (item.getMarker(state) == null) ? this.getDefaultMarker(state) : item.getMarker(state);
            boundToHotspot(marker, item.getMarkerHotspot());
            // Moves the touch into coordinates relative to the item's hotspot-bounded marker: an
            // item at pixel (100, 200), screen rect origin (0, 0) and touch (105, 190) give (5,
            // -10).
            if (hitTest(item, marker, -mCurScreenCoords.x + screenRect.left + (int) event.getX(), -mCurScreenCoords.y + screenRect.top + (int) event.getY())) {
                hit = true;
                break;
            }
        }
        return hit;
    }

    public interface OnItemClickListener {
        public void onClick(StateOverlayItem item);
    }
}
