package no.melnebex.utils;

import android.content.Context;
import android.os.Environment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formatting of minute counts and small device checks.
 */
public class Utils {

	/**
	 * The manifest's versionName.
	 */
	public static String getAppVersionString(Context context) {
		return CommonUtil.getCurrentVersionName(context);
	}

	/**
	 * Minutes as a 24-hour clock time, for example 480 gives "08:00".
	 */
	public static String getHoursAndMinutesStringClock(int minutes) {
		return String.format(Locale.US, "%02d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * Minutes as hours and minutes, for example 450 gives "7:30".
	 */
	public static String getHoursAndMinutesString(int minutes) {
		return String.format(Locale.US, "%d:%02d", minutes / 60, minutes % 60);
	}

	/**
	 * Minutes as decimal hours, for example 450 gives "7.5" and 480 gives "8".
	 */
	public static String getHoursString(int minutes) {
		return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(minutes / 60.0);
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
