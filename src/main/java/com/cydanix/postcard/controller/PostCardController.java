/*
 * Fetches postcard data and reports to the activity registered under the name PostCard_Activity
 * through AppController. getTitlePicture loads categories, which JsonParse.parsePictureBar
 * consumes, and signals what 11. getNewData loads the first page on refresh or follows the stored
 * next-page URL, replaces or appends DataStorage's postcard list, and signals 1 on success, 4 on
 * failure and 0 when no next page is left. NetUnit replies through a Handler whose arg1 is 1 for
 * success and 0 for failure.
 */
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
 * This is PostCard Data Controller
 * <p/>
 * Use to get New Data from server
 */
public class PostCardController {
    public static void getTitlePicture(final Context context) {
        Handler han = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == 1) {
                    JSONObject jsonObject = null;
                    try {
                        // The reply body is expected as a String in msg.obj.
                        jsonObject = new JSONObject((String) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON is a failure, which sends nothing.
                        return;
                    }
                    JsonParse.parsePictureBar(jsonObject.optJSONArray("categories"));
                    // Sent only after parsing, so the activity can read the parsed categories.
                    AppController.setMessageToActivityByName("PostCard_Activity", 11);
                    //success
                } else if (msg.arg1 == 0) {
                    //fail
                }
            }
        };
        String requestURL = Conf.getURLString(3);
        new NetUnit().getUrlWithUrlString(context, requestURL, han);
    }

    /**
     * True while a next page is on its way: reaching the last row and pulling up both ask for it,
     * and it is fetched once.
     */
    private static boolean loadingNextPage = false;

    public static void getNewData(final Context context, final boolean isRefresh) {
        // A next-page call is dropped while another is in flight; a refresh always proceeds.
        if (!isRefresh && loadingNextPage) return;


        Handler han = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Cleared before parsing, so even a failed page allows another attempt.
                if (!isRefresh) loadingNextPage = false;
                if (msg.arg1 == 1) {
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject((String) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON is a failure, like arg1 0.
                        AppController.setMessageToActivityByName("PostCard_Activity", 4);
                        return;
                    }
                    // An absent next link yields an empty string, which the length check below
                    // treats as the end of the list.
                    String nextPageUrl = jsonObject.optJSONObject("paging").optString("next");
                    if (isRefresh) {
                        // A refresh clears the stored list and next URL before appending, so the
                        // list restarts at page one.
                        DataStorage.setPostCardModels(new ArrayList<>(), null);
                    }
                    // Appends this page and stores its next link for the following call.
                    DataStorage.addPostCardModles(JsonParse.parsePostCard(jsonObject.optJSONArray("postcards")), nextPageUrl);
                    AppController.setMessageToActivityByName("PostCard_Activity", 1);
                    //success
                } else if (msg.arg1 == 0) {
                    AppController.setMessageToActivityByName("PostCard_Activity", 4);
                    //fail
                }
            }
        };

        String requestURL;
        // A null next URL means no page has been fetched yet, so the request starts at offset 0
        // with 16 items.
        if (isRefresh || DataStorage.NextPage_PostCard == null) {
            requestURL = Conf.getURLString(0);
            requestURL += "?limit=16&offset=0";
        } else {
            requestURL = DataStorage.NextPage_PostCard;
        }

        // Example: a stored next link of "" has length 0, below 10, so what 0 is sent and no
        // request is made; a refresh skips the check because its URL is built here.
        if (requestURL.length() < 10 && !isRefresh) {
            AppController.setMessageToActivityByName("PostCard_Activity", 0);
        } else {
            // Set only for next-page loads, matching the reset in the handler.
            if (!isRefresh) loadingNextPage = true;
            new NetUnit().getUrlWithUrlString(context, requestURL, han);
        }
    }
}
