/*
 * Lets the user change the stored login and password and checks them by authorizing again.
 * onCreate fills both fields from the Settings singleton. A shared text watcher enables the change
 * button only while both fields are non-empty. A click shows a progress dialog that can't be
 * cancelled and runs AuthorizationTask with both values. On success the activity returns
 * CHANGE_USER_DATA_CODE and finishes; an AuthorizationException clears settings and opens
 * AuthorizationActivity in a new task, and any other error is shown in an info dialog.
 */
package by.soldalio.ideal.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import by.soldalio.ideal.R;
import by.soldalio.ideal.exception.AuthorizationException;
import by.soldalio.ideal.model.Settings;
import by.soldalio.ideal.task.AuthorizationTask;
import by.soldalio.ideal.util.DialogUtil;

public class SettingsActivity extends MenuActivity {

    /**
     * Passed to setResult after a successful authorization so the calling screen can tell the user
     * data changed.
     */
    public static final int CHANGE_USER_DATA_CODE = 2001;

    private Button changeButton;

    private EditText loginEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        loginEditText = (EditText) findViewById(R.id.loginEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        changeButton = (Button) findViewById(R.id.changeButton);

        loginEditText.setText(Settings.getInstance().getLogin());
        try {
            // Moves the cursor to the end of the prefilled login; any exception here is swallowed
            // so the screen still opens.
            loginEditText.setSelection(loginEditText.getText().toString().length());
        } catch (Exception e){

        }
        passwordEditText.setText(Settings.getInstance().getPassword());
        // Starts disabled even when both stored values are present, so the button only turns on
        // after an edit in either field.
        changeButton.setEnabled(false);

        // One watcher serves both fields and rechecks after every edit whether both are filled.
        TextWatcher changeEditTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                changeButton.setEnabled(isEnableChangeButton());
            }
        };
        loginEditText.addTextChangedListener(changeEditTextWatcher);
        passwordEditText.addTextChangedListener(changeEditTextWatcher);

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                authorization();
            }
        });

    }

    private boolean isEnableChangeButton(){
        String login = loginEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        return !login.isEmpty() && !password.isEmpty();
    }

    private void authorization(){
        AuthorizationTask task = new AuthorizationTask(this, new AuthorizationTask.OnCallbackHandler() {
            @Override
            public void onError(Exception e) {
                DialogUtil.cancelProgressDialog();
                // Compares the exact class, so a subclass of AuthorizationException takes the
                // info-dialog branch instead of clearing settings.
                if (e.getClass() == AuthorizationException.class){
                    Settings.getInstance().clear(SettingsActivity.this);
                    Intent intent = new Intent(SettingsActivity.this, AuthorizationActivity.class);
                    // Together these flags clear the back stack, so pressing back cannot return to
                    // this screen.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    DialogUtil.showInfoDialog(SettingsActivity.this, e.getMessage());
                }
            }

            @Override
            public void onSuccess() {
                DialogUtil.cancelProgressDialog();
                setResult(CHANGE_USER_DATA_CODE);
                finish();
            }
        });
        DialogUtil.showNotCancelableProgressDialog(SettingsActivity.this,
                R.string.authorization_progress_header,
                R.string.dialog_wait_complete);
        // The array holds the login first and the password second.
        task.executeAsyncTask(new String[]{loginEditText.getText().toString(),
                passwordEditText.getText().toString()});
    }

}
