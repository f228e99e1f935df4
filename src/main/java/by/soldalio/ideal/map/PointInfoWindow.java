/*
 * Popup for a map point that, when opened, fills the fragment_popup_address layout with the
 * organisation name and address of the tapped item's Stage shop; closing needs no cleanup.
 */
package by.soldalio.ideal.map;

import android.widget.TextView;

import by.soldalio.ideal.R;

import org.osmdroid.views.MapView;

public class PointInfoWindow extends InfoWindow<StateOverlayItem> {
    public PointInfoWindow(MapView mapView) {
        super(R.layout.fragment_popup_address, mapView);
    }

    @Override
    public void onOpen(StateOverlayItem item) {
        ((TextView) mView.findViewById(R.id.pointNameTextView))
                .setText(item.getModel()
                        .getShop()
                        .getOrgName());
        ((TextView) mView.findViewById(R.id.pointAddressTextView))
                .setText(item.getModel()
                        .getShop()
                        .getAddress());
    }

    @Override
    public void onClose() {

    }
}
