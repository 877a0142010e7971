/*
 * Shows an email-and-password login form, checks the input locally and, when it passes, hands it
 * to LoginController.loginWithMail together with a Handler that receives the outcome. A success
 * reply shows a toast and takes two back steps through AppController, and any other reply shows an
 * error toast. A tap on the forgot-password text opens Fragment_ForgetPassword through
 * AppController.startFragment. onResume and onPause report page start and end to MobclickAgent.
 */
package com.cydanix.postcard.activity_login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.LoginController;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncStr;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.widget.EditTextWithClear;
import com.umeng.analytics.MobclickAgent;

/**
 * Views are looked up in onActivityCreated, so the fields stay null until that call has run;
 * onClick can only be reached through the listeners set there.
 */
public class Fragment_LoginWithMail extends BaseFragment implements View.OnClickListener{
	Button btn_loginwithmail_login;
	EditText et_loginwithmail_mail,et_loginwithmail_password;
	TextView tv_loginwithmail_forgetpassword;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_loginwithmail,container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		btn_loginwithmail_login=(Button) getView().findViewById(R.id.btn_loginwithmail_login);
		// The inner et_widgetedittextclear_input is what gets read.
		EditTextWithClear et_pw=(EditTextWithClear) getView().findViewById(R.id.et_loginwithmail_password);
		et_loginwithmail_password=et_pw.et_widgetedittextclear_input;
		EditTextWithClear et_mail=(EditTextWithClear) getView().findViewById(R.id.et_loginwithmail_mail);
		et_loginwithmail_mail=et_mail.et_widgetedittextclear_input;
		btn_loginwithmail_login.setOnClickListener(this);
		
		tv_loginwithmail_forgetpassword=(TextView) getView().findViewById(R.id.tv_loginwithmail_forgetpassword);
		tv_loginwithmail_forgetpassword.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_loginwithmail_login:
			String mail=et_loginwithmail_mail.getText().toString().trim();
			String password=et_loginwithmail_password.getText().toString().trim();
			// The checks run in order and stop at the first failure, so only one toast appears.
			// Both values are trimmed first, so a 6-character password padded with spaces still
			// passes the length check.
			if(!FuncStr.isEmail(mail)){
				Func.toast(getActivity(), "邮箱格式不对");
			}else if(password.length()<6){
				Func.toast(getActivity(), "密码不能小于6位");
			}else{
				// A Handler built with no Looper argument binds to the looper of the thread that
				// creates it, here the UI thread running onClick, so handleMessage can safely
				// update the UI.
				Handler handler=new Handler(){
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// Only arg1 equal to 1 counts as success; every other value, including
							// 0 or negative codes, gets the same error toast.
							if(msg.arg1==1){
								Func.toast(getActivity(), "登录成功");
								// The back step is run twice in a row on success.
								AppController.GoToBack();
								AppController.GoToBack();
							}else{
								Func.toast(getActivity(), "账号或密码出错");
							}
		
						}
				};
				LoginController.loginWithMail(getActivity(), mail, password, handler);
			}
			break;
		case R.id.tv_loginwithmail_forgetpassword:
			Fragment_ForgetPassword fragment_ForgetPassword=new Fragment_ForgetPassword();
			TitleEvent titleEvent=new TitleEvent(-2,-1,"忘记密码",
					"","",null,null);
			AppController.startFragment(fragment_ForgetPassword, titleEvent);
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}



}
