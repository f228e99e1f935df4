package by.soldalio.ideal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import by.soldalio.ideal.util.gps.Geolocator;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import host.Host;

/**
 * Starts the app as its launcher does, against the replacement servers. The app's background
 * tasks run at once; their results arrive when the main looper idles.
 */
public abstract class AppLaunch {

    @Before
    public void servers() {
        Host.start();
        Host.api().reset();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A device starts each run in a new process, so the locator listens to this run's location manager.
        ReflectionHelpers.setStaticField(Geolocator.class, "INSTANCE", null);
        Geolocator.init(RuntimeEnvironment.getApplication());
    }

    protected static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        intent.setClassName(context, context.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return start(intent);
    }

    /** Logs in through the launcher's form and opens the main screen that it hands on to. */
    protected static Activity loggedIn(String login, String password) throws Exception {
        Activity form = launch();
        ((EditText) form.findViewById(R.id.loginEditText)).setText(login);
        ((EditText) form.findViewById(R.id.passwordEditText)).setText(password);
        form.findViewById(R.id.inButton).performClick();
        idle();
        return start(shadowOf(form).getNextStartedActivity());
    }

    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T start(Intent intent) throws Exception {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** Taps the drawer's item at the position and returns the intent it started, if any. */
    protected static Intent tapMenu(Activity activity, int position) {
        ListView menu = (ListView) activity.getFragmentManager().findFragmentById(R.id.leftMenuFragment).getView();
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        idle();
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The device's GPS reports a fix there. */
    protected static void locate(double lat, double lng) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        idle();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
