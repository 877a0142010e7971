/*
 * An activity that closes itself as soon as it is created. Before closing, it builds an event
 * handler that shows a toast with a response's error code, error string, type and transaction, and
 * ignores requests.
 */
package com.cydanix.postcard.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.cydanix.postcard.func.Func;

public class WXEntryActivity extends Activity {

	IWXAPIEventHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// finish only schedules closing, so onCreate still runs on and assigns the handler.
		finish();
		handler = new IWXAPIEventHandler() {
			
			@Override
			public void onResp(BaseResp resp) {
				Func.toast(WXEntryActivity.this, "ErrCode: " + resp.errCode + "\nErrStr: " + resp.errStr + "\nType: " + 
						resp.getType() + "\nTransaction: " + resp.transaction);
			}
			
			@Override
			public void onReq(BaseReq req) {
			}
		};
	}

}
