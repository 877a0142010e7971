/*
 * Login page offering Weibo login plus links to email login and email signup. The Weibo path is a
 * chain of callbacks sharing the token, uid, weiboinfo and path fields: SSO authorization stores
 * token and uid, a profile request fills weiboinfo, and login() posts the OAuth identity. An
 * unregistered reply leads to updateAvatar, which downloads the large avatar to path and then
 * calls registUser. A progress dialog opened before the profile request is closed by whichever
 * step ends the chain. SSO results come back through iActivityResult.
 */
package com.cydanix.postcard.activity_login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.IActivityResult;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncFile;
import com.cydanix.postcard.func.FuncNet;
import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.model.UserModel;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.storage.DataStorage;
import com.umeng.analytics.MobclickAgent;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Login extends BaseFragment implements View.OnClickListener,IActivityResult{
	TextView tv_login_maillogin;
	TextView tv_login_weibologin;
	TextView tv_login_qqlogin;
	TextView tv_login_regist;
	/**
	 * Created on each Weibo tap and used later by iActivityResult to finish the SSO flow.
	 */
	SsoHandler mssoHandler;
	String token;
	String uid;
	String weiboinfo;
	/**
	 * Local file for the downloaded avatar, set in updateAvatar and handed to
	 * Fragment_UserInfo_Weibo after registration.
	 */
	String path;
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_login, container, false);
		return view;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initView();
	}

	private void initView() {
		tv_login_regist = (TextView) getView().findViewById(R.id.tv_login_regist);
		tv_login_weibologin = (TextView) getView().findViewById(R.id.tv_login_weibologin);
		tv_login_qqlogin = (TextView) getView().findViewById(R.id.tv_login_qqlogin);
		tv_login_maillogin = (TextView) getView().findViewById(R.id.tv_login_maillogin);
		tv_login_weibologin.setOnClickListener(this);
		tv_login_maillogin.setOnClickListener(this);
		tv_login_qqlogin.setOnClickListener(this);
		tv_login_regist.setOnClickListener(this);
	}
	/**
	 * Registers a new account from the Weibo identity, using the profile's name as both OAuth
	 * nickname and nickname. On success the returned user is parsed and stored and the
	 * confirm-info page opens with the avatar path; -3 shows a dialog with an empty message and
	 * other codes a failure dialog.
	 */
	private void registUser(){
		Handler han = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Hidden first, since this is the last step of the chain whatever the result.
				Func.hideDialog();
				if (msg.arg1 == 1) {
					UserModel userModel = new UserModel();
					userModel.parse((String)msg.obj);
					DataStorage.setUserModel(userModel);
					Func.toast(getActivity(), "注册成功");
					Fragment_UserInfo_Weibo fragment = new Fragment_UserInfo_Weibo();
					Bundle bundle = new Bundle();
					bundle.putString("path", path);
					fragment.setArguments(bundle);
					TitleEvent titleEvent = new TitleEvent(-2, -1, "确认资料", "", "", null, null);
					AppController.startFragment(fragment, titleEvent);
				} else if(msg.arg1 == -3){
					Func.showDialogWithInfo("", "确定", getActivity(), null);
				}else {
					Func.showDialogWithInfo("注册失败", "确定", getActivity(), null);
				}
			}
		};
		JSONObject jsonObject;
		RequestParams rp = null;
		try {
			jsonObject = new JSONObject(weiboinfo);
			rp = new RequestParams();
			rp.put("oauth_provider", "weibo");
			rp.put("oauth_uid", uid);
			rp.put("oauth_token", token);
			rp.put("oauth_nickname", jsonObject.getString("name"));
			rp.put("nickname", jsonObject.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();	
		}
		new NetUnit(false).postUrlWithurlStringAndParams(getActivity(), Conf.getURLString(16), han, rp);
	}
	
	/**
	 * Saves the profile's avatar_large image to a file named by the current millisecond count plus
	 * .jpg, so each attempt writes a new file.
	 */
	private void updateAvatar(){ 
		Handler han  =  new Handler(){
		     public void handleMessage(Message msg) {
	        	 super.handleMessage(msg);
	        	 // Registration follows whatever the message says, so a failed download still
	        	 // registers.
	        	 registUser();
			};    
		 };
		try {
			JSONObject profile =  new JSONObject(weiboinfo);
			path = FuncFile.getFileAbsolutePathString1(System.currentTimeMillis()+".jpg");
			Func.Sysout("path:"+path);
			FuncNet.downloadFile(new URL(profile.getString("avatar_large")), path,han);
		} catch (JSONException e) {
			e.printStackTrace();
			Func.hideDialog();
			Func.showDialogWithInfo("注册失败", "确定", getActivity(), null);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Func.hideDialog();
			Func.showDialogWithInfo("注册失败", "确定", getActivity(), null);
		}
	}
	
	/**
	 * Posts provider, uid and token to check whether this Weibo account already has a user.
	 */
	private void login(){
		Handler han = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Only success closes the dialog and the page; the -4 branch keeps the dialog open
				// because registration continues the chain.
				if (msg.arg1 == 1) {
					Func.hideDialog();
					UserModel userModel = new UserModel();
					userModel.parse((String) msg.obj);
					DataStorage.setUserModel(userModel);
					AppController.BackEvent(0, null);
					Func.showDialogWithInfo("登录成功", "提示", Base.context, null);
				} else if(msg.arg1 == -4){//未注册
					updateAvatar();
				}else {
					Func.hideDialog();
					Func.showDialogWithInfo("操作失败", "提示", Base.context, null);
				}
			};
		};
		RequestParams rp = new RequestParams();
		rp.put("oauth_provider","weibo");
		rp.put("oauth_uid",uid);
		rp.put("oauth_token",token);
		new NetUnit(false).postUrlWithurlStringAndParams(getActivity(), Conf.getURLString(17), han, rp);
	}
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_login_weibologin:
			WeiboAuth mWeiboAuth = new WeiboAuth(getActivity(), "YOUR_WEIBO_APP_KEY", "http://www.redirect.example", "all");
			mssoHandler  =  new SsoHandler(getActivity(), mWeiboAuth);
			mssoHandler.authorize(new WeiboAuthListener() {
				
				public void onWeiboException(WeiboException e) {
					Func.DebugShowInToast(getActivity(), "Weibo Exception");
					e.printStackTrace();
				}
				
				public void onComplete(Bundle bundle) {
					Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(bundle);  
					// Only a valid session continues; otherwise the bundle's code goes to a debug
					// toast and no dialog opens.
					if (mAccessToken.isSessionValid()) {  
			            // The token is persisted through AccessTokenKeeper and also kept in the
			            // field for login and registration.
			            AccessTokenKeeper.writeAccessToken(getActivity(), mAccessToken);
			            token = mAccessToken.getToken();
					    Func.DebugShowInToast(getActivity(), "Tocken received");
					    uid = bundle.getString("uid");
					    
					    Handler handler = new Handler(){
					    	public void handleMessage(Message msg) {
					    		super.handleMessage(msg);
					    		// A failed profile request ends the chain, so only the dialog
					    		// needs closing.
					    		if (msg.arg1  ==  1) {
									weiboinfo = (String) msg.obj;
									login();
								}else {
									Func.hideDialog();
								}
							};
					    };
					   RequestParams rp = new RequestParams();
					   rp.put("access_token",mAccessToken.getToken());
					   rp.put("uid", bundle.getString("uid"));
					   Func.showDialog(getActivity());
					   new NetUnit(true).getUrlWithUrlStringAndParams(getActivity(), Conf.getURLString(100), handler, rp);
			        } else {
			    	    Func.DebugShowInToast(getActivity(), "code:"+bundle.getString("code"));
			        }
				}
				
				public void onCancel() {
					Func.DebugShowInToast(getActivity(), "Weibo cancel");
				}
			});
			break;
		case R.id.tv_login_maillogin:
			Fragment_LoginWithMail fragment_loginWithMail = new Fragment_LoginWithMail();
			TitleEvent titleEvent = new TitleEvent(-2,-1, "邮箱登录", "", "", null, null);
			AppController.startFragment(fragment_loginWithMail, titleEvent);
			break;
		case R.id.tv_login_regist: 
			Fragment_SignUp fragment_signUp = new Fragment_SignUp();
			TitleEvent titleEvent_signUp = new TitleEvent(-2,-1, "邮箱注册", "", "", null, null);
			AppController.startFragment(fragment_signUp, titleEvent_signUp);
			break;
		default:
			break;
		}
	}
	/**
	 * Forwards the activity result to the SsoHandler from the last Weibo tap, so a Weibo tap must
	 * have come first.
	 */
	public void iActivityResult(int requestCode, int resultCode, Intent data) {
		Func.DebugShowInToast(getActivity(), "Fragment_Login RequestCode:"+requestCode+" resultCode:"+resultCode);
		mssoHandler.authorizeCallBack(requestCode, resultCode, data); 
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
