// Stand-in for the Weibo SDK's SsoHandler (com.sina.weibo.sdk.auth.sso): there is no Weibo app
// here, so authorize() goes the web sign-in way against the Weibo server (system property
// postcard.weibo): the authorize page answers with a redirect carrying a code, which is traded
// for an access token. The result reaches the listener on the main thread.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class SsoHandler {
	private final WeiboAuth weiboAuth;

	/**
	 * The activity is ignored here; the Weibo SDK uses it to start the Weibo app's sign-in or its
	 * web sign-in dialog.
	 */
	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.weiboAuth = weiboAuth;
	}

	/**
	 * Nobody is shown a sign-in page, and onCancel is never called here, whereas the SDK calls
	 * onCancel when the user backs out of sign-in.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final Handler mainHandler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					final Bundle values = signIn();
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onComplete(values);
						}
					});
				} catch (final WeiboException e) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							listener.onWeiboException(e);
						}
					});
				}
			}
		}.start();
	}

	/**
	 * Only the Weibo app's sign-in answers through an activity result; the web sign-in used here
	 * has already answered the listener, so there is nothing to do.
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}

	private Bundle signIn() {
		String server = System.getProperty("postcard.weibo", "https://api.weibo.com/");
		HttpURLConnection conn = null;
		try {
			String appKey = URLEncoder.encode(weiboAuth.getAppKey(), "UTF-8");
			String redirect = URLEncoder.encode(weiboAuth.getRedirectUrl(), "UTF-8");

			conn = (HttpURLConnection) new URL(server + "oauth2/authorize?client_id=" + appKey
					+ "&redirect_uri=" + redirect + "&response_type=code"
					+ "&scope=" + URLEncoder.encode(weiboAuth.getScope(), "UTF-8")).openConnection();
			conn.setInstanceFollowRedirects(false);
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			int status = conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			conn.disconnect();
			String code = location == null ? null : Uri.parse(location).getQueryParameter("code");
			if (code == null || code.length() == 0) {
				throw new WeiboException("authorize: HTTP " + status + ", no code in the redirect");
			}

			conn = (HttpURLConnection) new URL(server + "oauth2/access_token").openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			String body = "client_id=" + appKey + "&redirect_uri=" + redirect
					+ "&grant_type=authorization_code&code=" + URLEncoder.encode(code, "UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new WeiboException("access_token: HTTP " + status);
			}
			JSONObject json = new JSONObject(read(conn.getInputStream()));

			Bundle values = new Bundle();
			values.putString("access_token", json.getString("access_token"));
			values.putString("uid", json.getString("uid"));
			values.putString("expires_in", json.getString("expires_in"));
			values.putString("code", code);
			return values;
		} catch (WeiboException e) {
			throw e;
		} catch (Exception e) {
			throw new WeiboException("Weibo sign-in failed: " + e, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		in.close();
		return buf.toString("UTF-8");
	}
}
