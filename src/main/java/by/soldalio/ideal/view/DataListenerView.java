/*
 * Callback for a view that receives data delivered in an Intent.
 */
package by.soldalio.ideal.view;

import android.content.Intent;

public interface DataListenerView {
    void onDataReceived(Intent intent);
}
