/*
 * Robolectric tests of the settings screen that opens from the main activity's menu. A shared
 * helper opens the screen, types a login and password and presses the change button. The tests
 * then check what happens next. When a different user is accepted, the screen finishes with
 * CHANGE_USER_DATA_CODE. Passing that result back to the main activity must leave the new login in
 * the Settings singleton and that user's task in the local table. When the password is refused,
 * the authorization screen starts with its task cleared, and the stored login and token are wiped.
 */
package by.soldalio.ideal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import by.soldalio.ideal.AppLaunch;
import by.soldalio.ideal.R;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.model.dao.Task;
import by.soldalio.ideal.service.db.TaskService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppLaunch {

    /**
     * Runs the whole settings round trip and returns the settings activity, so callers can inspect
     * whether it is finishing, what result it set and what it started next. The request code is
     * asserted on the intent started from the menu click. This ties the screen to the result
     * handling that the first test feeds back to main.
     */
    private SettingsActivity settings(Activity main, String login, String password) throws Exception {
        shadowOf(main).clickMenuItem(R.id.action_settings);
        ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(SettingsActivity.CHANGE_USER_DATA_CODE, opened.requestCode);
        SettingsActivity settings = start(opened.intent);
        ((EditText) settings.findViewById(R.id.loginEditText)).setText(login);
        ((EditText) settings.findViewById(R.id.passwordEditText)).setText(password);
        ((Button) settings.findViewById(R.id.changeButton)).performClick();
        idle();
        return settings;
    }

    @Test
    public void anotherUsersDataIsLoaded() throws Exception {
        Activity main = loggedIn("agent1", "secret1");
        SettingsActivity settings = settings(main, "agent2", "secret2");

        assertTrue(settings.isFinishing());
        assertEquals(SettingsActivity.CHANGE_USER_DATA_CODE, shadowOf(settings).getResultCode());
        // Robolectric records results but does not deliver them, so the code set by settings is
        // handed to main by hand. idle() then lets main act on it before the login and the task
        // table are read.
        shadowOf(main).receiveResult(new Intent(main, SettingsActivity.class), shadowOf(settings).getResultCode(), null);
        idle();
        assertEquals("agent2", Settings.getInstance().getLogin());
        List<Task> tasks = new TaskService(main).getAllModels();
        assertEquals(1, tasks.size());
        // The size check requires that the local table holds only the one task with id 78 and
        // nothing more.
        assertEquals(78, tasks.get(0).getId());
    }

    @Test
    public void refusedPasswordReturnsToTheLogin() throws Exception {
        SettingsActivity settings = settings(loggedIn("agent1", "secret1"), "agent1", "wrong");

        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(AuthorizationActivity.class.getName(), login.getComponent().getClassName());
        // The flag is tested as a bit because the intent may carry other flags alongside
        // FLAG_ACTIVITY_CLEAR_TASK.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertNull(Settings.getInstance().getLogin());
        assertNull(Settings.getInstance().getToken());
    }
}
