package by.soldalio.ideal.util.gps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import by.soldalio.ideal.R;

/**
 * Offers the installed map and navigation apps for a point and starts the one picked.
 */
public class NavigationDialog {

	public static void runNavigationDialog(Context context, double lat, double lon) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + lat + "," + lon + "?q=" + lat + "," + lon));
		context.startActivity(Intent.createChooser(intent, context.getString(R.string.navigation_dialog_title)));
	}
}
