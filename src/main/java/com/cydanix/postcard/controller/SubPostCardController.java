/*
 * Loads one category's postcards page by page, keeping the next-page URL in a static field shared
 * by all callers and categories. When no URL is stored, which is the case after a refresh, it
 * sends category_id as a parameter to a URL from Conf; later calls follow the stored next link.
 * The list returned by JsonParse.parsePostCard is not kept here, and no activity is signalled.
 */
package com.cydanix.postcard.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.model.JsonParse;
import com.cydanix.postcard.storage.Conf;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is SubPostCard Data Controller
 * <p/>
 * Use to get New Data from server
 */
public class SubPostCardController {

    /**
     * Null means the next call starts from the category's first page.
     */
    public static String nextPageUrl=null;
    public static void getNewData(final Context context, final boolean isRefresh,int categoryID) {
        if(isRefresh){
            // Resetting before the request makes the branch below build the category request.
            nextPageUrl=null;
        }

        Handler han = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == 1) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON is a failure, like arg1 0.
                        return;
                    }
                    // Overwritten on each successful response.
                    nextPageUrl = jsonObject.optJSONObject("paging").optString("next");
                    if (isRefresh) {
                    }
                    JsonParse.parsePostCard(jsonObject.optJSONArray("postcards"));
                    //success
                } else if (msg.arg1 == 0) {
                    //fail
                }
            }
        };

        String requestURL;
        // On the next-link branch categoryID is not used; the stored URL alone decides the page.
        if (nextPageUrl == null) {
            requestURL = Conf.getURLString(4);
            RequestParams params=new RequestParams();
            params.put("category_id",categoryID+"");
            new NetUnit().getUrlWithUrlStringAndParams(context,requestURL,han,params);
        } else {
            requestURL = nextPageUrl;
            new NetUnit().getUrlWithUrlString(context,requestURL,han);
        }
    }
}
