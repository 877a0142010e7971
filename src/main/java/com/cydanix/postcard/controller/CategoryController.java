package com.cydanix.postcard.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.model.JsonParse;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.storage.DataStorage;

import org.json.JSONArray;
import org.json.JSONException;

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
        Handler han = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == 1) {
                    try {
                        // NetUnit cannot read "message" from an array, so it passes the body on as
                        // a success.
                        JSONArray jsonArray = new JSONArray((String) msg.obj);
                        DataStorage.parentCatelogModelHashMap.clear();
                        JsonParse.parseCategory(jsonArray);
                        AppController.setMessageToActivityByName("Special_Activity", 1);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        new NetUnit().getUrlWithUrlString(context, Conf.SERVER + "categories", han);
    }
}
