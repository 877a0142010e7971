/*
 * Runs the Weibo login inside a WebView: it loads Weibo.getAuthUrl() and watches every page start.
 * When the browser is sent to the redirect address, it takes the code query parameter and
 * exchanges it through Weibo.getAccessToken. The outcome is handed back through AppController as a
 * back step, then after 500 ms OnActivityResult with 1 for success or 0 for failure. The canceled
 * flag, shared between the progress dialog and the response callbacks, suppresses the failure path
 * once the user has dismissed the dialog.
 */
package com.cydanix.postcard.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydanix.postcard.R;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.sdk.Weibo;
import com.umeng.analytics.MobclickAgent;

public class WeiboLoginActivity extends BaseFragment {

	private WebView webView;
	private Bundle bundle;
	private ProgressBar waiting;
	/**
	 * Set when the user cancels the authorizing dialog, and reset at each redirect so an earlier
	 * cancel does not carry over.
	 */
	private boolean canceled = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_weibologin, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		bundle = getArguments();
		initViews();
	}
	
	private void initViews(){
		webView = (WebView)getView().findViewById(R.id.weibologin_webview);
		// JavaScript is turned on for the pages loaded from the auth URL.
		webView.getSettings().setJavaScriptEnabled(true);
		waiting = (ProgressBar)getView().findViewById(R.id.weibologin_waiting);
		
		webView.setWebViewClient(new WebViewClient(){

				@Override
			public void onPageStarted(WebView view, String urlStr, Bitmap favicon) {
				Func.log(getActivity(), "Load url: " + urlStr);
					waiting.setVisibility(View.VISIBLE);
					// Only the redirect prefix is intercepted. Other pages load normally and show
					// the spinner until onPageFinished hides it.
					if (urlStr.startsWith("http://www.redirect.example")){
						canceled = false;
						//获取auth code
						Uri uri = Uri.parse(urlStr);
						String code = uri.getQueryParameter("code");
						Func.log(getActivity(), "Code: " + code);
						waiting.setVisibility(View.GONE);
						final ProgressDialog dialog = new ProgressDialog(getActivity());
						dialog.setMessage("正在授权中...");
						dialog.setCancelable(true);
						dialog.show();
						dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface arg0) {
								canceled = true;
							}
						});
						
						Weibo.getAccessToken(getActivity(), code, new AsyncHttpResponseHandler(){

							@Override
							public void onSuccess(String content) {
								// Success always goes back and reports 1, whether or not the
								// dialog was canceled.
								dialog.dismiss();
								AppController.BackEvent(0, null);
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										AppController.OnActivityResult(0, 1, null);
										
									}
								}, 500);
								super.onSuccess(content);
							}

							@Override
							public void onFailure(Throwable error, String content) {
								dialog.dismiss();
								// After a cancel, a failure produces no toast, back step or
								// result.
								if (!canceled) {
									Func.toast(getActivity(), content);
									AppController.BackEvent(0, null);
									new Handler().postDelayed(new Runnable() {
										
										@Override
										public void run() {
											AppController.OnActivityResult(0, 0, null);
											
										}
									}, 500);
								}
								
								super.onFailure(error, content);
							}
				            

				        });

						// The redirect page itself is replaced with a blank page while the token
						// request runs.
						view.loadUrl("about:blank");
						
					} 
					super.onPageStarted(view, urlStr, favicon);
				
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				waiting.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}

		});
		
		webView.loadUrl(Weibo.getAuthUrl());

	}

	@Override
	public void onResume() {
		super.onResume();
	    MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
	    MobclickAgent.onPageEnd(this.getClass().getName());
	}
}
