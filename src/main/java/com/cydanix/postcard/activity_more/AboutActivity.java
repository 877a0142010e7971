/*
 * Shows the About screen, which has a version label, a row for following the app's Weibo account
 * and a row that opens the website. If the user is already logged in to Weibo, the follow row
 * calls Weibo.AttentionWeibo directly. Otherwise it opens WeiboLoginActivity through
 * AppController, and the login outcome comes back through iActivityResult, which then does the
 * follow. Page views are reported to analytics on resume and pause.
 */
package com.cydanix.postcard.activity_more;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.activity.WeiboLoginActivity;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.IActivityResult;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.sdk.Weibo;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseFragment implements IActivityResult {
	RelativeLayout lay_about_attention;
	RelativeLayout lay_about_website;
	TextView tv_about_version;
	private int WEIBO_LOGIN_BACK =10001;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_about, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		lay_about_website = (RelativeLayout) getView().findViewById(
				R.id.lay_about_website);

		lay_about_attention = (RelativeLayout) getView().findViewById(
				R.id.lay_about_attention);

		tv_about_version = (TextView) getView().findViewById(
				R.id.tv_about_version);
		// The label combines a fixed prefix with the versionName read from the package manager.
		tv_about_version.setText("版本V" + getVersionName());
		lay_about_attention.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(Weibo.isLogined()){
					Weibo.AttentionWeibo(getActivity(), new AsyncHttpResponseHandler(){
						
						@Override
						public void onSuccess(String content) {
							Func.toast(getActivity(), "关注成功");
							super.onSuccess(content);
						}
						
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// 20506：已经关注过
							if(content != null && content.indexOf("20506")!=-1){
								Func.toast(getActivity(), "关注成功");
							}else{
								Func.toast(getActivity(), "关注失败");
							}
							
						}
					});
				}else{
					// A user who is not logged in is sent to the login fragment with CATEGORY "0".
					// The follow request is only sent later, from iActivityResult.
					TitleEvent event = new TitleEvent(-2, -1, "关注贴贴微博", "",
							"", null, null);
					WeiboLoginActivity fragment = new WeiboLoginActivity();
					Bundle bundle = new Bundle();
					bundle.putString("CATEGORY", "0");
					fragment.setArguments(bundle);
					AppController.startFragment(fragment, event);
				}

			}
		});

		lay_about_website.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_VIEW hands the address to whatever app on the device handles web links.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("http://postcard.example")));
			}
		});
	}

	/**
	 * Returns this app's installed versionName. If the package lookup throws
	 * NameNotFoundException, the preset "1.11" is returned instead.
	 */
	private String getVersionName() {
		// 获取packagemanager的实例
		String version = "1.11";
		PackageManager packageManager = getActivity().getPackageManager();
		PackageInfo packInfo;
		try {
			packInfo = packageManager.getPackageInfo(getActivity()
					.getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	@Override
	public void iActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 1 triggers the follow, and requestCode is ignored. This handler
		// overrides only onSuccess, so a failed follow here shows no toast, while any other result
		// code shows the failure toast.
		if(resultCode == 1){
			Weibo.AttentionWeibo(getActivity(), new AsyncHttpResponseHandler(){
				
				@Override
				public void onSuccess(String content) {
					Func.toast(getActivity(), "关注成功");
					super.onSuccess(content);
				}
			});
		}else
			Func.toast(getActivity(), "关注失败");
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPause so that analytics records the page under this class name.
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}
}
