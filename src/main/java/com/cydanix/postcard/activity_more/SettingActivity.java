/*
 * Settings screen with two controls. One is a switch icon that stops or resumes JPush
 * notifications; the other is a row that clears the image cache after the user confirms. The cache
 * is cleared on a worker thread, and the success toast is posted back through a Handler created
 * with the fragment.
 */
package com.cydanix.postcard.activity_more;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.jpush.android.api.JPushInterface;

import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncFile;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 设置
 */
public class SettingActivity extends BaseFragment {
    LinearLayout lay_setting_clearcache;
    ImageView iv_setting_push;
    /**
     * Given to Func.showDialogComm as the confirm callback. Any message it receives starts
     * ClearCache.
     */
    Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ClearCache();
        }
    };
    /**
     * Created when the fragment is constructed, so it posts to that thread's looper. That is the
     * main thread when More_Activity builds the fragment in a click listener.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_setting, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        lay_setting_clearcache = (LinearLayout) getView().findViewById(R.id.lay_setting_clearcache);
        iv_setting_push = (ImageView) getView().findViewById(R.id.iv_setting_push);
        // The icon follows JPush's current state, not a saved preference, so it matches on every
        // visit.
        if (JPushInterface.isPushStopped(getActivity().getApplicationContext()))
        {
            iv_setting_push.setImageResource(R.drawable.switch_off);
        } else
        {
            iv_setting_push.setImageResource(R.drawable.switch_on);
        }

        iv_setting_push.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips the state JPush reports and sets the matching icon.
                if (!JPushInterface.isPushStopped(getActivity().getApplicationContext()))
                {
                    JPushInterface.stopPush(getActivity().getApplicationContext());
                    iv_setting_push.setImageResource(R.drawable.switch_off);
                } else
                {
                    JPushInterface.resumePush(getActivity().getApplicationContext());
                    iv_setting_push.setImageResource(R.drawable.switch_on);
                }
            }
        });

        lay_setting_clearcache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Func.showDialogComm("您确定要清除图片缓存吗?", getActivity(), han);
            }
        });
    }

    public void ClearCache() {
        // Deletion runs off the main thread. The toast goes through handler because views must be
        // touched on the main thread.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                // Delete results are not checked, so the success toast appears in every case.
                deleteFolder(new File(FuncFile.getFile1("cache").getAbsolutePath()));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Func.toast(getActivity(), "清除成功");
                    }
                });
            }
        };
        thread.start();

    }

    /**
     * Deletes only the folder's direct entries and ignores each result. File.delete leaves a
     * non-empty subfolder in place, and a missing folder makes listFiles return null, so nothing
     * happens.
     */
    public void deleteFolder(File folder) {
        File[] files = folder.listFiles();
        if (files != null)
            for (File f : files) {
                f.delete();
            }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Umeng page timing: onPageStart here pairs with onPageEnd in onPause.
        MobclickAgent.onPageStart(getClass().getName());
    }
    @Override
    public void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }
}
