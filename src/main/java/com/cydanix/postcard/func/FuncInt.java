package com.cydanix.postcard.func;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Screen sizes and dp conversion. Until init runs, the values come from the system display, so
 * field initialisers may call dp before any activity exists.
 */
public class FuncInt {
	public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
	public static int windowHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
	private static float density = Resources.getSystem().getDisplayMetrics().density;

	/**
	 * Reads the size and density of the activity's display.
	 */
	public static void init(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		windowHeight = dm.heightPixels;
		density = dm.density;
	}

	/**
	 * dp to pixels, rounded.
	 */
	public static int dp(int dp) {
		return (int) (dp * density + 0.5f);
	}
}
