/*
 * Keeps one bubble view per window: it is inflated once in the constructor and attached to or
 * detached from the map on each open and close. Subclasses fill the view for the item in onOpen
 * and undo that in onClose. The item stored by the last open is what a tap reports to the
 * listener.
 */
package by.soldalio.ideal.map;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.osmdroid.api.IGeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.OverlayItem;

/**
 * Bubble shown over a map item, its bottom centre at the item's point. A tap on the bubble is
 * passed to the OnInfoClickListener with the item it shows.
 */
public abstract class InfoWindow<T extends OverlayItem> {

    protected View mView;
    protected MapView mMapView;
    private boolean mIsVisible = false;
    private T mItem;
    private OnInfoClickListener onInfoClickListener;

    public InfoWindow(int layoutResId, MapView mapView) {
        mMapView = mapView;
        // Passing the map as parent with attach false gives the inflated view the map's layout
        // parameters without adding it; open adds it later.
        mView = LayoutInflater.from(mapView.getContext()).inflate(layoutResId, mapView, false);
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, taps on the bubble are ignored.
                if (onInfoClickListener != null) {
                    onInfoClickListener.onClick(mItem);
                }
            }
        });
    }

    public void setOnInfoClickListener(OnInfoClickListener onInfoClickListener) {
        this.onInfoClickListener = onInfoClickListener;
    }

    public void open(T item, IGeoPoint position, int offsetX, int offsetY) {
        // Closing first means the view never has a parent when addView runs below, since Android
        // rejects adding a view that already has one; reopening for another item therefore swaps
        // the bubble.
        close();
        mItem = item;
        // onOpen runs before addView, so the subclass fills the view before the map lays it out.
        onOpen(item);
        // BOTTOM_CENTER places the bubble's bottom centre on position, then offsetX and offsetY
        // move it from there.
        mMapView.addView(mView, new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                position, MapView.LayoutParams.BOTTOM_CENTER, offsetX, offsetY));
        mIsVisible = true;
    }

    public void close() {
        // The flag makes close idempotent: removeView and onClose run once per open, and calling
        // close when nothing is shown does nothing.
        if (mIsVisible) {
            mIsVisible = false;
            mMapView.removeView(mView);
            onClose();
        }
    }

    public abstract void onOpen(T item);

    public abstract void onClose();

    public interface OnInfoClickListener {
        void onClick(OverlayItem item);
    }
}
