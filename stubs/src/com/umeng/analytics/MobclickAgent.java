// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): an analytics
// service is not rebuilt here, so nothing is reported anywhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
	public static void setDebugMode(boolean debug) {
	}

	public static void onError(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String page) {
	}

	public static void onPageEnd(String page) {
	}

	public static void onEvent(Context context, String eventId) {
	}

	public static void onEvent(Context context, String eventId, String label) {
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
	}
}
