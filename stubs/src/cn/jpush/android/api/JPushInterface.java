// Stand-in for the JPush SDK (cn.jpush.android.api.JPushInterface): no push service exists here;
// it only keeps whether push is stopped, for this process.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
	private static boolean stopped = false;

	public static void init(Context context) {
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}
}
