// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): there is no WeChat
// app here; the IWXAPI it makes reports a WeChat that supports Timeline sharing and records
// every request sent (sentRequests) instead of handing it over.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {
	/** Every request passed to sendReq, in order, in this process. */
	public static final List<BaseReq> sentRequests = Collections.synchronizedList(new ArrayList<BaseReq>());

	// The support API level from which WeChat shares to Timeline.
	private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return true;
			}

			@Override
			public int getWXAppSupportAPI() {
				return TIMELINE_SUPPORTED_SDK_INT;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				sentRequests.add(req);
				return true;
			}
		};
	}
}
