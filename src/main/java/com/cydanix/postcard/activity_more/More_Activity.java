/*
 * Hosts the "more" screen: a user header, a sign-out button and rows that open further screens
 * through AppController.startFragment. The collect and profile rows need DataStorage.userModel and
 * otherwise call AppController.goToLogin. The feedback, settings, about and app recommendation
 * rows open without that check. refreshView redraws the header from DataStorage.userModel when its
 * message has what equal to 100. The activity registers with AppController in onCreate,
 * unregisters in onDestroy, and hands back presses and activity results to it.
 */
package com.cydanix.postcard.activity_more;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.cydanix.postcard.R;
import com.cydanix.postcard.application.MyApplication;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.IBaseActivity;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.KeyBoard;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.storage.DataStorage;
import com.umeng.analytics.MobclickAgent;

public class More_Activity extends FragmentActivity implements IBaseActivity
{
    /**
     * Set to this in onCreate, so it points at the most recently created instance.
     */
    public static Context context;
    Button btn_more_signout;
    LinearLayout lay_more_username;
    TextView tv_more_username;
    ImageView iv_more_avatar;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = this;
        // Registered before the layout is set. onDestroy removes it again before super.onDestroy.
        AppController.addActivity(this);
        setContentView(R.layout.activity_more);
        LinearLayout lay_more_apprecomment = (LinearLayout) findViewById(R.id.lay_more_apprecomment);
        LinearLayout lay_more_checkupdate = (LinearLayout) findViewById(R.id.lay_more_checkupdate);
        LinearLayout lay_more_about = (LinearLayout) findViewById(R.id.lay_more_about);
        LinearLayout lay_more_setting = (LinearLayout) findViewById(R.id.lay_more_setting);
        LinearLayout lay_more_feedback = (LinearLayout) findViewById(R.id.lay_more_feedback);
        LinearLayout lay_more_collect = (LinearLayout) findViewById(R.id.lay_more_collect);

        btn_more_signout = (Button) findViewById(R.id.btn_more_signout);
        btn_more_signout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Runs only when Func.showDialogComm sends it a message. It ignores the message's
                // content and signs out every time.
                Handler handler = new Handler()
                {
                    @Override
                    public void handleMessage(Message msg)
                    {
                        super.handleMessage(msg);
                        // Clearing userModel and then calling refreshView with what 100 switches
                        // the header to the signed-out state and hides this button.
                        DataStorage.setUserModel(null);
                        Message msg1 = new Message();
                        msg1.what = 100;

                        refreshView(msg1);
                    }
                };
                Func.showDialogComm("确定要注销帐号吗？", More_Activity.this, handler);
            }
        });

        lay_more_collect.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Favourites need a signed-in user. Without one, the login screen opens instead.
                if(DataStorage.userModel == null)
                {
                    AppController.goToLogin();

                }else
                {
                    FavariteActivity favariteActivity = new FavariteActivity();
                    TitleEvent titleEvent = new TitleEvent(-2, -1, "我的收藏", "", "", null, null);
                    AppController.startFragment(favariteActivity,titleEvent);
                }

            }
        });

        // 显示用户资料
        tv_more_username = (TextView) findViewById(R.id.tv_more_username);

        iv_more_avatar = (ImageView) findViewById(R.id.iv_more_avatar);
        lay_more_username = (LinearLayout) findViewById(R.id.lay_more_username);
        lay_more_username.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The profile fragment reads userModel directly, and this check keeps it non-null
                // when that fragment opens.
                if(DataStorage.userModel == null)
                {
                    AppController.goToLogin();

                }else
                {
                    Fragment_UserInfo fragment_userInfo = new Fragment_UserInfo();
                    TitleEvent titleEvent = new TitleEvent(-2, -1, "个人资料", "", "", null, null);
                    AppController.startFragment(fragment_userInfo,titleEvent);
                }
            }
        });

        lay_more_feedback.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // This row and the settings, about and recommendation rows below open without a
                // login check.
                TitleEvent titleEvent = new TitleEvent(-1, -2, null, null, 0, "反馈", false);
                FeedBackActivity feedBackActivity = new FeedBackActivity();
                AppController.startFragment(feedBackActivity, titleEvent);
            }
        });
        lay_more_setting.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                TitleEvent titleEvent = new TitleEvent(-1, -2, null, null, 0, "设置", false);
                SettingActivity settingActivity = new SettingActivity();
                AppController.startFragment(settingActivity, titleEvent);
            }
        });
        lay_more_about.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                TitleEvent titleEvent = new TitleEvent(-1, -2, null, null, 0, "关于我们", false);
                AboutActivity aboutActivity = new AboutActivity();
                AppController.startFragment(aboutActivity, titleEvent);
            }
        });
        // The update check is handed to the application object. The cast throws ClassCastException
        // unless the application class is MyApplication.
        lay_more_checkupdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ((MyApplication) getApplication()).more_checkUpdate();
            }
        });
        lay_more_apprecomment.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                TitleEvent titleEvent = new TitleEvent(-1, -2, null, null, 0, "应用推荐", false);
                AppRecomment appRecomment = new AppRecomment();
                AppController.startFragment(appRecomment, titleEvent);
            }
        });
    }


    @Override
    public void initView()
    {

    }

    @Override
    public void init()
    {

    }

    /**
     * Only what == 100 is handled, and other messages are ignored. Within this class it is called
     * only from the sign-out handler.
     */
    @Override
    public void refreshView(Message msg) {
        if (msg.what == 100) {
            if (DataStorage.userModel != null)
            {
                Func.Sysout(DataStorage.userModel.toString());
                // The name is set at once. The avatar arrives asynchronously, and a failed load
                // falls back to the rounded default.
                tv_more_username.setText(DataStorage.userModel.nickname);
                ImageLoader.getInstance().loadImage(DataStorage.userModel.avatar_url,new ImageLoadingListener()
                {
                    @Override
                    public void onLoadingStarted(String s, View view)
                    {

                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason)
                    {
                        iv_more_avatar.setImageBitmap(Base.setRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar)));
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap)
                    {
                        iv_more_avatar.setImageBitmap(Base.setRoundBitmap(bitmap));
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view)
                    {

                    }
                });
                // Sign-out is visible only while a user is stored. The else branch hides it with
                // GONE, so it takes no layout space.
                btn_more_signout.setVisibility(View.VISIBLE);

            } else {
                // The label reads "not signed in", and the default avatar replaces any earlier
                // picture.
                tv_more_username.setText("未登录");
                iv_more_avatar.setImageBitmap(Base.setRoundBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.default_avatar)));
                btn_more_signout.setVisibility(View.GONE);
            }

            Func.Sysout(getClass().getName() + " resume");
            Func.DebugShowInToast(Base.context, "More Activity resume");

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back presses go to AppController after the keyboard is hidden. Back returns true, so
        // the default back handling never runs; other keys, such as volume, reach the framework.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            KeyBoard.hide(this);
            AppController.BackEvent(keyCode, event);
        }
        return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Func.DebugShowInToast(this, "more_Activity onActivityResult");
        // Each result is passed to AppController.OnActivityResult after super.onActivityResult,
        // whatever its request or result code.
        AppController.OnActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Umeng page timing: onPageStart here pairs with onPageEnd in onPause under the same class
        // name.
        MobclickAgent.onPageStart(getClass().getName());
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPageEnd(getClass().getName());
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Unregisters first, so AppController stops listing this activity before the framework
        // tears it down.
        AppController.removeActivity(this);
        super.onDestroy();
    }

}
