/*
 * Shows the user agreement text held in the Settings singleton in a single text view, with the
 * base class's up arrow for leaving.
 */
package by.soldalio.ideal.activity;

import android.os.Bundle;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.model.Settings;

public class ConventionActivity extends BaseActivity {

    private TextView conventionTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convention);
        conventionTextView = (TextView) findViewById(R.id.conventionTextView);
        // Uses whatever agreement Settings holds now; this screen does not restore settings first.
        conventionTextView.setText(Settings.getInstance().getAgreement());
    }

}
