/*
 * Sends HTTP requests through the loopj AsyncHttpClient with a 15-second timeout and a persistent
 * cookie store, and maps JSON replies to integer codes delivered to a caller Handler. The
 * convenience overloads all feed the six-argument method with category 0 for GET, 1 for POST or 2
 * for PUT. That method checks connectivity first and can show a blocking progress dialog, which
 * its default response handler cancels after reporting. The get and post methods skip the
 * connectivity check, the dialog and the code mapping, and pass responses straight to the caller's
 * handler.
 */
package com.cydanix.postcard.func;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.storage.DataStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class NetUnit {

	/**
	 * Holds the dialog from the latest call; each request copies it into a local so its callbacks
	 * cancel their own dialog.
	 */
	ProgressDialog dialog;
	private static final String Tag = "NetUnit";
	/**
	 * Set only by the constructors; when true, every mapped request shows a progress dialog and
	 * later cancels it.
	 */
	boolean hasDialog = false;

	public NetUnit() {
		hasDialog = false;
	}

	public NetUnit(boolean isShowDialog) {
		hasDialog = isShowDialog;
	}
 
	public void getUrlWithUrlStringAndParams(final Context context,
			final String urlString, final Handler handlerBack,
			RequestParams params) {
		// Category 0 and a null response handler select a GET with the default code mapping.
		getUrlWithUrlStringAndParams(context, urlString, handlerBack, params,
				0, null);
	}

	/**
	 * @Func:msg.arg==1时表示成功，0表示网络失败， -1表示 认证失败，msg.object中的string可取得返回码，见函数
	 *              Authentication Failed：认证失败
	 *              Email Exist：邮箱已存在
	 *              Nickname Exist：昵称已存
	 *              OAuth ID Not Exist：认证账号未绑定
	 *              Email Not Exist 邮箱不存在
	 */
	public void postUrlWithurlStringAndParams(final Context context,
			final String urlString, final Handler handlerBack,
			RequestParams params) {
		getUrlWithUrlStringAndParams(context, urlString, handlerBack, params,
				1, null);
	}

	public void putWithurlStringandParams(final Context context,
			final String urlString, final Handler handlerBack,
			RequestParams params) {
		getUrlWithUrlStringAndParams(context, urlString, handlerBack, params,
				2, null);
	}

	/**
	 * @Func:不带参的网络GET请求
	 * @param urlString
	 * @param handlerBack
	 */
	public void getUrlWithUrlString(final Context context, String urlString,
			Handler handlerBack) {
		getUrlWithUrlStringAndParams(context, urlString, handlerBack, null);
	}

	/**
	 * 获取Jsonp，带参数，cookie存储数据的网络请求，判断是否登录的参数在此判断，若未登录则 跳转页面
	 * 
	 * @param urlString
	 * @param handlerBack
	 * @param params
	 * @param category 0 GET，1 POST，2 PUT
	 * @param asyncResponseHandler 为null时使用默认的回调处理
	 */
	public void getUrlWithUrlStringAndParams(final Context context,
			String urlString, Handler handlerBack, RequestParams params,
			int category, AsyncHttpResponseHandler asyncResponseHandler) {
		Func.Sysout("NetUnit url:" + urlString);

		// A local, so a second call on the same NetUnit before the first finishes keeps each
		// call's results with its own handler.
		final Handler han = handlerBack;

		// When offline, a toast is shown and the handler receives arg1 0 one second later on the
		// calling thread's Looper; handlerBack must be non-null here.
		if (!FuncNet.isNetworkAvailable(context)) {
			Func.toast(context, "网络不可用");
			Handler hand = new Handler();
			Runnable run = new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					msg.arg1 = 0;
					han.handleMessage(msg);
				}
			};

			hand.postDelayed(run, 1000);

		} else {

			if (hasDialog) {
				dialog = new ProgressDialog(context);
				dialog.setMessage("请求中，请等待...");
				dialog.setCancelable(false);
				dialog.show();
			}
			// Each call cancels the dialog it showed.
			final ProgressDialog dialog = this.dialog;

			AsyncHttpClient client = new AsyncHttpClient();
			// The timeout is in milliseconds and applies only to this client, because a new client
			// is created for each request.
			client.setTimeout(15000);

			if (asyncResponseHandler == null) {
				asyncResponseHandler = new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Func.Sysout("NetUnit" + "getUrlWithUrlString onSuccess"
								+ " content:" + content);
						Message msg = new Message();
						// A null body is reported as arg1 0 and ends the callback early, after the
						// dialog is cancelled.
						if (content == null) {
							msg.arg1 = 0;
							han.handleMessage(msg);
							if (hasDialog) {
								dialog.cancel();
							}
							return;
						}

						JSONObject j_content = null;
						String resultMessage = null;
						try {
							j_content = new JSONObject(content);
							// optString gives an empty string for a missing "message" key, and
							// that empty string falls through to the success branch below.
							resultMessage = j_content.optString("message");

						} catch (JSONException e) {
							e.printStackTrace();

						} catch (NullPointerException e) {
							msg.arg1 = 0;
							han.handleMessage(msg);
						}

						// "OK" gives 1 with the body in msg.obj, and the five listed server
						// messages give -1 to -5. Any other message, an empty one, or a body that
						// was not JSON also gives 1 with the body. For example, {"message":"Email
						// Exist"} gives arg1 -2 and no obj.
						if (resultMessage != null && resultMessage.equals("OK")) {
							msg.arg1 = 1;
							msg.obj = content;
						} else if ("Authentication Failed".equals(resultMessage)) {
							msg.arg1 = -1;
						} else if ("Email Exist".equals(resultMessage)) {
							msg.arg1 = -2;
						} else if ("Nickname Exist".equals(resultMessage)) {
							msg.arg1 = -3;
						} else if ("OAuth ID Not Exist".equals(resultMessage)) {
							msg.arg1 = -4;
						} else if ("Email Not Exist".equals(resultMessage)) {
							msg.arg1 = -5;
						} else {
							msg.arg1 = 1;// resultMessage == null 若返回为null则返回成功
							msg.obj = content;
						}

						han.handleMessage(msg);

						// ////////////////////////
						if (hasDialog) {
							dialog.cancel();
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						// 判断认证是否超时，若超时，则去登录
						if (content != null) {
							JSONObject j_content;
							try {
								j_content = new JSONObject(content);
								String resultMessage = j_content.optString("message");
								if (resultMessage.equals("Unauthorized")) {
									DataStorage.setUserModel(null);
									Func.toast(Base.context,
											"认证失败，请登陆!");
									AppController.goToLogin();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

						}

						// ////////////////////////////
						Message msg = new Message();
						msg.arg1 = 0;
						han.handleMessage(msg);
						// ////////////////////////
						if (hasDialog) {
							dialog.cancel();
						}

						Func.Sysout("NetUnit" + "getUrlWithUrlString onFailure"
								+ "  error:" + error.toString() + " content:"
								+ content);
					}
				};

			}

			// 使用cookies保存,放到最后一句url前一句，在get前一句
			PersistentCookieStore myCookieStore = new PersistentCookieStore(
					context);
			// The cookie store is attached before the request is issued, so stored cookies are
			// sent and new ones are saved.
			client.setCookieStore(myCookieStore);
 

			// A category other than 0, 1 or 2 sends nothing, and a PUT is sent only when params is
			// non-null; in those cases the handler is never called.
			if (category == 0) {
				if (params != null) {
					client.get(urlString, params, asyncResponseHandler);
				} else {
					client.get(urlString, asyncResponseHandler);
				}
			} else if (category == 1) {
				if (params != null) {
					client.post(urlString, params, asyncResponseHandler);
				} else {
					client.post(urlString, asyncResponseHandler);
				}
			} else if (category == 2) {
				if (params != null) {
					client.put(context, urlString, params,
							asyncResponseHandler);
				}
			}

		}

	}

	/**
	 * Plain GET with cookies and the 15 s timeout. The JSON handler gets the raw outcome, with no
	 * connectivity check, dialog or code mapping.
	 */
	public void get(final Context context, String url, RequestParams params,
			JsonHttpResponseHandler jsonHttpResponseHandler) {
		AsyncHttpClient client = new AsyncHttpClient();
		// 使用cookies保存,放到最后一句url前一句，在get前一句

		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		client.setCookieStore(myCookieStore);
		client.setTimeout(15000);

		if (params != null) {
			client.get(context, url, params, jsonHttpResponseHandler);
		} else {
			client.get(context, url, jsonHttpResponseHandler);
		}

	}

	/**
	 * @Func:post网络数据请求
	 * @param context
	 * @param url
	 * @param params
	 * @param asyncHttpResponseHandler
	 */
	public void post(final Context context, String url,
			final RequestParams params,
			final AsyncHttpResponseHandler asyncHttpResponseHandler) {
		Func.Sysout("NetUnit" + "post");
		AsyncHttpClient httpclient = new AsyncHttpClient();
		// 使用cookies保存,放到最后一句url前一句，在get前一句
		PersistentCookieStore myCookieStore = new PersistentCookieStore(context);
		httpclient.setCookieStore(myCookieStore);
		httpclient.setTimeout(15000);

		// params is passed through as given, and the caller's handler receives the raw response.
		httpclient.post(context, url, params, asyncHttpResponseHandler);

	}

}
