/*
 * Both methods post form fields through NetUnit(true) and wrap the caller's handler with
 * storeUserThen. The wrapper stores the user and then passes the same message on.
 */
package com.cydanix.postcard.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.model.UserModel;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.storage.DataStorage;
import com.loopj.android.http.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mail login and sign-up. The caller's handler gets NetUnit's msg.arg1: 1 success, 0 network
 * failure, -1 wrong email or password, -2 email already registered, -3 nickname taken. On success
 * the user is stored before the handler runs, so the caller can read DataStorage.userModel.
 */
public class LoginController {

    public static void loginWithMail(Context context, String email, String password, Handler handler) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        // The reply reaches storeUserThen's wrapper first, never the caller's handler directly.
        new NetUnit(true).postUrlWithurlStringAndParams(context, Conf.SERVER + "users/login",
                storeUserThen(handler), params);
    }

    public static void signupWithMail(Context context, String nickname, String email, String password, Handler handler) {
        RequestParams params = new RequestParams();
        params.put("nickname", nickname);
        params.put("email", email);
        params.put("password", password);
        new NetUnit(true).postUrlWithurlStringAndParams(context, Conf.SERVER + "users/signup",
                storeUserThen(handler), params);
    }

    /**
     * The reply is {message, user:{id, nickname, email, avatar_url}}.
     */
    private static Handler storeUserThen(final Handler handler) {
        return new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only a success reply is parsed. Every other code reaches the caller unchanged.
                if (msg.arg1 == 1) {
                    String content = (String) msg.obj;
                    try {
                        // If the body has a "user" object, only that object is parsed. Otherwise,
                        // or on a JSON error, the whole body goes to UserModel.parse as it is.
                        JSONObject user = new JSONObject(content).optJSONObject("user");
                        if (user != null) {
                            content = user.toString();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    UserModel userModel = new UserModel();
                    userModel.parse(content);
                    DataStorage.setUserModel(userModel);
                }
                // The caller's handler is called directly on the same thread with the same
                // Message, not posted again.
                handler.handleMessage(msg);
            }
        };
    }
}
