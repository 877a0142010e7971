// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): nothing is sent
// anywhere; events are only counted so a run can see which were reported.
package com.umeng.analytics;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MobclickAgent {
	/** How often each event id was reported with onEvent, in this process. */
	public static final Map<String, Integer> eventCounts = new HashMap<String, Integer>();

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
		synchronized (eventCounts) {
			Integer n = eventCounts.get(eventId);
			eventCounts.put(eventId, n == null ? 1 : n + 1);
		}
	}

	public static void onEvent(Context context, String eventId, String label) {
		onEvent(context, eventId);
	}

	public static void onEventDuration(Context context, String eventId, long duration) {
		onEvent(context, eventId);
	}
}
