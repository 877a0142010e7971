package com.cydanix.postcard.sdk;

import android.content.Context;
import android.os.Bundle;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.cydanix.postcard.activity_login.AccessTokenKeeper;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.storage.Conf;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Weibo web API (Conf.WEIBO_SERVER): OAuth sign-in through a web page, then posting and following
 * with the access token kept by AccessTokenKeeper.
 */
public class Weibo {

	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	private static final String APP_SECRET = "YOUR_WEIBO_APP_SECRET";
	private static final String REDIRECT_URL = "http://www.redirect.example";
	/**
	 * The app's own Weibo account, followed from the about screen.
	 */
	private static final String APP_SCREEN_NAME = "贴贴明信片";

	/**
	 * True when a stored access token is still valid.
	 */
	public static boolean isLogined() {
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(Base.context);
		return token != null && token.isSessionValid();
	}

	/**
	 * The authorize page. After approval it redirects to REDIRECT_URL with a "code" parameter,
	 * which WeiboLoginActivity catches.
	 */
	public static String getAuthUrl() {
		return Conf.WEIBO_SERVER + "oauth2/authorize?client_id=" + APP_KEY
				+ "&redirect_uri=" + REDIRECT_URL + "&response_type=code";
	}

	/**
	 * Swaps the authorization code for an access token and stores it, then hands the reply to the
	 * caller's handler. A reply without a valid token goes to the handler as a failure.
	 */
	public static void getAccessToken(final Context context, String code,
			final AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("client_id", APP_KEY);
		params.put("client_secret", APP_SECRET);
		params.put("grant_type", "authorization_code");
		params.put("code", code);
		params.put("redirect_uri", REDIRECT_URL);
		new NetUnit().post(context, Conf.WEIBO_SERVER + "oauth2/access_token", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						try {
							JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
							Bundle bundle = new Bundle();
							bundle.putString("access_token", json.optString("access_token"));
							bundle.putString("uid", json.optString("uid"));
							bundle.putString("expires_in", json.optString("expires_in"));
							Oauth2AccessToken token = Oauth2AccessToken.parseAccessToken(bundle);
							if (token == null || !token.isSessionValid()) {
								throw new JSONException("no valid access_token in reply");
							}
							AccessTokenKeeper.writeAccessToken(context, token);
						} catch (Exception e) {
							e.printStackTrace();
							handler.onFailure(statusCode, headers, responseBody, e);
							return;
						}
						handler.onSuccess(statusCode, headers, responseBody);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
						handler.onFailure(statusCode, headers, responseBody, error);
					}
				});
	}

	/**
	 * Posts a status with a picture given by its link.
	 */
	public static void sendWeibo(Context context, String text, String imageUrl,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("access_token", getToken());
		params.put("status", text);
		params.put("url", imageUrl);
		new NetUnit().post(context, Conf.WEIBO_SERVER + "2/statuses/upload_url_text.json", params,
				handler);
	}

	/**
	 * Follows the app's own account. Weibo answers an account already followed with a failure
	 * whose body holds error code 20506.
	 */
	public static void AttentionWeibo(Context context, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("access_token", getToken());
		params.put("screen_name", APP_SCREEN_NAME);
		new NetUnit().post(context, Conf.WEIBO_SERVER + "2/friendships/create.json", params,
				handler);
	}

	private static String getToken() {
		Oauth2AccessToken token = AccessTokenKeeper.readAccessToken(Base.context);
		return token == null ? null : token.getToken();
	}
}
