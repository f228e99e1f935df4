/*
 * Robolectric tests of the login form against the replacement servers: a known login and password
 * must store the session and open the main screen, and a refused password must show the
 * authorization dialog and store nothing.
 */
package by.soldalio.ideal.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import by.soldalio.ideal.AppLaunch;
import by.soldalio.ideal.R;
import by.soldalio.ideal.model.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppLaunch {

    /**
     * Fills the form and submits it, returning the login activity after the main looper idles.
     */
    private Activity fill(String login, String password) throws Exception {
        Activity activity = launch();
        Button in = (Button) activity.findViewById(R.id.inButton);
        ((EditText) activity.findViewById(R.id.loginEditText)).setText(login);
        // The button stays disabled while only the login is filled.
        assertFalse(in.isEnabled());
        ((EditText) activity.findViewById(R.id.passwordEditText)).setText(password);
        assertTrue(in.isEnabled());
        in.performClick();
        // Idling delivers the server's answer, which runs on the main looper.
        idle();
        return activity;
    }

    @Test
    public void loginStoresTheTokenAndOpensTheMainScreen() throws Exception {
        Activity activity = fill("agent1", "secret1");

        // A successful login hands on to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The login screen closes, so back does not return to it.
        assertTrue(activity.isFinishing());
        // Token, push registration value and login are all saved in Settings.
        assertNotNull(Settings.getInstance().getToken());
        assertNotNull(Settings.getInstance().getGcm());
        assertEquals("agent1", Settings.getInstance().getLogin());
    }

    @Test
    public void refusedPasswordShowsTheDialog() throws Exception {
        Activity activity = fill("agent1", "wrong");

        // The refusal is shown as the most recent alert dialog.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.authorization_dialog_content),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A refused login opens nothing and leaves no token saved.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(Settings.getInstance().getToken());
    }
}
