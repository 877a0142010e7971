/*
 * Handles one postcard per instance: getPostCardDetialInfo fetches details by id and hands a
 * parsed CardInfoModel to the caller's Handler, while addFavarite and removeFavarite post the card
 * id and report the result. Each method saves the caller's Handler in a field that the request
 * Handler reads only when the response arrives, so a second call on the same instance before the
 * first answers redirects the first reply too. Caller Handlers get a Message with arg1 1 on
 * success and 0 on failure; the detail fetch reports nothing when it fails.
 */
package com.cydanix.postcard.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.model.CardInfoModel;
import com.cydanix.postcard.model.JsonParse;
import com.cydanix.postcard.storage.Conf;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is PostCard Detail Data Controller
 * This is post Card Favarite Controller
 * <p/>
 * Use to get New Data from server
 */
public class SendPostCardController {


    /**
     * Target for detail results, read when the response arrives.
     */
    Handler handler;
    public void getPostCardDetialInfo(final Context context, int id, Handler han) {
        handler=han;
        Handler requestHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == 1) {
                    JSONObject jsonObject= null;
                    try {
                        jsonObject = new JSONObject(msg.obj.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not JSON is a failure, like arg1 0.
                        return;
                    }
                    // The parsed model travels in obj with arg1 1.
                    CardInfoModel cardInfoModel= JsonParse.parseCardInfo(jsonObject);
                    Message message=new Message();
                    message.arg1=1;
                    message.obj=cardInfoModel;
                    // handleMessage is called directly rather than posted, so it runs
                    // synchronously on the thread handling requestHandler.
                    handler.handleMessage(message);
                } else if (msg.arg1 == 0) {
                    //fail
                }
            }
        };
        // The id is appended directly to the URL returned by Conf.
        String requestURL=Conf.getURLString(6)+id;

        NetUnit netUnit = new NetUnit();
        netUnit.getUrlWithUrlString(context,requestURL,requestHandler);
    }


    /**
     * Shared by addFavarite and removeFavarite, so the latest call on this instance owns the
     * reply.
     */
    Handler favHandler;
    public void removeFavarite(final Context context, Handler han,int CardId) {
        favHandler=han;
        Handler requestHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Success and failure are passed on as bare arg1 values with no body.
                if (msg.arg1 == 1) {
                    Message message=new Message();
                    message.arg1=1;
                    favHandler.handleMessage(message);
                }else if(msg.arg1==0){
                    Message message=new Message();
                    message.arg1=0;
                    favHandler.handleMessage(message);
                }
            }
        };

        String requestURL=Conf.getURLString(10);
        RequestParams params=new RequestParams();
        // The id is sent as a string form field.
        params.put("postcard_id", CardId+"");
        NetUnit netUnit = new NetUnit(true);
        netUnit.postUrlWithurlStringAndParams(context, requestURL, requestHandler, params);
    }

    public void addFavarite(final Context context, Handler han,int CardId) {
        favHandler=han;
        Handler requestHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 == 1) {
                    Message message=new Message();
                    message.arg1=1;
                    favHandler.handleMessage(message);
                }else if(msg.arg1==0){
                    Message message=new Message();
                    message.arg1=0;
                    favHandler.handleMessage(message);
                }
            }
        };

        // Same request shape as removeFavarite; only the Conf URL index differs.
        String requestURL=Conf.getURLString(9);
        RequestParams params=new RequestParams();
        params.put("postcard_id", CardId+"");
        NetUnit netUnit = new NetUnit(true);
        netUnit.postUrlWithurlStringAndParams(context, requestURL, requestHandler, params);
    }


}
