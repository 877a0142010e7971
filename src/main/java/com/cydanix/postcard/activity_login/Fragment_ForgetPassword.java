/*
 * Password-reset request page: the confirm button reads the email field, checks its format and
 * posts the address to a configured server URL. The reply arrives on a Handler built for that
 * click. A success code opens the info page with the email as an argument and a title event, a
 * not-found code shows a dialog, and any other code is ignored. MobclickAgent page start and end
 * calls bracket the time the page is resumed.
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

import com.loopj.android.http.RequestParams;
import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncStr;
import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.widget.EditTextWithClear;
import com.umeng.analytics.MobclickAgent;

public class Fragment_ForgetPassword extends BaseFragment implements View.OnClickListener{
	EditText et_forgetpassword_mail;
	TextView btn_forgetpassword_confirm;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_login_forgetpassword, container,false);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The layout holds a custom clear-button widget; its inner EditText field is what gets
		// read.
		et_forgetpassword_mail=((EditTextWithClear) getView().findViewById(R.id.et_forgetpassword_mail)).et_widgetedittextclear_input;
		btn_forgetpassword_confirm=(Button) getView().findViewById(R.id.btn_forgetpassword_confirm);
		btn_forgetpassword_confirm.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_forgetpassword_confirm:
			String mail=et_forgetpassword_mail.getText().toString().trim();
			// An invalid address stops here, so no request is sent.
			if (!FuncStr.isEmail(mail)) {
				Func.toast(getActivity(), "邮箱格式不对");
				return;
			}
			// A Handler made without a Looper binds to the creating thread, here the UI thread
			// running onClick, so handleMessage may touch views.
			Handler han = new Handler(){
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					// arg1 carries the request's result code; only 1 and -5 are acted on.
					if (msg.arg1 == 1) {
						Fragment_ForgetPasswordInfo fragment_forgetpasswordinfo = new Fragment_ForgetPasswordInfo();
						Bundle args = new Bundle();
						// The field is read again, not mail, so an edit made while the
						// request was pending is what the info page shows.
						args.putString("email", et_forgetpassword_mail.getText().toString().trim());
						fragment_forgetpasswordinfo.setArguments(args);
						TitleEvent titleEvent = new TitleEvent(-2,-1, "忘记密码", "", "", null, null);
						AppController.startFragment(fragment_forgetpasswordinfo, titleEvent);
					} else if(msg.arg1 == -5){
						Func.showDialogWithInfo("邮箱不存在！", "确定", getActivity(), null);
					}
				};
			};
			RequestParams rp = new RequestParams();
			rp.put("email", mail);
			new NetUnit(true).postUrlWithurlStringAndParams(getActivity(), Conf.getURLString(12), han, rp);
			break;
		default:
			break;
		}
		
	}
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}
}
