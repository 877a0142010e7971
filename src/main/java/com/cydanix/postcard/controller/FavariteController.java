package com.cydanix.postcard.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.model.JsonParse;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.storage.DataStorage;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is Favarite Data Controller
 * <p/>
 * Use to get New Data from server
 */
public class FavariteController {
    /**
     * True while a next page is on its way: reaching the last row and pulling up both ask for it,
     * and it is fetched once.
     */
    private static boolean loadingNextPage = false;

    /**
     * Loads 16 favorites per page. A refresh, or having no stored next page, starts at offset 0.
     * Results go to FavariteActivity as what 1 (success), 4 (failure) or 0 (no more pages).
     */
    public static void getNewData(final Context context, final boolean isRefresh) {
        if (!isRefresh && loadingNextPage) return;


        Handler han = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (!isRefresh) loadingNextPage = false;
                if (msg.arg1 == 1) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON is a failure, like arg1 0.
                        AppController.setMessageToActivityByName("FavariteActivity", 4);
                        return;
                    }
                    // optString gives "" when next is missing, and the length check below then
                    // treats that as the end of the list.
                    String nextPageUrl = jsonObject.optJSONObject("paging").optString("next");
                    if (isRefresh) {
                        // The list is cleared only after a successful response, so a failed
                        // refresh keeps the old items.
                        DataStorage.setFavariteModels(new ArrayList<>(), null);
                    }
                    DataStorage.addFavariteModles(JsonParse.parsePostCard(jsonObject.optJSONArray("favorites")), nextPageUrl);
                    AppController.setMessageToActivityByName("FavariteActivity", 1);
                    //success
                } else if (msg.arg1 == 0) {
                    AppController.setMessageToActivityByName("FavariteActivity", 4);
                    //fail
                }
            }
        };

        String requestURL;
        if (isRefresh || DataStorage.NextPage_favarite == null) {
            requestURL = Conf.getURLString(11);
            requestURL += "?limit=16&offset=0";
        } else {
            requestURL = DataStorage.NextPage_favarite;
        }

        // A stored next URL shorter than 10 characters means no more pages. A refresh always sends
        // a request.
        if (requestURL.length() < 10 && !isRefresh) {
            AppController.setMessageToActivityByName("FavariteActivity", 0);
        } else {
            if (!isRefresh) loadingNextPage = true;
            new NetUnit().getUrlWithUrlString(context, requestURL, han);
        }
    }
}
