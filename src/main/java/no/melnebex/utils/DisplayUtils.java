package no.melnebex.utils;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import no.melnebex.mellorautils.R;

public class DisplayUtils {
	public static int screenWidth;
	public static int screenHeight;
	public static float density;

	/**
	 * Records the screen size of the activity's display.
	 */
	public static void init(Activity activity) {
		DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		density = metrics.density;
	}

	/**
	 * Gives the status bar the header colour where the system allows it.
	 */
	public static void configSystemBarTint(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			activity.getWindow().setStatusBarColor(activity.getResources().getColor(R.color.header));
		}
	}
}
