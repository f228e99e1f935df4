/*
 * A single shared LocationListener collects fixes from the GPS and network providers, keeps the
 * recent ones and picks a best fix on request; it also geocodes in both directions. init must run
 * with a Context before getInstance returns anything but null, and the constructor immediately
 * starts fast updates through boost. Each incoming fix is filtered by accuracy into fineLocations
 * or coarseLocations, entries older than BECAME_ZOMBIE_IN are pruned, and every registered
 * OnGPSListener receives the raw fix. After more than five accepted GPS fixes, coolDown moves both
 * providers to REGULAR_INTERVAL, and an empty fine list or the GPS provider being enabled boosts
 * again. Geocoding tries the platform Geocoder first, then falls back to an HTTP request whose
 * JSON is parsed with org.json.
 */
package by.soldalio.ideal.util.gps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * Collector of information on geolocation.
 * 
 */
public class Geolocator implements LocationListener {
	/**
	 * Set once by init; remains null until then.
	 */
	private static Geolocator INSTANCE;
	/**
	 * Update interval in milliseconds while boosting (30 s); REGULAR_INTERVAL is the cooled-down
	 * interval (5 min).
	 */
	public static final int FORCED_INTERVAL = 30000;
	public static final int REGULAR_INTERVAL = 300000;
	/**
	 * Age in milliseconds (10 min) after which isSuspicious flags a fix; BECAME_ZOMBIE_IN (30 min)
	 * is the age at which killZombies removes one.
	 */
	public static final int BECAME_SUSPICIOUS_IN = 600000;
	public static final int BECAME_ZOMBIE_IN = 1800000;
	public static final String TAG = "Geolocator";
	public static final String GOOGLE_GEOCODER_KEY = "YOUR_GOOGLE_API_KEY";
	/**
	 * %s receives the UTF-8 URL-encoded address; the reverse URL below receives "lat,lng" instead.
	 */
	public static final String GOOGLE_GEOCODER_URL = "http://maps.google.com/maps/api/geocode/json?address=%s&sensor=false&language=ru&"
			+ GOOGLE_GEOCODER_KEY;
	public static final String GOOGLE_REVERSE_GEOCODER_URL = "http://maps.google.com/maps/api/geocode/json?latlng=%s&sensor=false&language=ru&"
			+ GOOGLE_GEOCODER_KEY;

	private List<OnGPSListener> listenersGPS;
	/** Location manager instance. */
	private LocationManager locationManager;
	/** Counter for booster */
	private int boostCounter = -1;
	private Context context;
	/** List for locations gathered by GPS provider. */
	private List<Location> fineLocations;
	/** List for locations gathered by Network provider. */
	private List<Location> coarseLocations;

	/**
	 * Orders fixes newest first by negating the ascending comparison of their timestamps.
	 */
	private Comparator<Location> timeComparator = new Comparator<Location>() {
		@Override
		public int compare(Location location1, Location location2) {
			Long l1 = location1.getTime();
			Long l2 = location2.getTime();
			return -l1.compareTo(l2);
		}

	};

	/**
	 * Orders by accuracy radius ascending, so the most precise fix comes first.
	 */
	private Comparator<Location> accuracyComparator = new Comparator<Location>() {
		@Override
		public int compare(Location location1, Location location2) {
			Float f1 = location1.getAccuracy();
			Float f2 = location2.getAccuracy();
			return f1.compareTo(f2);
		}
	};

	/**
	 * Stores the application context, so the long-lived instance holds no reference to the passed
	 * component, and starts fast updates right away.
	 */
	private Geolocator(Context context) {
		listenersGPS = new ArrayList<OnGPSListener>();
		this.context = context.getApplicationContext();
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		fineLocations = new ArrayList<Location>();
		coarseLocations = new ArrayList<Location>();
		boost();
	}

	/**
	 * Boosts location updates: requests frequent updates from the GPS and
	 * network providers.
	 */
	public void boost() {
		Log.w(TAG, "BOOST " + boostCounter);
		// The log shows the previous counter; resetting it to 0 restarts the count of accepted GPS
		// fixes that leads to coolDown.
		boostCounter = 0;
		try {
			// A repeated request with the same listener replaces the earlier one for that
			// provider, so calling boost again only changes the interval. Failures here are
			// swallowed so the network request still runs; the network request is not wrapped, so
			// its exceptions reach the caller.
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, FORCED_INTERVAL, 0, this);
		} catch (Exception e) {
			// If we can't get GPS, it's not a problem
		}
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, FORCED_INTERVAL, 0, this);
	}

	/**
	 * Only the first call creates the instance; later calls, with any context, change nothing.
	 */
	public static void init(Context context) {
		if (INSTANCE == null) {
			synchronized (Geolocator.class) {
				if (INSTANCE == null) {
					INSTANCE = new Geolocator(context);
				}
			}
		}
	}

	public static Geolocator getInstance() {
		return INSTANCE;
	}
	
	
	
	/**
     * Creates a clear Location object (0,0).
     *
     * @return Empty location object.
     */
    public static android.location.Location getClearLocation() {
        // Only latitude and longitude are set; the other fields keep their Location defaults.
        android.location.Location result = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        result.setLatitude(0);
        result.setLongitude(0);
        return result;
    }

	/**
	 * Gets a {@link Location} for given address. First uses the Android's
	 * Geocoder and if it cannot geocode, uses the Google's Geocoding API.
	 * 
	 * @param locationName
	 *            address
	 * @return geocoded location or null if fail
	 */

	public Location geocode(String locationName) {
		Location location;
		if (!Geocoder.isPresent()) {
			location = geocodeCompat(locationName);
		} else {
			Geocoder geocoder = new Geocoder(context);
			try {
				// Asks for at most one match and returns its coordinates labelled with the GPS
				// provider; an empty result or an IOException falls through to the HTTP lookup.
				List<Address> addresses = geocoder.getFromLocationName(
						locationName, 1);
				if (addresses.size() > 0) {
					location = new Location(LocationManager.GPS_PROVIDER);
					location.setLatitude(addresses.get(0).getLatitude());
					location.setLongitude(addresses.get(0).getLongitude());
					return location;
				}
			} catch (IOException e) {
				e.printStackTrace();

				Log.e("AddPointDebug", e.getMessage());
			}
			location = geocodeCompat(locationName);
		}
		return location;
	}

	/**
	 * Provides a address string for given {@link android.location.Location}.
	 * First uses the Android's Geocoder and if it cannot geocode, uses the
	 * Google's Reverse Geocoding API.
	 * 
	 * @param location
	 *            location
	 * @return geocoded address or null if fail
	 */

	public String geocode(Location location) {
		String address;
		if (!Geocoder.isPresent()) {
			address = geocodeCompat(location);
		} else {
			Geocoder geocoder = new Geocoder(context);
			try {
				List<Address> addresses = geocoder.getFromLocation(
						location.getLatitude(), location.getLongitude(), 1);
				// Needs at least one address line. Lines are joined from last to first, and
				// substring(2) strips the leading ", ", so lines A, B, C give "C, B, A".
				if (addresses.size() > 0 && addresses.get(0).getMaxAddressLineIndex() >= 0) {
					Address a = addresses.get(0);
					StringBuilder sb = new StringBuilder();
					for (int i = a.getMaxAddressLineIndex(); i >= 0; --i) {
						sb.append(", ").append(a.getAddressLine(i));
					}
					return sb.toString().substring(2);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			address = geocodeCompat(location);
		}
		return address;
	}

	/**
	 * Provides a placeholder location instead of a zero (0,0).
	 * 
	 * @return placeholder location
	 */

	public Location getPlaceholderLocation() {
		// Tries the last GPS fix, then the last network fix, then a new Location with latitude and
		// longitude left at their defaults.
		Location location = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location == null) {
			location = new Location(LocationManager.GPS_PROVIDER);
		}
		return location;
	}

	/**
	 * Obtains location address from server side geocoding.
	 * 
	 * @param location
	 *            {@link android.location.Location} object to geocode
	 * @return location name or null if fail
	 */

	private String geocodeCompat(Location location) {
		// Reads the first result's formatted_address; any failure (network, missing key, empty
		// results array) is caught and yields null.
		String url = String.format(GOOGLE_REVERSE_GEOCODER_URL, location
				.getLatitude()
				+ "," + location.getLongitude());
		String address = null;
		try {
			String responseJson = Jsoup.connect(url).ignoreContentType(true)
					.execute().body();
			JSONObject jobj = new JSONObject(responseJson);
			JSONArray results = new JSONArray(jobj.getString("results"));
			jobj = new JSONObject(results.getString(0));
			address = jobj.getString("formatted_address");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return address;
	}

	/**
	 * Obtains {@link Location} from server side geocoding.
	 * 
	 * @param address
	 *            which to geocode
	 * @return geocoded location or null if fail
	 */

	private Location geocodeCompat(String address) {
		Location location = null;
		try {
			// Reads results[0].geometry.location; on any exception the method returns null.
			String url = String.format(GOOGLE_GEOCODER_URL,
					URLEncoder.encode(address, "utf-8"));
			String responseJson = Jsoup.connect(url).ignoreContentType(true)
					.execute().body();
			JSONObject jobj = new JSONObject(responseJson);
			jobj = new JSONArray(jobj.getString("results")).getJSONObject(0);
			jobj = jobj.getJSONObject("geometry").getJSONObject("location");
			location = new Location(LocationManager.GPS_PROVIDER);
			location.setLatitude(jobj.getDouble("lat"));
			location.setLongitude(jobj.getDouble("lng"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}

	/**
	 * Runs for every incoming fix, including fixes the accuracy filters rejected.
	 */
	private void notifyListeners(Location location) {
		for (OnGPSListener listener : listenersGPS) {
			listener.onChangeGPS(location);
		}
	}

	public void addOnGPSListener(OnGPSListener listenerGPS) {
		listenersGPS.add(listenerGPS);
	}

	public void removeOnGPSListener(OnGPSListener listenerGPS) {
		listenersGPS.remove(listenerGPS);
	}

	/**
	 * Reports only whether the provider is switched on, not whether fixes are arriving.
	 */
	public boolean isGpsEnabled() {
		LocationManager locationManager=(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public boolean confirmWiFiAvailable() {
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// isAvailable means a Wi-Fi connection is possible, not that one is active.
		return mWifi.isAvailable();
	}

	public boolean confirmAirplaneModeOff() {
		// A missing setting defaults to 0 and counts as airplane mode off.
		int isEnabled = Settings.System.getInt(
				context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0);

		return (isEnabled == 0);
	}

	/**
	 * Picks the best location gathered so far.
	 * 
	 * @return {@link Location}
	 */
	public Location getLocation() {
		// Both lists are sorted newest first, in place, which the index choices below rely on.
		Collections.sort(fineLocations, timeComparator);
		Collections.sort(coarseLocations, timeComparator);
		Location returnLocation;
		if (fineLocations.size() > 2) {
			Log.v(TAG, "fineLocations > 2");
			// Only the newest half is considered, using integer division: with 5 fixes, subList(0,
			// 2) holds the two newest. probes is a view, so sorting it reorders fineLocations
			// itself.
			List<Location> probes = fineLocations.subList(0,
					fineLocations.size() / 2);
			List<Location> reliableProbes = new ArrayList<Location>();
			for (Location l : probes) {
				if (!isSuspicious(l))
					reliableProbes.add(l);
			}
			// If every probe is older than BECAME_SUSPICIOUS_IN, the most accurate probe is
			// returned anyway.
			if (reliableProbes.isEmpty()) {
				Collections.sort(probes, accuracyComparator);
				returnLocation = probes.get(0);
			} else {
				Collections.sort(reliableProbes, accuracyComparator);
				returnLocation = reliableProbes.get(0);
			}
		} else if (fineLocations.size() == 2) {
			// The lower radius wins; on a tie the second, older fix is returned.
			returnLocation = fineLocations.get(0).getAccuracy() < fineLocations
					.get(1).getAccuracy() ? fineLocations.get(0) : fineLocations
					.get(1);
		} else if (fineLocations.size() == 1) {
			returnLocation = fineLocations.get(0);
		} else if (!coarseLocations.isEmpty()) {
			// With no usable GPS fix, the newest coarse fix is used whatever its accuracy.
			returnLocation = coarseLocations.get(0);
		} else {
			return null;
		}
		return returnLocation;
	}

	public boolean isSuspicious(Location location) {
		long timeNow = System.currentTimeMillis();
		// Compares the fix time with the wall clock, so a fix taken 11 minutes ago returns true.
		boolean isSuspicious = timeNow - BECAME_SUSPICIOUS_IN > location
				.getTime();
		if (isSuspicious) {
			Log.v(TAG,
					String.format("Location %s is suspicious",
							location.toString()));
		}
		return isSuspicious;
	}

	public void killZombies() {
		long timeNow = System.currentTimeMillis();
		int fineSizeBefore = fineLocations.size();
		int coarseSizeBefore = coarseLocations.size();
		// Sorting is not needed for the removal, but it leaves both lists ordered newest first.
		Collections.sort(fineLocations, timeComparator);
		Collections.sort(coarseLocations, timeComparator);
		Iterator<Location> iterFine = fineLocations.iterator();
		Iterator<Location> iterCoarse = coarseLocations.iterator();
		for (; iterFine.hasNext();) {
			if (iterFine.next().getTime() < timeNow - BECAME_ZOMBIE_IN) {
				iterFine.remove();
			}
		}
		for (; iterCoarse.hasNext();) {
			if (iterCoarse.next().getTime() < timeNow - BECAME_ZOMBIE_IN) {
				iterCoarse.remove();
			}
		}
		int fineSizeAfter = fineLocations.size();
		int coarseSizeAfter = coarseLocations.size();
		// Runs after every fix, so while no GPS fix survives, each network fix calls boost and
		// resets boostCounter.
		if (fineLocations.isEmpty()) {
			boost();
		}
		Log.w(TAG, String.format("Zombies killed: %d->%d, %d->%d",
				fineSizeBefore, fineSizeAfter, coarseSizeBefore, coarseSizeAfter));
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.i(TAG, location.toString());
		// Any provider other than GPS, including network and passive, goes to the coarse list.
		if (location.getProvider().equals(LocationManager.GPS_PROVIDER)) {
			checkFineLocation(location);
		} else {
			checkCoarseLocation(location);
		}
		// The order is store, prune, notify, then log, so listeners are called after the lists are
		// updated.
		killZombies();
		notifyListeners(location);
		logLocations();
	}

	private void logLocations() {
		Log.d(TAG, "Fine locations:");
		for (Location l : fineLocations) {
			Log.d(TAG, l.toString());
		}
		Log.d(TAG, "Coarse locations:");
		for (Location l : coarseLocations) {
			Log.d(TAG, l.toString());
		}
	}

	private void checkFineLocation(Location location) {
		// Rejects radii over 500 m and exactly 0, which Android uses to mean the fix has no
		// accuracy.
		if (location.getAccuracy() > 500 || location.getAccuracy() == 0)
			return;
		fineLocations.add(location);
		// Pre-incremented from 0 after boost, so the sixth accepted fix makes it 6 and triggers
		// coolDown; from the -1 that coolDown sets, it takes seven more.
		if (++boostCounter > 5) {
			coolDown();
		}
	}

	private void checkCoarseLocation(Location location) {
		// Only the 3000 m limit applies; a zero radius is accepted here.
		if (location.getAccuracy() > 3000)
			return;
		coarseLocations.add(location);
	}

	private void coolDown() {
		Log.w(TAG, "Cooldown");
		boostCounter = -1;
		// Drops both existing registrations before requesting both providers again at the slower
		// interval.
		locationManager.removeUpdates(this);
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				REGULAR_INTERVAL, 0, this);
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, REGULAR_INTERVAL, 0, this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {
		// Only the GPS provider being enabled restarts fast updates; other providers are ignored.
		if (provider.equals(LocationManager.GPS_PROVIDER)) {
			locationManager.removeUpdates(this);
			boost();
		}
	}

	@Override
	public void onProviderDisabled(String provider) {

	}
}
