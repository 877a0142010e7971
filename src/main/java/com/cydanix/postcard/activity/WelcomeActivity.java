/*
 * Splash screen shown at app start: it shows the stored loading picture if there is one, sets up
 * shared helpers and analytics, and starts the category, postcard and title-picture loads. Two
 * seconds later a posted runnable opens the guide on first use or the main screen otherwise, warns
 * when the network is down, and finishes the activity. onDestroy drops that runnable if the screen
 * is left earlier. GetLoadingPicture asks the server for the loading picture and stores its URL
 * for the next launch. Through HandlerDisplayImage, it also shows the picture now once the image
 * has loaded.
 */
package com.cydanix.postcard.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.cydanix.postcard.R;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.CategoryController;
import com.cydanix.postcard.controller.PostCardController;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncFile;
import com.cydanix.postcard.func.FuncInt;
import com.cydanix.postcard.func.FuncNet;
import com.cydanix.postcard.func.FuncStr;
import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.storage.Conf;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity {
    /**
     * Runs the delayed start-up step; onDestroy clears its queue.
     */
    Handler han = new Handler();

    ImageView welcome_postcard;
    ImageView welcome_title;
    ImageView iv_welcome_background;
    /**
     * Key under which the loading picture URL is stored; the value "0" means there is none.
     */
    private final String LoadingPicture = "LoadingPicture";
    /**
     * First-use flag key; a flag of "1" under it means the guide has already been shown.
     */
    private String firstUseKey = "isFirstUse120";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String deviceInfo = getDeviceInfo(this);
        Func.Sysout("deviceInfo:" + deviceInfo);
        Func.DebugShowInToast(this, "Debug Model Version:" + getVersionName());
        setContentView(R.layout.activity_welcome);
        welcome_postcard = (ImageView) findViewById(R.id.welcome_postcard);
        welcome_title = (ImageView) findViewById(R.id.welcome_title);
        iv_welcome_background = (ImageView) findViewById(R.id.iv_welcome_background);

        String loadingPicturePath = FuncStr.readLog(this, LoadingPicture, "0");

        // A stored URL replaces the default postcard and title images with that picture as the
        // background.
        if (!loadingPicturePath.equals("0")) {
            ImageLoader.getInstance().displayImage(loadingPicturePath, iv_welcome_background);
            welcome_postcard.setVisibility(View.GONE);
            welcome_title.setVisibility(View.GONE);
        }
        Base.context = getApplicationContext();
        FuncInt.init(this);

        //umeng
        MobclickAgent.setDebugMode(true);
        MobclickAgent.onError(this);
        Func.DebugShowInToast(this, loadingPicturePath);
        //umeng end

        //流程
        Conf.init();
        // Runs after Conf.init(), since the request URL is taken from Conf.
        GetLoadingPicture();
        CategoryController.GetData(this);
        PostCardController.getNewData(this, true);
        PostCardController.getTitlePicture(this);

        han.postDelayed(new Runnable() {

            @Override
            public void run() {
                String flag = FuncStr.readLog(WelcomeActivity.this, firstUseKey, "0");

                // Any value other than "1", including the default "0" on a first launch, sends the
                // user to the guide. The flag is recorded so later launches go to the main screen.
                if (!flag.equals("1")) {
                    FuncStr.writeLog(WelcomeActivity.this, firstUseKey, "1");
                    Intent intent = new Intent(WelcomeActivity.this, Guid_Activity.class);
                    startActivity(intent);
                } else {

                    startActivity(new Intent(WelcomeActivity.this, PostCardProject.class));
                }

                // 告诉用户没联网
                if (!FuncNet.isNetworkAvailable(WelcomeActivity.this)) {

                    // Only a toast; the next screen is opened either way.
                    Func.toast(WelcomeActivity.this, "无法连接网络，请检查网络设置");
                }

                // Finishing the splash means Back from the next screen does not return here.
                finish();

            }
        }, 2000);

        AppController.ReadCache();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart(getClass().getName());
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Left (Back) before the two seconds: the guide or main screen is not opened after all.
        han.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    //启动页的图片
    private void GetLoadingPicture() {
        // A local handler, separate from the field han, receives the NetUnit response.
        Handler han = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                JSONObject json = null;
                // Only an `arg1` of 1 is handled. A body that is not valid JSON is dropped, and the
                // stored picture stays as it was.
                if (msg.arg1 == 1) {
                    Func.Sysout((String) msg.obj);
                    try {
                        json = new JSONObject((String) msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }
                    // optString gives an empty string when the key is absent, but isNull below
                    // covers both a missing key and a JSON null.
                    String loadingPicture = json.optString("loading_page");

                    Func.DebugShowInToast(WelcomeActivity.this,
                            "loading_page" + json.isNull("loading_page") + ":" + FuncFile.getFileAbsolutePathString1(FuncStr.GetFileNameFormURL(loadingPicture)));

                    if (json.isNull("loading_page")) {
                        // Storing "0" means the next launch keeps the default images.
                        FuncStr.writeLog(WelcomeActivity.this, LoadingPicture, "0");
                    } else {
                        // The URL is stored for later launches, where onCreate passes it to
                        // displayImage.
                        FuncStr.writeLog(WelcomeActivity.this, LoadingPicture, loadingPicture);
                        Message msg2 = new Message();
                        msg2.obj = loadingPicture;
                        msg2.arg1 = 1;
                        Func.Sysout("WelcomeActivity loadingPicture:" + loadingPicture);
                        // Called directly rather than posted, so the image load starts at once
                        // within this same call.
                        HandlerDisplayImage.handleMessage(msg2);
                    }


                }
            }
        };
        NetUnit net = new NetUnit();
        net.getUrlWithUrlString(this, Conf.getURLString(5), han);

    }

    /**
     * Loads the image named by msg.obj and, once it has loaded, sets it as the background and
     * hides the default images. A failed or cancelled load changes nothing.
     */
    private Handler HandlerDisplayImage = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ImageLoader.getInstance().loadImage((String) msg.obj, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {

                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    Func.DebugShowInToast(WelcomeActivity.this, "s:" + imageUri);
                    iv_welcome_background.setImageBitmap(bitmap);
                    welcome_postcard.setVisibility(View.GONE);
                    welcome_title.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {

                }
            });

        }
    };

    private String getVersionName() {
        // Fallback returned when the package lookup fails.
        String versionname = "1.11";
        try {
            // 获取packagemanager的实例
            PackageManager packageManager = getPackageManager();
            // getPackageName()是当前应用的包名，0表示不需要额外信息
            PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            versionname = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionname;
    }


    /**
     * Builds a JSON string with mac and device_id. When the id is empty, it falls back from the
     * telephony device id to the MAC and then to ANDROID_ID. For example, with no telephony id but
     * a MAC present, both keys hold the MAC. Any exception, such as a missing service or
     * permission, is caught and null is returned.
     */
    public static String getDeviceInfo(Context context) {
        String device_info = null;
        try {
            JSONObject json = new JSONObject();

            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String device_id = tm.getDeviceId();

            WifiManager wifi = (WifiManager) context
                    .getSystemService(Context.WIFI_SERVICE);

            String mac = wifi.getConnectionInfo().getMacAddress();
            json.put("mac", mac);

            if (TextUtils.isEmpty(device_id)) {
                device_id = mac;
            }

            if (TextUtils.isEmpty(device_id)) {
                device_id = Settings.Secure.getString(
                        context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            json.put("device_id", device_id);

            device_info = json.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return device_info;
    }
}
