package com.cydanix.postcard.sdk;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.storage.Conf;

/**
 * Calls to the postcard server whose replies go straight to the caller's handler, with no message
 * mapping. Requests carry the session cookie from the same PersistentCookieStore as NetUnit.
 */
public class Cydanix {

	private static final int PAGE_SIZE = 16;

	/**
	 * One page of a category's postcards. A null or empty nextPageUrl asks for the first page;
	 * otherwise the paging link from the previous reply is fetched as it is. The reply is
	 * {postcards, paging.next}.
	 */
	public static void getSubCatelogPostcard(Context context, int lastPosition, int categoryId,
			String nextPageUrl, JsonHttpResponseHandler handler) {
		Func.Sysout("Cydanix getSubCatelogPostcard category:" + categoryId + " lastPosition:" + lastPosition);
		if (nextPageUrl == null || nextPageUrl.length() == 0) {
			RequestParams params = new RequestParams();
			params.put("category_id", String.valueOf(categoryId));
			params.put("limit", String.valueOf(PAGE_SIZE));
			params.put("offset", "0");
			new NetUnit().get(context, Conf.getURLString(4), params, handler);
		} else {
			new NetUnit().get(context, nextPageUrl, null, handler);
		}
	}

	/**
	 * Token for uploading a recording. The reply body is the bare token.
	 */
	public static void uptoken(Context context, AsyncHttpResponseHandler handler) {
		// NetUnit.get only takes a JSON handler, so the client is built here the same way.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setCookieStore(new PersistentCookieStore(context));
		client.setTimeout(15000);
		client.get(context, Conf.SERVER + "audio/uptoken", handler);
	}

	/**
	 * Posts a card with its text only. The reply body is the share link.
	 */
	public static void posts(Context context, int postcardId, String message,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("postcard_id", String.valueOf(postcardId));
		params.put("message", message);
		new NetUnit().post(context, Conf.SERVER + "posts", params, handler);
	}

	/**
	 * Posts a card with its text and an uploaded recording (its upload key and length in
	 * seconds). The reply body is the share link.
	 */
	public static void posts(Context context, int postcardId, String audioKey, int seconds,
			String message, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("postcard_id", String.valueOf(postcardId));
		params.put("message", message);
		params.put("audio", audioKey);
		params.put("seconds", String.valueOf(seconds));
		new NetUnit().post(context, Conf.SERVER + "posts", params, handler);
	}
}
