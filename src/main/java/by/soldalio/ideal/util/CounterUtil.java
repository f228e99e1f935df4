package by.soldalio.ideal.util;

import android.content.Context;

import by.soldalio.ideal.R;

/**
 * Texts of the scanned goods counters.
 */
public class CounterUtil {

    /**
     * The total of all scan counts, for the scanner screen.
     */
    public static String formatRemainderScannedShort(Context context, int totalScanCount) {
        return String.format(context.getString(R.string.remainder_scanned_short), totalScanCount);
    }

    /**
     * The number of scanned goods, for the stage screen.
     */
    public static String formatRemainderScannedFull(Context context, int scannedEntries) {
        return String.format(context.getString(R.string.remainder_scanned_full), scannedEntries);
    }
}
