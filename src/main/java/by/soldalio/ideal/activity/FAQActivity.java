/*
 * Builds the help screen by inflating three FAQ item views into the body container: a version line
 * with a link to the project site, a mail entry, and one that opens ConventionActivity. Links in
 * the footer text are then made clickable.
 */
package by.soldalio.ideal.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import by.soldalio.ideal.R;
import by.soldalio.ideal.view.FAQItemView;

public class FAQActivity extends MenuActivity {

	private LinearLayout bodyLinearLayout;
	private TextView footerTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_faq);

		bodyLinearLayout = (LinearLayout) findViewById(R.id.bodyLinearLayout);
		footerTextView = (TextView) findViewById(R.id.footerTextView);

		FAQItemView versionItem = getFAQItemView();
		versionItem.setLinkModel(getVersionString(), "<a href=\"http://www.app-home.example\">www.app-home.example</a>");
		bodyLinearLayout.addView(versionItem);

		FAQItemView mailItem = getFAQItemView();
		mailItem.setMailModel(getString(R.string.faq_send_mail));
		bodyLinearLayout.addView(mailItem);

		FAQItemView conventionItem = getFAQItemView();
		conventionItem.setIntentModel(getString(R.string.faq_convention), ConventionActivity.class);
		bodyLinearLayout.addView(conventionItem);

		// Without a LinkMovementMethod, links in the footer text display but do not respond to
		// taps.
		footerTextView.setMovementMethod(LinkMovementMethod.getInstance());

	}

	private FAQItemView getFAQItemView() {
		// Inflated with no parent, so the item's layout params come from addView defaults; the
		// layout's root must be a FAQItemView for the cast to succeed.
		return (FAQItemView) View.inflate(this, R.layout.fragment_item_faq, null);
	}

	private String getVersionString() {
		String versionName = "";

		// On any failure the version name stays empty, so the line still reads the version label
		// and app name followed by a trailing space.
		try {
			PackageInfo pInfo = getApplicationContext().getPackageManager().getPackageInfo(
							getApplicationContext().getPackageName(), PackageManager.GET_PERMISSIONS);
			versionName = pInfo.versionName;
		} catch (Exception ex) {
			Log.i("Exeption", ex.getClass().getSimpleName());
		}

		return getString(R.string.faq_version) + " " + getString(R.string.app_name) + " " + versionName;
	}
}
