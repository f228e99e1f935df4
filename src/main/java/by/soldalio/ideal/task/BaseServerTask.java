/*
 * Base class for tasks that talk to the server: it stamps each outgoing entry with an id, a
 * position and a timestamp, and it reads the battery charge as a percentage.
 */
package by.soldalio.ideal.task;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.BatteryManager;

import by.soldalio.ideal.model.net.Entry;
import by.soldalio.ideal.util.TimeUtil;
import by.soldalio.ideal.util.gps.Geolocator;

public abstract class BaseServerTask<Params, Progress, Result> extends BaseTask<Params, Progress, Result> {

    /**
     * Starts at the creation time in seconds and is incremented on each use, so entries built by
     * one task get consecutive ids, e.g. 5000 then 5001.
     */
    private int requestId;

    public BaseServerTask(Context context) {
        super(context);
        requestId = (int) (System.currentTimeMillis() / 1000);
    }

    protected void fillEntryMetadata(Entry entry) {
        entry.setEntryId(requestId++);

        Location location = Geolocator.getInstance().getLocation();

        if (location == null) {
            // Falls back to a placeholder position when no fix is available yet.
            location = Geolocator.getInstance().getPlaceholderLocation();
        }

        entry.setLat(location.getLatitude());
        entry.setLng(location.getLongitude());
        entry.setTimeStamp(TimeUtil.getCurrentTimestamp());
    }

    protected int getBatteryLevel(Context context) {
        // A null receiver just returns the last sticky battery broadcast. Example: level 45 on
        // scale 50 gives 45*100/50 = 90.
        Intent batteryIntent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

        return level * 100 / scale;
    }
}
