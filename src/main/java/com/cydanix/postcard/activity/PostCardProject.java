/*
 * Main activity that lays out a title bar, a fragment container and a three-tab TabHost whose tabs
 * are separate activities run through a LocalActivityManager. onCreate stores the title views, the
 * container and the FragmentManager in AppController's static fields, then sets up title events,
 * tabs and the bottom radio buttons. Checking a radio button switches the tab by tag, sets
 * AppController's title mode and swaps the buttons' icons and text colors. Lifecycle calls are
 * forwarded to the embedded tab activities, the cache is written on every pause, and activity
 * results go to AppController.
 */
package com.cydanix.postcard.activity;

import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.cydanix.postcard.R;
import com.cydanix.postcard.activity_more.More_Activity;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;

public class PostCardProject extends FragmentActivity implements CompoundButton.OnCheckedChangeListener {
	public static TabHost tabhost;
	LocalActivityManager activityManager;
	public static RadioButton buttom0, buttom1, buttom2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppController.context = PostCardProject.this;
		setContentView(R.layout.main);
		AppController.fragment_main = (FrameLayout) findViewById(R.id.fragment_main);

		// All three references point to this activity's single support FragmentManager.
		AppController.FM_More = getSupportFragmentManager();
		AppController.FM_Special = getSupportFragmentManager();
		AppController.FM_PostCard = getSupportFragmentManager();

		tabhost = (TabHost) findViewById(R.id.tabhost);
		tabhost.setup();
		// The manager is created and given the saved state before iniTab. Tabs whose content is an
		// Intent need this manager passed to TabHost.setup.
		activityManager = new LocalActivityManager(this, false);
		activityManager.dispatchCreate(savedInstanceState);
		initTitle();
		Func.Sysout("iniTitle");

		// This is called after initTitle, so the title views are already stored in AppController.
		AppController.initTitleEvent();//设置标题栏处理事件列表
		Func.Sysout("initTitleEvent");
		iniTab();
		Func.Sysout("iniTab");
		initRadios();
		Func.Sysout("initRadios");
	}

	private void initTitle() {
		AppController.lay_main_title = (LinearLayout) findViewById(R.id.lay_main_title);
		AppController.tv_main_title_left = (TextView) findViewById(R.id.tv_main_title_left);
		AppController.tv_main_title_right = (TextView) findViewById(R.id.tv_main_title_right);
		AppController.tv_main_title_txt = (TextView) findViewById(R.id.tv_main_title_txt);
		AppController.gp_main_buttom = (RadioGroup) findViewById(R.id.main_tab);
	}

	private void iniTab() {
		tabhost.setup(activityManager);
		// These tags are the ones onCheckedChanged switches to.
		tabhost.addTab(tabhost.newTabSpec("PostCard_Activity").setIndicator("PostCard_Activity")
				.setContent(new Intent(this, PostCard_Activity.class)));
		tabhost.addTab(tabhost.newTabSpec("Special_Activity").setIndicator("Special_Activity")
				.setContent(new Intent(this, Special_Activity.class)));
		tabhost.addTab(tabhost.newTabSpec("More_Activity").setIndicator("More_Activity")
				.setContent(new Intent(this, More_Activity.class)));
	}

	private void initRadios() {
		buttom0 = (RadioButton) findViewById(R.id.radio_button0);
		buttom1 = (RadioButton) findViewById(R.id.radio_button1);
		buttom2 = (RadioButton) findViewById(R.id.radio_button2);
		buttom0.setOnCheckedChangeListener(this);
		buttom1.setOnCheckedChangeListener(this);
		buttom2.setOnCheckedChangeListener(this);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a button also calls this listener, so only the newly checked button acts.
		if (isChecked) {
			switch (buttonView.getId()) {
				case R.id.radio_button0:
					setMenuChange(0, buttonView);
					tabhost.setCurrentTabByTag("PostCard_Activity");
					AppController.SetTitleTo(AppController.POSTCARD);
					break;
				case R.id.radio_button1:
					setMenuChange(1, buttonView);
					tabhost.setCurrentTabByTag("Special_Activity");
					AppController.SetTitleTo(AppController.SPECIAL);
					break;
				case R.id.radio_button2:
					setMenuChange(2, buttonView);
					tabhost.setCurrentTabByTag("More_Activity");
					AppController.SetTitleTo(AppController.MORE);
					break;
				default:
					break;
			}
		}
	}

	public void setMenuChange(int indexOfRadioButton, CompoundButton checkRadioButton) {
		Resources res = getResources();
		// setCompoundDrawables draws with the drawable's own bounds, so each icon gets explicit
		// bounds at its minimum size first. Without them it would be drawn at zero size.
		Drawable icon = res.getDrawable(R.drawable.tab_icon_star);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		// All three buttons are reset to their inactive icon and text color before the checked one
		// is highlighted.
		buttom0.setCompoundDrawables(null, icon, null, null);
		buttom0.setTextColor(getResources().getColor(R.color.text_color));

		icon = res.getDrawable(R.drawable.tab_icon_channel);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		buttom1.setCompoundDrawables(null, icon, null, null);
		buttom1.setTextColor(getResources().getColor(R.color.text_color));

		icon = res.getDrawable(R.drawable.tab_icon_list);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		buttom2.setCompoundDrawables(null, icon, null, null);
		buttom2.setTextColor(getResources().getColor(R.color.text_color));

		// An index outside 0..2 keeps the last icon loaded, tab_icon_list. The checked button
		// would then get that inactive icon with the active color.
		switch (indexOfRadioButton) {
			case 0:
				icon = res.getDrawable(R.drawable.tab_icon_star_active);
				break;

			case 1:
				icon = res.getDrawable(R.drawable.tab_icon_channel_active);
				break;

			case 2:
				icon = res.getDrawable(R.drawable.tab_icon_list_active);
				break;
		}
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		checkRadioButton.setCompoundDrawables(null, icon, null, null);
		checkRadioButton.setTextColor(getResources().getColor(R.color.main_color));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The tabs' activities pause and resume, and end, with this one.
		activityManager.dispatchPause(isFinishing());
		// The cache is written on every pause, not only when the activity is finishing.
		AppController.WriteCache();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityManager.dispatchResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// isFinishing tells the manager whether the embedded activities end for good.
		activityManager.dispatchDestroy(isFinishing());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Func.Sysout("postCardProject key Event");
		// Returning true consumes Back, so this activity is not finished by the Back key; other
		// keys, such as volume, go on to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}


	public void onClick(View view) {
		Func.DebugShowInToast(Base.context, "onclick");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Func.DebugShowInToast(PostCardProject.this, "Project onActivityResult");
		// Results are passed on to AppController after the debug toast.
		AppController.OnActivityResult(requestCode, resultCode, data);
	}
}
