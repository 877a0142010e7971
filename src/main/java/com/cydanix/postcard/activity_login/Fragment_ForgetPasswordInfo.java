/*
 * Confirmation page shown after a reset request: it builds its message around the email passed in
 * its arguments and leaves through a button.
 */
package com.cydanix.postcard.activity_login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.controller.AppController;
import com.umeng.analytics.MobclickAgent;

public class Fragment_ForgetPasswordInfo extends BaseFragment implements View.OnClickListener{
	TextView tv_forgetpasswordinfo_info;
	Button btn_forgetpasswordinfo_iknow;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_login_forgetpasswordinfo, container,false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		tv_forgetpasswordinfo_info = (TextView) getView().findViewById(R.id.tv_forgetpasswordinfo_info);
		// getArguments must hold an email key, as Fragment_ForgetPassword supplies; with no
		// arguments set this call throws.
		String info = "重置密码的操作已经发送到您的邮箱"+
				getArguments().getString("email")+
				"上,请登录邮箱接收邮件，点击邮件中的链接重置密码";
		tv_forgetpasswordinfo_info.setText(info);
		btn_forgetpasswordinfo_iknow=(Button) getView().findViewById(R.id.btn_forgetpasswordinfo_iknow);
		btn_forgetpasswordinfo_iknow.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_forgetpasswordinfo_iknow:
			// BackEvent is sent twice from one tap, giving two back steps rather than one.
			AppController.BackEvent(0, null);
			AppController.BackEvent(0, null);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Page start and end are reported to MobclickAgent under the class name, bracketing the time
	 * the page is resumed.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}
}
