/*
 * Reads the device's active network from Android's ConnectivityManager and either grades it as a
 * NetState or reports whether it is connected. The two static methods share no state, and each one
 * queries the system service again on every call. getCurrentNetState moves away from OFF only for
 * a Wi-Fi or mobile network that is connected or connecting. It grades Wi-Fi by signal level and
 * mobile by radio subtype.
 */
package ru.raldazo.socketcore.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import ru.raldazo.socketcore.QueueController;

public class NetworkUtils {

    public static NetState getCurrentNetState(Context context) {
        Log.d(QueueController.TAG, "Updating connection");
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // OFF is the fallback result for no active network, for network types other than Wi-Fi and
        // mobile, and for mobile subtypes not listed below.
        NetState netState = NetState.OFF;
        if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                // If the WifiManager or its connection info is missing, no grade is chosen and the
                // result stays OFF even though Wi-Fi is active.
                if (wm != null && wm.getConnectionInfo() != null) {
                    // Starts at 0, so an exception from the call below leaves the grade at
                    // LOW_WIFI.
                    int level = 0;
                    try {
                        // With 3 levels the result is 0, 1 or 2, which matches the three cases
                        // below; for example, a level of 2 gives FULL_WIFI.
                        level = WifiManager.calculateSignalLevel(wm.getConnectionInfo().getRssi(), 3);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    switch (level) {
                        case 0:
                            netState = NetState.LOW_WIFI;
                            break;
                        case 1:
                            netState = NetState.MIDDLE_WIFI;
                            break;
                        case 2:
                            netState = NetState.FULL_WIFI;
                            break;
                    }
                }
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                // Only three values come from these subtypes: 2G kinds give LOW_3G, 3G and 3G+
                // kinds give FULL_3G, and LTE gives FULL_4G.
                switch (activeNetwork.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
                    case TelephonyManager.NETWORK_TYPE_EDGE: // 2G
                    case TelephonyManager.NETWORK_TYPE_CDMA: // 2G
                    case TelephonyManager.NETWORK_TYPE_1xRTT: // 2G
                    case TelephonyManager.NETWORK_TYPE_IDEN: // 2G
                        netState = NetState.LOW_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_UMTS: // 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_A: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSUPA: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSPA: // 3G
                    case TelephonyManager.NETWORK_TYPE_EVDO_B: // 3G+
                    case TelephonyManager.NETWORK_TYPE_EHRPD: // 3G+
                    case TelephonyManager.NETWORK_TYPE_HSPAP: // 3G+
                        netState = NetState.FULL_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                        netState = NetState.FULL_4G;
                        break;
                }
            }
        }
        return netState;
    }

    public static boolean isConnected(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
        // Unlike getCurrentNetState, this check treats a network that is still connecting as not
        // connected.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
