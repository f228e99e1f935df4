package by.soldalio.ideal.util.gps;

import android.location.Location;

/**
 * Listener that is used to listen for location changes.
 * 
 */
public interface OnGPSListener {
	void onChangeGPS(Location location);
}
