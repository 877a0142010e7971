package com.cydanix.postcard.controller;

import android.content.Context;

import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.model.JsonParse;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.storage.DataStorage;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONArray;

/**
 * Category Data Controller
 * <p/>
 * Loads the category tree (a bare JSON array) into DataStorage.parentCatelogModelHashMap.
 */
public class CategoryController {
    /**
     * On success the map holds exactly the server's tree, and Special_Activity gets what 1 to
     * redraw its grid. A failure keeps what the map had (for example from the cache).
     */
    public static void GetData(final Context context) {
        // NetUnit's raw get: its message mapping reads objects, and this reply is an array.
        new NetUnit().get(context, Conf.SERVER + "categories", null, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                DataStorage.parentCatelogModelHashMap.clear();
                JsonParse.parseCategory(jsonArray);
                AppController.setMessageToActivityByName("Special_Activity", 1);
            }
        });
    }
}
