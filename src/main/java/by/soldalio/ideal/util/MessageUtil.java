/*
 * Shows the given text as a long toast in the given context.
 */
package by.soldalio.ideal.util;

import android.content.Context;
import android.widget.Toast;

public class MessageUtil {

    public static void showMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
