package com.cydanix.postcard.activity_login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.LoginController;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncStr;
import com.cydanix.postcard.func.KeyBoard;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.widget.EditTextWithClear;
import com.umeng.analytics.MobclickAgent;

public class Fragment_SignUp extends BaseFragment implements View.OnClickListener {

	Button btn_signup_confirm;
	EditText et_signup_mail, et_signup_password,et_signup_username;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_singup_email, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btn_signup_confirm = (Button) getView().findViewById(
				R.id.btn_signup_confirm);
		// The wrapper itself is not kept; only its inner EditText is stored and read later in
		// onClick.
		EditTextWithClear et = (EditTextWithClear) getView().findViewById(
				R.id.et_signup_mail);
		et_signup_mail = et.et_widgetedittextclear_input;
		EditTextWithClear etp = (EditTextWithClear) getView().findViewById(
				R.id.et_signup_password);
		et_signup_password = etp.et_widgetedittextclear_input;
		EditTextWithClear etu = (EditTextWithClear) getView().findViewById(
				R.id.et_signup_usename);
		et_signup_username=etu.et_widgetedittextclear_input;
		btn_signup_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_signup_confirm:
			String mail = et_signup_mail.getText().toString().trim();
			String password = et_signup_password.getText().toString().trim();
			String nickname=et_signup_username.getText().toString().trim();
			
			// Validation order is nickname (at least 2 characters), then email format, then
			// password (at least 6). The first failing check shows its toast and nothing is sent,
			// so a 1-character nickname with a bad email reports only the nickname.
			if(nickname.length()<2){
				Func.toast(getActivity(), "用户名不能小于2位");
			}else if (!FuncStr.isEmail(mail)) {
				Func.toast(getActivity(), "邮箱格式不对" + mail);
			} else if (password.length() < 6) {
				Func.toast(getActivity(), "密码不能小于6位");
			} else {
				// The keyboard is hidden only once all input passes, just before the request
				// starts.
				KeyBoard.hide(getActivity());
				Handler handler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						// Reply codes are 0 failure, 1 success, -2 email already registered and -3
						// username taken; other values match no case and show nothing.
						switch (msg.arg1) {
						case 0:
							Func.showDialogWithInfo("注册失败", "确定", getActivity(),
									null);
							break;
						case 1:
							// Two back events run before the profile fragment is started, and the
							// success dialog is shown after it.
							AppController.BackEvent(0, null);
							AppController.BackEvent(0, null);
							Fragment_UserInfo_Mail fragment_UserInfo_Mail=new Fragment_UserInfo_Mail();
							TitleEvent titleEvent=new TitleEvent(-2,-1,"完善资料","","",null,null);
							AppController.startFragment(fragment_UserInfo_Mail, titleEvent);
							Func.showDialogWithInfo("注册成功", "确定", getActivity(),
									null);
							break;
						case -2:
							Func.showDialogWithInfo("邮箱已经注册", "确定", getActivity(),
									null);
							break;
						case -3:
							Func.showDialogWithInfo("用户名已经存在", "确定", getActivity(),
									null);
							break;
						}
					}
				};
				LoginController.signupWithMail(getActivity(), nickname, mail,
						password, handler);
			}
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
