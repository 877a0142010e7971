package com.cydanix.postcard.storage;

import com.cydanix.postcard.func.FuncInt;

/**
 * Server addresses and the pixel sizes of postcard pictures. The addresses are settings: the
 * system properties postcard.server, postcard.upload and postcard.weibo replace the defaults, so
 * that a run can point the app at a server on this machine.
 */
public class Conf {
    public static String SERVER = "http://api.greetings.example/v1/";
    public static String UPLOAD_SERVER = "http://up.qiniu.com/";
    public static String WEIBO_SERVER = "https://api.weibo.com/";

    public static int POSTCARD_WIDTH;
    public static int POSTCARD_HEIGHT;
    public static int POSTCARD_MAX_HEIGHT;
    public static int SUB_POSTCARD_WIDTH;
    public static int SUB_POSTCARD_HEIGHT;

    static {
        init();
    }

    /**
     * Reads the address settings and derives the picture sizes from the screen width: a card is
     * the screen less its margins, two thirds as tall as wide.
     */
    public static void init() {
        SERVER = System.getProperty("postcard.server", SERVER);
        UPLOAD_SERVER = System.getProperty("postcard.upload", UPLOAD_SERVER);
        WEIBO_SERVER = System.getProperty("postcard.weibo", WEIBO_SERVER);

        POSTCARD_WIDTH = FuncInt.screenWidth - FuncInt.dp(20);
        POSTCARD_HEIGHT = POSTCARD_WIDTH * 2 / 3;
        POSTCARD_MAX_HEIGHT = FuncInt.windowHeight;
        SUB_POSTCARD_WIDTH = (FuncInt.screenWidth - FuncInt.dp(30)) / 2;
        SUB_POSTCARD_HEIGHT = SUB_POSTCARD_WIDTH * 2 / 3;
    }

    public static String getURLString(int index) {
        switch (index) {
            case 0: return SERVER + "postcards";
            case 3: return SERVER + "banners";
            case 4: return SERVER + "category_postcards";
            case 5: return SERVER + "loading_page";
            case 6: return SERVER + "postcards/";
            case 9: return SERVER + "favorites/add";
            case 10: return SERVER + "favorites/remove";
            case 11: return SERVER + "favorites";
            case 12: return SERVER + "users/password_reset";
            case 13: return SERVER + "users/avatar";
            case 14: return SERVER + "users/nickname";
            case 15: return SERVER + "uptoken";
            case 16: return SERVER + "users/oauth_signup";
            case 17: return SERVER + "users/oauth_login";
            case 100: return WEIBO_SERVER + "2/users/show.json";
            default: return null;
        }
    }
}
