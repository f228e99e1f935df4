/*
 * Gates entry to the main screen: on each resume it checks that Google Play services are
 * available, then starts cloud messaging registration in the background. If Settings already holds
 * a login and password, it forwards straight to MainActivity; otherwise it wires up the login
 * form. The form's button stays disabled until both fields have text, and pressing it runs an
 * AuthorizationTask behind a progress dialog whose callbacks close the dialog and either report
 * the error or move on. The shared Settings singleton carries the stored credentials, the
 * messaging id and the version code between these steps and the registration task.
 */
package by.soldalio.ideal.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import by.soldalio.ideal.R;
import by.soldalio.ideal.exception.AuthorizationException;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.task.AuthorizationTask;
import by.soldalio.ideal.util.DialogUtil;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

public class AuthorizationActivity extends BaseActivity {

    private Button inButton;
    private EditText loginEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.activity_authorization);
        setContentView(R.layout.activity_authorization);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, not only on creation, so the availability test and everything
        // in proceed repeat each time the screen comes back; when services are unavailable the
        // form is never set up.
        if (initGoogle()) {
            proceed();
        }
    }

    private void proceed() {
        // execute runs onPreExecute synchronously on this thread, so the version comparison
        // happens at once, while the register call itself runs off the main thread.
        new GcmRegisterer().execute();

        // Loads persisted values into the singleton; the credential check below depends on them.
        Settings.getInstance().restore(this);

        // Both values must be non-null to skip the form; an empty string still counts as stored.
        if (null != Settings.getInstance().getLogin() && null != Settings.getInstance().getPassword()) {
            moveToMainActivity();
        } else {
            inButton = (Button) findViewById(R.id.inButton);
            loginEditText = (EditText) findViewById(R.id.loginEditText);
            passwordEditText = (EditText) findViewById(R.id.passwordEditText);

            // Starts disabled because the fields may be empty; the watcher below re-evaluates
            // after every edit.
            inButton.setEnabled(false);

            // One watcher serves both fields, since the enable rule depends on both values
            // together.
            final TextWatcher changeEditTextWatcher = new TextWatcher() {
                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                }

                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count,
                                              final int after) {
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    inButton.setEnabled(isEnableChangeButton());
                }
            };

            loginEditText.addTextChangedListener(changeEditTextWatcher);
            passwordEditText.addTextChangedListener(changeEditTextWatcher);

            findViewById(R.id.inButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    authorization();
                }
            });
        }
    }

    /**
     * Returns true only when Play services report SUCCESS. Otherwise it shows the library's error
     * dialog, whose cancel closes this activity, and returns false; if building or showing the
     * dialog throws, the exception is printed and false is still returned.
     */
    private boolean initGoogle() {
        int playServicesStatus = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (playServicesStatus != ConnectionResult.SUCCESS) {
            try {
                Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(playServicesStatus, this, -1,
                        new DialogInterface.OnCancelListener() {

                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                errorDialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        } else {
            return true;
        }
    }

    private boolean isEnableChangeButton() {
        final String login = loginEditText.getText().toString();
        final String password = passwordEditText.getText().toString();

        // Whitespace counts as text, so a single space in each field enables the button.
        return !login.isEmpty() && !password.isEmpty();
    }

    private void moveToMainActivity() {
        // Reached both for stored credentials and after a successful login, so loginDroppy runs on
        // either path before MainActivity starts; finishing removes this screen from the back
        // stack.
        Settings.getInstance().loginDroppy(this);
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        AuthorizationActivity.this.finish();
    }

    private void authorization() {
        final AuthorizationTask task = new AuthorizationTask(this, new AuthorizationTask.OnCallbackHandler() {

            @Override
            public void onError(Exception e) {
                DialogUtil.cancelProgressDialog();
                // Exact class match: a subclass of AuthorizationException falls to the generic
                // branch and shows its raw message.
                if (e.getClass() == AuthorizationException.class) {
                    DialogUtil.showInfoDialog(AuthorizationActivity.this,
                            getString(R.string.authorization_dialog_content), getString(R.string.authorization_dialog_header), null);
                } else {
                    DialogUtil.showInfoDialog(AuthorizationActivity.this, e.getMessage());
                }
            }

            @Override
            public void onSuccess() {
                DialogUtil.cancelProgressDialog();
                moveToMainActivity();
            }
        });
        // The progress dialog cannot be cancelled, so the callbacks above are what close it, on
        // both success and error.
        DialogUtil.showNotCancelableProgressDialog(this, R.string.authorization_progress_header, R.string.dialog_wait_complete);
        // Credentials are passed as a two-element array, login first, then password.
        task.executeAsyncTask(new String[]{loginEditText.getText().toString(), passwordEditText.getText().toString()});

    }

    /**
     * Obtains a messaging registration id off the main thread and stores it with the current
     * version code in Settings; nothing is saved when no registration was needed or the register
     * call failed.
     */
    private class GcmRegisterer extends AsyncTask<Void, Void, String> {

        private final static String ID = "YOUR_GCM_SENDER_ID";
        int currentVersion;
        GoogleCloudMessaging gcm;
        boolean needToUpdate;

        {
            gcm = GoogleCloudMessaging.getInstance(AuthorizationActivity.this);
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before doInBackground and also fills currentVersion, which
            // onPostExecute later saves.
            needToUpdate = needToUpdate();
        }

        @Override
        protected String doInBackground(Void... params) {
            String msg = null;
            try {
                // Registers when the app version changed or no id is stored yet; otherwise msg
                // stays null and onPostExecute saves nothing.
                if (needToUpdate || !(Settings.getInstance().getGcm() != null)) {
                    msg = gcm.register(ID);
                    Log.i("OVC", "New key received");
                }
            } catch (IOException ex) {
                // The failure is only printed; with a null result nothing is saved, so the next
                // run tries again.
                ex.printStackTrace();
            }
            return msg;
        }

        @Override
        protected void onPostExecute(String msg) {
            if (msg != null) {
                Settings.getInstance().setGcm(msg);
                Settings.getInstance().setVersion(currentVersion);
                Settings.getInstance().save(AuthorizationActivity.this);
            }
        }

        // Re-register when no version was saved or the app version has changed
        private boolean needToUpdate() {
            PackageInfo packageInfo;

            try {
                packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                currentVersion = packageInfo.versionCode;
                int savedVersion = Settings.getInstance().getVersion();

                // Worked cases: saved 0 with current 5 gives true, saved 4 with current 5 gives
                // true, saved 5 with current 5 gives false.
                return !(savedVersion != 0 && savedVersion == currentVersion);
            } catch (PackageManager.NameNotFoundException e) {
                // If the package lookup fails, currentVersion stays 0 and registration is forced.
                return true;
            }
        }
    }
}
