/*
 * Lets the user edit and post a share message to Weibo: the text field is prefilled from the
 * fragment's message and url arguments, and the title bar's right button sends it with the
 * thumbUrlHD image through Weibo.sendWeibo. A progress dialog covers the send. Success closes the
 * screen through AppController, and failure leaves the user on it with a toast.
 */
package com.cydanix.postcard.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydanix.postcard.R;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.sdk.Weibo;
import com.umeng.analytics.MobclickAgent;

public class ShareWeiboActivity extends BaseFragment {

	private EditText editText;
	ProgressDialog dialog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_shareweibo, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		initViews();
		
	}
	
	private void initViews(){
		editText = (EditText)getView().findViewById(R.id.shareweibo_edittext);
		String message = getArguments().getString("message");
		// Only the first 40 characters of the message are kept before the fixed suffix and the
		// link are appended. A 100-character message becomes characters 0 to 39, then the suffix,
		// a space and the url.
		if (message.length()>40) message = message.substring(0, 40);
		message+= "...分享自#贴贴明信片#查看完整祝福请点击链接";
		editText.setText(message + " " + getArguments().getString("url"));

		setTitleRightButton(0, "分享", new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				share();
			}
		});
	}
	
	private void share(){
		if (editText.getText().length() == 0) {
			Func.toast(getActivity(), "请输入分享内容");
			return;
		}
		
		dialog = new ProgressDialog(getActivity());
		dialog.setMessage("正在发送微博");
		// Non-cancelable, so the dialog stays until one of the response callbacks dismisses it.
		dialog.setCancelable(false);
		dialog.show();
		Weibo.sendWeibo(getActivity(), editText.getText().toString(), getArguments().getString("thumbUrlHD"), new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(String content) {
				Func.Sysout("ShareWeiboActivity: onsuccess");
				dialog.dismiss();
				Func.toast(getActivity(), "发送成功");
				// Goes back from this screen only after a successful post.
				AppController.BackEvent(0, null);
				super.onSuccess(content);
			}

			@Override
			public void onFailure(Throwable error, String content) {
				Func.Sysout("ShareWeiboActivity: failure");
				super.onFailure(error, content);
				dialog.dismiss();
				Func.toast(getActivity(), "发送失败");
			}
			
		});
		
	}

	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd(this.getClass().getName());
	}
	 
	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart(this.getClass().getName());	}
}
