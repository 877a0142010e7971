package com.cydanix.postcard.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.cydanix.postcard.BuildConfig;
import com.cydanix.postcard.activity_more.More_Activity;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncFile;
import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.storage.Conf;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

import cn.jpush.android.api.JPushInterface;

/**
 * Starts the image loader and push, and serves the version for feedback and the update check.
 */
public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // FuncFile reads Base.context when no card is mounted; the image cache folder is found
        // through it below.
        Base.context = getApplicationContext();
        initImageLoader();
        JPushInterface.init(this);
    }

    /**
     * Images are cached on disc in FuncFile's "cache" folder, which Settings' "clear cache" empties.
     */
    private void initImageLoader() {
        File cacheDir = new File(FuncFile.getFileAbsolutePathString1("cache"));
        cacheDir.mkdirs();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getApplicationContext())
                .discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(options)
                .build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * The version name of this build, e.g. "1.2.0".
     */
    public String getVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Asks the server for the newest version ({message, version_code, version_name, url}) and
     * tells the user on the More screen whether this build is current; a newer one can be opened
     * in the browser.
     */
    public void more_checkUpdate() {
        final Context context = More_Activity.context;
        Handler han = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.arg1 != 1) {
                    Func.toast(context, "检查更新失败，请稍后重试");
                    return;
                }
                try {
                    JSONObject json = new JSONObject((String) msg.obj);
                    int versionCode = json.getInt("version_code");
                    String versionName = json.optString("version_name");
                    final String url = json.optString("url");
                    if (versionCode > BuildConfig.VERSION_CODE) {
                        Handler confirm = new Handler() {
                            @Override
                            public void handleMessage(Message msg) {
                                super.handleMessage(msg);
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        };
                        Func.showDialogComm("发现新版本 " + versionName + "，是否前往下载？", context, confirm);
                    } else {
                        Func.toast(context, "当前已是最新版本");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Func.toast(context, "检查更新失败，请稍后重试");
                }
            }
        };
        new NetUnit(true).getUrlWithUrlString(context, Conf.SERVER + "version", han);
    }
}
