/*
 * Keeps app-wide static state for a three-tab UI: a registry of live activities that can be sent
 * Messages by class-name substring, one FragmentManager per tab, and per-tab stacks of TitleEvents
 * that mirror each tab's fragment back stack. startFragment pushes a TitleEvent and adds a tagged
 * fragment; GoToBack pops both and redraws the title bar, or at a tab's root starts the
 * press-twice exit. Back-key and activity-result events go to the fragment whose tag equals one
 * shared counter, when it has the matching public method. initTitleEvent must run, and the static
 * views and managers must be assigned, before any navigation or title call.
 */
package com.cydanix.postcard.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.activity.PostCardProject;
import com.cydanix.postcard.activity_login.Fragment_Login;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.KeyBoard;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.storage.DataStorage;
import com.cydanix.postcard.widget.Titlebar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Central controller for activities, tab fragments and the title bar.
 *
 */
public class AppController {
    /**
     * Used by goToHome to start the home screen, so it must be assigned before that call.
     */
    public static Context context;

    /**
     * Registry of live activities, searched in insertion order by getActivityByName.
     */
    public static ArrayList<IBaseActivity> allActivity=new ArrayList<IBaseActivity>();

    //Tab 资源
    public static int currTabIndex=0;
    /**
     * Tab indices; they are the keys of the title map and the cases of every per-tab switch below.
     */
    public static final int POSTCARD=0;
    public static final int SPECIAL=1;
    public static final int MORE=2;
    public static RadioGroup gp_main_buttom;

    /**
     * Main title-bar views that setTitleEvent writes; they must be assigned before SetTitleTo or
     * GoToBack runs.
     */
    public static FrameLayout fragment_main;
    public static LinearLayout lay_main_title;
    public static TextView tv_main_title_txt;
    public static TextView tv_main_title_left;
    public static TextView tv_main_title_right;

    /**
     * One FragmentManager per tab, so each tab keeps its own back stack.
     */
    public static FragmentManager FM_PostCard;
    public static FragmentManager FM_Special;
    public static FragmentManager FM_More;

    public static int FT_PostCard;
    public static int FT_Special;
    public static int FT_More;
    /**
     * Per tab, a stack of TitleEvents whose last element is the one shown; its size minus one
     * equals the fragments pushed on that tab.
     */
    private static HashMap<Integer,ArrayList<TitleEvent>> title=new HashMap<Integer, ArrayList<TitleEvent>>();
    /**
     * A single counter shared by all tabs; it names the tag of the most recently added fragment,
     * and tags start at 1.
     */
    private static int tag_FragmentIndex=0;


    public static void addActivity(IBaseActivity iw){
        allActivity.add(iw);
    }

    public static void removeActivity(IBaseActivity iw){
        allActivity.remove(iw);
    }

    /**
     * Matches by substring of the fully qualified class name, so the first registered activity
     * whose name contains the text wins; returns null when none matches.
     */
    public static IBaseActivity getActivityByName(String name){
        for(IBaseActivity iw:allActivity){
            if(iw.getClass().getName().indexOf(name)>=0){
                return iw;
            }
        }
        return null;
    }

    /**
     * refreshView runs at once on the calling thread; the result is false only when no registered
     * activity matches the name.
     */
    public static boolean setMessageToActivityByName(String ActivityName,Message msg){
        IBaseActivity baseActivity=getActivityByName(ActivityName);
        boolean isSuccess=false;
        if(baseActivity!=null){
            baseActivity.refreshView(msg);
            isSuccess=true;
        }
        return isSuccess;
    }

    /**
     * Wraps the code in a new Message with only what set, then delegates to the Message overload.
     */
    public static boolean setMessageToActivityByName(String ActivityName,int msgWhat){
        Message msg=new Message();
        msg.what=msgWhat;
        return setMessageToActivityByName(ActivityName,msg);
    }

    /**
     * Seeds every tab's stack with exactly one root TitleEvent; GoToBack reads a stack size of 1
     * as being at the root.
     */
    public static void initTitleEvent(){
        TitleEvent postCardTitle=new TitleEvent("推荐",-2,null,-2,null,0);
        ArrayList<TitleEvent> ArrpostCardTitle=new ArrayList<TitleEvent>();
        ArrpostCardTitle.add(postCardTitle);

        TitleEvent specialTitle=new TitleEvent("发现",-2,null,-2,null,0);
        ArrayList<TitleEvent> ArrSpecialTitle=new ArrayList<TitleEvent>();
        ArrSpecialTitle.add(specialTitle);

        TitleEvent moreTitle=new TitleEvent("更多",-2,null,-2,null,0);
        ArrayList<TitleEvent> ArrMoreTitle=new ArrayList<TitleEvent>();
        ArrMoreTitle.add(moreTitle);

        title.put(POSTCARD,ArrpostCardTitle);
        title.put(SPECIAL, ArrSpecialTitle);
        title.put(MORE, ArrMoreTitle);

    }

    /**
     * Pushes titleEvent onto the current tab's stack and adds the fragment on that tab's manager
     * under the tag given by the incremented counter; the title bar itself is not redrawn here.
     */
    public static void startFragment(Fragment fragment, TitleEvent titleEvent, int push, int pop){
        tag_FragmentIndex++;
        Func.Sysout("AppController startFragment set Fragment Tag:"+tag_FragmentIndex);

        FragmentTransaction bt=null;

        // Requires initTitleEvent to have run, otherwise get returns null for the tab.
        ArrayList<TitleEvent> arrayListTitle=title.get(currTabIndex);
        arrayListTitle.add(titleEvent);
        title.put(currTabIndex, arrayListTitle);
        switch (currTabIndex) {
            case POSTCARD:
                bt = FM_PostCard.beginTransaction();

                // push animates both entering and re-entering, pop both leaving and popping.
                bt.setCustomAnimations(push,pop,push, pop);

                // add, not replace, keeps the earlier fragment underneath so popping reveals it.
                bt.add(R.id.fragment_main, fragment,""+tag_FragmentIndex);
                break;
            case SPECIAL:
                bt = FM_Special.beginTransaction();
                bt.setCustomAnimations(push,pop,push, pop);
                bt.add(R.id.fragment_main, fragment,""+tag_FragmentIndex);
                break;
            case MORE:
                bt = FM_More.beginTransaction();
                bt.setCustomAnimations(push,pop,push, pop);
                bt.add(R.id.fragment_main, fragment,""+tag_FragmentIndex);
                break;
        }
        bt.setTransition(800);
        // The back-stack entry lets popBackStack in GoToBack undo this add.
        bt.addToBackStack(null);
        bt.commit();
    }

    public static void startFragment(Fragment fragment, TitleEvent titleEvent){
        startFragment(fragment,titleEvent,R.anim.fragment_push,R.anim.fragment_pop);
    }

    /**
     * Hides the keyboard first; at a tab's root it defers to exitBy2Click, otherwise it pops the
     * title and the fragment and redraws the title bar.
     */
    public static void GoToBack(){
        Func.Sysout("AppController GoToBack");
        KeyBoard.hide((Activity) PostCardProject.tabhost.getContext());

        if(title.get(currTabIndex).size()==1){
            exitBy2Click();
        }else{
            ArrayList<TitleEvent> arrayListTitle=title.get(currTabIndex);
            arrayListTitle.remove(arrayListTitle.size() - 1);
            title.put(currTabIndex, arrayListTitle);

            switch (currTabIndex) {
                case POSTCARD:
                    FM_PostCard.popBackStack();
                    break;
                case SPECIAL:
                    FM_Special.popBackStack();
                    break;
                case MORE:
                    FM_More.popBackStack();
                    break;
            }

            // Example: two startFragment calls on POSTCARD leave the counter at 2 and the stack at
            // size 3; one GoToBack leaves size 2 and counter 1, so the tag again names the top
            // fragment.
            tag_FragmentIndex--;

            Func.Sysout("AppController GoToBack  Current Fragment Tag:"+tag_FragmentIndex);
            SetTitleTo(currTabIndex);
        }
    }

    /**
     * getMethod throws NoSuchMethodException when the fragment class has no public ionKeyDown(int,
     * KeyEvent), and then GoToBack runs; when the method exists, the fragment handles the key and
     * GoToBack is not called here.
     */
    public static void BackEvent(int keyCode,KeyEvent event){
        Func.Sysout("AppController BackEvent");
        // The fragment found must be a BaseFragment for this cast to succeed.
        BaseFragment currFragment=(BaseFragment) getCurrentFragment();
        if(currFragment!=null){
            try {
                currFragment.getClass().getMethod("ionKeyDown",new Class[]{int.class,KeyEvent.class});
                ((IonKeyDown)currFragment).ionKeyDown(keyCode, event);

            } catch (NoSuchMethodException e) {
                //如果Fragment没有实现ionKeyDown接口,则调用GoToBack
                GoToBack();
            }
        }else{
            GoToBack();
        }
    }

    /**
     * Same lookup as BackEvent, but with no iActivityResult method the result is only logged.
     */
    public static void OnActivityResult(final int requestCode, final int resultCode, Intent data){
        Func.Sysout("AppController onActivityResult rCode:"+requestCode+" resultC:"+resultCode);
        BaseFragment currFragment=(BaseFragment) getCurrentFragment();
        if(currFragment!=null){
            try {
                currFragment.getClass().getMethod("iActivityResult",new Class[]{int.class,int.class,Intent.class});
                ((IActivityResult)currFragment).iActivityResult(requestCode,resultCode,data);
            } catch (NoSuchMethodException e) {
                //如果Fragment没有实现iActivityResult接口,则只输出日志
                Func.Sysout("AppController OnActivityResult currFragmnet not Implement");
            }
        }else{
            Func.Sysout("AppController OnActivityResult currFragmnet is null");
        }
    }

    /**
     * Looks only in FM_PostCard, by the tag equal to the counter; at counter 0 no fragment carries
     * that tag, so it returns null.
     */
    public static Fragment getCurrentFragment(){
        return FM_PostCard.findFragmentByTag(""+tag_FragmentIndex);
    }

    /**
     * The first call shows the toast and arms the flag, and a Timer thread clears it after 2000
     * ms and then ends. A second call inside that window ends the process.
     */
    private static Boolean isExit = false;
    /**
     * Runs only from GoToBack when the current tab is at its root.
     */
    private static void exitBy2Click() {

        if (!isExit) {
            isExit = true; // 准备退出
            //第一次延时2秒没有再按第二次则取消退出
            Func.toast(Base.context,"再按一次退出程序");
            Timer tExit = new Timer();

            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                    tExit.cancel(); // ends the Timer's thread
                }
            }, 2000);

        } else {
            System.exit(0);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity.
     */
    public static void goToHome(){
        Intent i= new Intent(Intent.ACTION_MAIN);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK );
        i.addCategory(Intent.CATEGORY_HOME);
        context.startActivity(i);

    }

    /**
     * For MORE it first sends what 1 to FavariteActivity and what 100 to More_Activity, then
     * switches currTabIndex and applies that tab's top TitleEvent to the main title bar.
     */
    public static void SetTitleTo(int Tab_Index){
        switch (Tab_Index){
            case MORE:
                boolean isSuccess=setMessageToActivityByName("FavariteActivity", 1);
                Func.DebugShowInToast(Base.context,"Appcontroll tag_FragmentIndex"+currTabIndex+"Result:"+isSuccess);
                setMessageToActivityByName("More_Activity", 100);
                break;
        }
        currTabIndex=Tab_Index;

        setTitleEvent(title.get(currTabIndex).get(title.get(currTabIndex).size()-1));
    }

    public static void goToLogin(){
        Fragment_Login fragment_login= new Fragment_Login();
        // Pushed on whatever tab is current, so going back from login pops that tab's stack.
        TitleEvent titleEvent_login=new TitleEvent(-2,-1,"登录","","", null, null);
        startFragment(fragment_login,titleEvent_login);
    }


    /**
     * Applies the current tab's top TitleEvent with the same rules as setTitleEvent, but to the
     * given Titlebar's views; the background colour still goes to the shared lay_main_title.
     */
    public static void setTitleEventWithView(Titlebar titlebar){
        TitleEvent titleEvent=title.get(currTabIndex).get(title.get(currTabIndex).size()-1);
        TextView tvLeft=titlebar.tv_main_title_left;
        TextView tvRight=titlebar.tv_main_title_right;
        TextView tvTitle=titlebar.tv_main_title_txt;
        tvTitle.setText(titleEvent.title);
        // leftResid -1 shows the default back drawable wired to BackEvent(0, null), so an
        // ionKeyDown handler can receive a null event.
        if(titleEvent.leftResid==-1){//默认事件用于Back or finish
            tvLeft.setVisibility(View.VISIBLE);
            tvLeft.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_leftbutton_background, 0, 0, 0);
            tvLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.BackEvent(0,null);
                }
            });
        }else if(titleEvent.leftResid==-2){
            tvLeft.setVisibility(View.GONE);
        }else{
            tvLeft.setVisibility(View.VISIBLE);
            // A resid of 0 keeps the current drawable and only sets visibility, listener and text.
            if(titleEvent.leftResid==0)
                ;
            else
                tvLeft.setCompoundDrawablesWithIntrinsicBounds(titleEvent.leftResid, 0, 0, 0);
            tvLeft.setOnClickListener(titleEvent.leftEvent);
            tvLeft.setText(titleEvent.leftText);
        }


        if(titleEvent.rightResid==-2)
            tvRight.setVisibility(View.GONE);
        else{
            tvRight.setVisibility(View.VISIBLE);
            if(titleEvent.rightResid==0)
                ;
            else
                tvRight.setCompoundDrawablesWithIntrinsicBounds(0, 0, titleEvent.rightResid, 0);
            tvRight.setText(titleEvent.rightText);
            // A null rightEvent keeps whatever listener was set before.
            if(titleEvent.rightEvent!=null)
            tvRight.setOnClickListener(titleEvent.rightEvent);
        }
        // backColor 0 leaves the previous background colour in place.
        if(titleEvent.backColor!=0){
            lay_main_title.setBackgroundColor(titleEvent.backColor);
        }
    }

    /**
     * Left side: -1 default back, -2 hidden, otherwise visible with the optional drawable,
     * listener and text. Right side: -2 hidden, otherwise visible with the drawable placed at the
     * end.
     */
    private static void setTitleEvent(TitleEvent titleEvent){
        tv_main_title_txt.setText(titleEvent.title);
        if(titleEvent.leftResid==-1){//默认事件用于Back or finish
            tv_main_title_left.setVisibility(View.VISIBLE);
            tv_main_title_left.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_leftbutton_background, 0, 0, 0);
            tv_main_title_left.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppController.BackEvent(0,null);
                }
            });
        }else if(titleEvent.leftResid==-2){
            tv_main_title_left.setVisibility(View.GONE);
        }else{
            tv_main_title_left.setVisibility(View.VISIBLE);
            if(titleEvent.leftResid==0)
                ;
            else
                tv_main_title_left.setCompoundDrawablesWithIntrinsicBounds(titleEvent.leftResid, 0, 0, 0);
            tv_main_title_left.setOnClickListener(titleEvent.leftEvent);
            tv_main_title_left.setText(titleEvent.leftText);
        }


        if(titleEvent.rightResid==-2)
            tv_main_title_right.setVisibility(View.GONE);
        else{
            tv_main_title_right.setVisibility(View.VISIBLE);
            if(titleEvent.rightResid==0)
                ;
            else
                tv_main_title_right.setCompoundDrawablesWithIntrinsicBounds(0, 0, titleEvent.rightResid, 0);
            tv_main_title_right.setText(titleEvent.rightText);
            if(titleEvent.rightEvent!=null)
                tv_main_title_right.setOnClickListener(titleEvent.rightEvent);
        }
        if(titleEvent.backColor!=0){
            lay_main_title.setBackgroundColor(titleEvent.backColor);
        }
    }

    /**
     * Both cache calls only delegate to DataStorage.
     */
    public static void WriteCache(){//存储缓存
        DataStorage.Write_Cache();
    }

    public static void ReadCache(){//读取缓存
        DataStorage.Read_Cache();
    }
}
