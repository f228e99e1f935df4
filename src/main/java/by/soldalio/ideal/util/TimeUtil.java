/*
 * Converts dates between the string patterns used for server exchange and for display, and moves
 * calendar field values between time zones. parseServerTime trims or pads the fractional seconds
 * to exactly three digits so that FORMATTER can read them. FORMATTER is also used by
 * formatServerTime and getCurrentTimestamp, so the strings they produce follow the same pattern
 * that parseServerTime reads back.
 */
package by.soldalio.ideal.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * Number of whole days before today's midnight at which getStartMessageDate starts.
     */
    private static final int CHAT_HISTORY_OFFSET_DAYS = 5;

	/**
	 * Target pattern for parseServerTime after normalisation; SSS needs exactly the three digits
	 * that method supplies, and ZZ reads a numeric offset such as +0300.
	 */
	private static final SimpleDateFormat FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSSZZ");

	private static final SimpleDateFormat TIMESTAMP_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	private static final SimpleDateFormat SHORT_SERVER_FORMATTER = new SimpleDateFormat(
			"yyyy-MM-dd");

	private static final SimpleDateFormat SHORT_FORMATTER = new SimpleDateFormat(
			"dd.MM.yyyy");

	private static final SimpleDateFormat SHORT_TIME_FORMATTER = new SimpleDateFormat(
			"HH:mm");

	/**
	 * Reads the date and time fields in the "UTC+00" calendar and writes them into a default-zone
	 * calendar, keeping the wall-clock reading but moving the instant. With a default zone of
	 * UTC+3, an input of 12:00 UTC becomes 12:00 local, which is 09:00 UTC.
	 */
	public static Date toServerTime(Date localTime) {
		Calendar serverCal = Calendar.getInstance();
		Calendar localCal = Calendar.getInstance(TimeZone
				.getTimeZone("UTC+00"));
		localCal.setTime(localTime);
		setTime(localCal, serverCal);
		return serverCal.getTime();
	}

	/**
	 * Both calendars use the default zone, so the copied fields describe the same wall-clock time
	 * as the input.
	 */
	public static Date toLocalTime(Date serverTime) {
		Calendar serverCal = Calendar.getInstance();
		serverCal.setTime(serverTime);
		Calendar localCal = Calendar.getInstance();
		setTime(serverCal, localCal);
		return localCal.getTime();
	}

	/**
	 * Calendar.set only records field values, which are resolved together at getTime, so the order
	 * of these calls does not change the result; fields not copied, such as the zone, stay as the
	 * target had them.
	 */
	private static void setTime(Calendar source, Calendar target) {
		target.set(Calendar.HOUR_OF_DAY, source.get(Calendar.HOUR_OF_DAY));
		target.set(Calendar.MINUTE, source.get(Calendar.MINUTE));
		target.set(Calendar.SECOND, source.get(Calendar.SECOND));
		target.set(Calendar.MILLISECOND, source.get(Calendar.MILLISECOND));

		target.set(Calendar.DAY_OF_MONTH, source.get(Calendar.DAY_OF_MONTH));
		target.set(Calendar.MONTH, source.get(Calendar.MONTH));
		target.set(Calendar.YEAR, source.get(Calendar.YEAR));
	}

	public static Date parseServerTime(String serverTime) throws ParseException {
		// Adding 1 turns a missing '.' (-1) into 0, which the check below uses as its "no
		// fraction" signal.
		int msPos = serverTime.indexOf('.') + 1;
		int tzPlusPos = serverTime.lastIndexOf("+");
		int tzMinusPos = serverTime.lastIndexOf("-");
		// The later of the two signs is taken; the date's hyphens come before the time, so a
		// trailing zone sign wins.
		int tzPos = Math.max(tzPlusPos, tzMinusPos);
		if (msPos == 0) {
			// No fractional part: milliseconds are inserted before the time zone
			msPos = tzPos;
		}
		// Math.max keeps the count at zero if the zone sign comes before the fraction start.
		int msDigitCount = Math.max(0, tzPos - msPos);
		String ms;
		if (msDigitCount == 0) {
			ms = ".000";
		} else {
			// Keeps at most three digits and drops the rest: "45.123456+0300" becomes
			// "45.123+0300", while "45+0300" gets ".000" inserted before "+0300".
			ms = serverTime.substring(msPos,
					msPos + Math.min(msDigitCount, 3));
		}
		String serverTimeFixed = serverTime.substring(0, msPos) + ms
				+ serverTime.substring(tzPos);
		return FORMATTER.parse(serverTimeFixed);
	}

	public static String formatServerTime(Date date) {
		return FORMATTER.format(date);
	}

	/**
	 * Midnight today in the default zone, moved back CHAT_HISTORY_OFFSET_DAYS days; any call
	 * during the 10th of a month returns 00:00:00.000 on the 5th.
	 */
	public static Date getStartMessageDate() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DAY_OF_MONTH, -CHAT_HISTORY_OFFSET_DAYS);
		return cal.getTime();
	}

	public static String getCurrentTimestamp() {
		// Uses the full server pattern with milliseconds and offset, so the result can be read
		// back by parseServerTime.
		return FORMATTER.format(Calendar.getInstance().getTime());
	}

	public static Date parseShortServerTime(String serverTime)
			throws ParseException {
		// A null input yields the current instant instead of a ParseException.
		return serverTime == null ? new Date() : SHORT_SERVER_FORMATTER.parse(serverTime);
	}
	
	public static String toShortFormat(Date date){
		return SHORT_FORMATTER.format(date);
	}
	
	public static String toShortTimeFormat(Date date){
		return SHORT_TIME_FORMATTER.format(date);
	}

	public static long parseShortFormat(String shortFormatDate)
			throws ParseException {
		// Milliseconds since the epoch of midnight, default zone, of the given day.
		return SHORT_FORMATTER.parse(shortFormatDate).getTime();
	}
}
