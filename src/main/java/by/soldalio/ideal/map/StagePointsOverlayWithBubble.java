/*
 * Adds a PointInfoWindow bubble to the numbered-marker overlay: a tap opens the bubble above the
 * tapped item and then runs the parent's listener handling, while the info click listener set here
 * is passed on to the bubble.
 */
package by.soldalio.ideal.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.osmdroid.ResourceProxy;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

public class StagePointsOverlayWithBubble extends StagePointsOverlay {

    protected MapView mapView;
    protected PointInfoWindow mBubble;
    protected OverlayItem mItemWithBubble;
    protected InfoWindow.OnInfoClickListener onInfoClickListener;

    public StagePointsOverlayWithBubble(Context context, Drawable activeMarker, Drawable inactiveMarker, Drawable lateMarker, ResourceProxy pResourceProxy, MapView mapView) {
        super(context, activeMarker, inactiveMarker, lateMarker, pResourceProxy);
        mBubble = new PointInfoWindow(mapView);
        this.mapView = mapView;
    }

    public InfoWindow.OnInfoClickListener getOnInfoClickListener() {
        return onInfoClickListener;
    }

    public void setOnInfoClickListener(InfoWindow.OnInfoClickListener onInfoClickListener) {
        this.onInfoClickListener = onInfoClickListener;
        // The bubble keeps its own reference, so later changes have to go through this setter to
        // reach it.
        mBubble.setOnInfoClickListener(onInfoClickListener);
    }

    public void showBubbleOnItem(int index, MapView mapView) {
        final StateOverlayItem item = getItem(index);
        // Lifts the bubble by three quarters of the focused marker's height, e.g. a 48-pixel
        // marker gives -36; -20 is used when there is no focused marker.
        int offsetY = -20;
        final Drawable marker = item.getMarker(StateOverlayItem.ITEM_STATE_FOCUSED_MASK);
        if (marker != null) {
            offsetY = -marker.getIntrinsicHeight() * 3 / 4;
        }
        mBubble.open(item, item.getPoint(), 0, offsetY);
    }

    @Override
    protected boolean onTap(int index) {
        // Opens the bubble first, then super notifies the click listener and returns true.
        showBubbleOnItem(index, mapView);
        return super.onTap(index);
    }

    public void closeInfoWindow() {
        mBubble.close();
    }
}
