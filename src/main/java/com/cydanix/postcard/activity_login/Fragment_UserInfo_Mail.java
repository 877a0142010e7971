/*
 * Lets a user set a nickname and avatar after sign-up. The nickname comes from
 * DataStorage.userModel and the avatar from its avatar_url via ImageLoader, shown rounded. Tapping
 * the avatar or the rechoose button starts GetPicActivity, whose result arrives in iActivityResult
 * and sets path. The finish button starts a callback chain: a nickname PUT to
 * Conf.getURLString(14) if the name changed, then, when path is set, getUptoken fetches a token
 * into tocken, uplodadAvatar sends the file with Qiniu.UploadTask, and the returned key is PUT to
 * Conf.getURLString(13) with the field handler. The progress dialog from Func.showDialog is hidden
 * at each point where the chain stops.
 */
package com.cydanix.postcard.activity_login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.activity_more.GetPicActivity;
import com.cydanix.postcard.controller.IActivityResult;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncStr;
import com.cydanix.postcard.func.KeyBoard;
import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.sdk.Qiniu;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.storage.DataStorage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_UserInfo_Mail extends BaseFragment implements
		View.OnClickListener, IActivityResult {

	ImageView iv_userinfo_avatar;
	Button btn_userinfo_rechoose, btn_userinfo_finish;
	EditText et_userinfo_nickname;
	/**
	 * Local file of the picked image. It is null until iActivityResult receives a picture, and
	 * while it is null no upload is attempted.
	 */
	private String path = null;
	/**
	 * Upload token from the server, set in getUptoken just before uplodadAvatar reads it.
	 */
	private String tocken = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_userinfo_mail, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		btn_userinfo_finish = (Button) getView().findViewById(
				R.id.btn_userinfo_finish);
		et_userinfo_nickname = (EditText) getView().findViewById(
				R.id.et_userinfo_nickname);
		et_userinfo_nickname.setText(DataStorage.userModel.nickname);
		btn_userinfo_finish.setOnClickListener(this);
		iv_userinfo_avatar = (ImageView) getView().findViewById(
				R.id.iv_userinfo_avatar);
		Bitmap defaultAvatar = Base.setRoundBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.default_avatar));
		iv_userinfo_avatar.setImageBitmap(defaultAvatar);
		iv_userinfo_avatar.setOnClickListener(this);
		btn_userinfo_rechoose = (Button) getView().findViewById(
				R.id.btn_userinfo_rechoose);
		btn_userinfo_rechoose.setOnClickListener(this);
		// Loads the stored avatar asynchronously; until that completes, or if it fails, the
		// rounded default avatar set above stays in place.
		ImageLoader.getInstance().loadImage(DataStorage.userModel.avatar_url,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						iv_userinfo_avatar.setImageBitmap(Base
								.setRoundBitmap(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}

				});
		KeyBoard.showKeyboardWithEditText(getActivity(), et_userinfo_nickname,
				200);

	}

	/**
	 * Expects getUptoken to have set tocken and path to be non-null. The object key is image/
	 * followed by FuncStr.GetFileNameFormURL(path).
	 */
	private void uplodadAvatar() {
		String key = "image/" + FuncStr.GetFileNameFormURL(path);

		Qiniu.UploadTask uploadTask = new Qiniu.UploadTask(getActivity(), key, tocken) {

			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String result) {

				// A null result is treated as a failed upload: the dialog is closed and nothing is
				// saved.
				if (result == null) {
					Func.toast(getActivity(), "网络不稳定，请稍后重试！");
					Func.hideDialog();
				} else {
					JSONObject json;
					try {
						json = new JSONObject(result);
						String uploadKey = json.getString("key");
						Func.Sysout("Fragment_UserInfo uploadkey:" + uploadKey);
						RequestParams params = new RequestParams();
						params.put("avatar_url", uploadKey);
						// Saves the uploaded key as avatar_url; the reply goes to the field
						// handler. The finally block closes the progress dialog as soon as this
						// request is sent, before its reply arrives.
						new NetUnit(false).putWithurlStringandParams(
								getActivity(), Conf.getURLString(13), handler,
								params);

					} catch (JSONException e) {
						Func.toast(getActivity(), "网络不稳定，请稍后重试！");
						e.printStackTrace();
					} finally {
						Func.hideDialog();
					}
				}

				super.onPostExecute(result);
			}

		};
		uploadTask.execute(new File(path));
	}

	/**
	 * Handles the avatar_url PUT reply. When arg1 is 1, msg.obj is parsed as JSON and both
	 * avatar_url and nickname in userModel are overwritten; optString yields an empty string for a
	 * missing key.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				try {
					JSONObject jsonObject = new JSONObject((String) msg.obj);
					DataStorage.userModel.avatar_url = jsonObject
							.optString("avatar_url");
					DataStorage.userModel.nickname = jsonObject
							.optString("nickname");
					Func.showDialogWithInfo("修改成功", "确定", getActivity(), null);
				} catch (JSONException e) {
					Func.toast(getActivity(), "修改失败");
					e.printStackTrace();
				}
			} else {
				Func.toast(getActivity(), "修改失败");
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_userinfo_avatar:
			Intent intent = new Intent();
			intent.setClass(getActivity(), GetPicActivity.class);
			// iActivityResult acts on the result code only; request code 1111 is never checked.
			startActivityForResult(intent, 1111);
			break;
		case R.id.btn_userinfo_finish:
			String nickname = et_userinfo_nickname.getText().toString().trim();
			// The nickname must have a FuncStr.strLen above 3: a length of 4 is accepted, and 3 is
			// rejected with a toast.
			if (FuncStr.strLen(nickname) > 3) {
				// An unchanged nickname skips the nickname PUT; then only a picked picture leads
				// to any work, and with no picture the tap does nothing.
				if (!nickname.equals(DataStorage.userModel.nickname)) {
					Func.showDialog(getActivity());
					// This local Handler shadows the field of the same name and handles only the
					// nickname reply.
					Handler handler = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							if (msg.arg1 == 1) {
								DataStorage.userModel.nickname = et_userinfo_nickname
										.getText().toString().trim();
								// The avatar step starts only after the nickname is saved, so the
								// dialog stays open across both requests.
								if (path != null) {
									getUptoken();
								} else {
									Func.hideDialog();
									Func.showDialogWithInfo("修改成功", "确定",
											getActivity(), null);
								}
							} else if (msg.arg1 == -3) {
								Func.hideDialog();
								Func.toast(getActivity(), "昵称已被使用");
							} else {
								Func.hideDialog();
								Func.toast(getActivity(), "修改失败");
							}
						}
					};

					RequestParams params = new RequestParams();
					params.put("nickname", nickname);

					new NetUnit(false).putWithurlStringandParams(getActivity(),
							Conf.getURLString(14), handler, params);
				} else {
					if (path != null) {
						Func.showDialog(getActivity());
						getUptoken();
					}
				}
			} else {
				Func.toast(getActivity(), "请输入至少4个字符");
			}
			break;
		case R.id.btn_userinfo_rechoose:
			Intent intent2 = new Intent();
			intent2.setClass(getActivity(), GetPicActivity.class);
			startActivityForResult(intent2, 1111);
			break;
		}
	}

	public void getUptoken() {
		Handler han = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any arg1 other than 1, or a reply without an uptoken string, stops the upload
				// and closes the dialog.
				if (msg.arg1 != 1) {
					Func.toast(getActivity(), "上传失败");
					Func.hideDialog();
				} else {
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						tocken = jsonObject.getString("uptoken");
						uplodadAvatar();
					} catch (JSONException e) {
						Func.toast(getActivity(), "上传失败");
						Func.hideDialog();
						e.printStackTrace();
					}
				}
			}
		};
		new NetUnit(false).getUrlWithUrlString(getActivity(),
				Conf.getURLString(15), han);
	}

	@Override
	public void iActivityResult(int requestCode, int resultCode, Intent data) {
		Func.Sysout(getClass().getName() + " iActivityReslut rCode" + requestCode
				+ " rsultCode:" + resultCode);
		// A picture result relabels the rechoose button, shows the finish button, stores path and
		// displays the decoded file as a rounded avatar; other result codes change nothing.
		if (resultCode == GetPicActivity.RESULT_PICTURE) {
			btn_userinfo_rechoose.setText("重新选择");
			btn_userinfo_finish.setVisibility(View.VISIBLE);
			path = data.getStringExtra("path");
			Func.DebugShowInToast(getActivity(), "getPath:" + path);
			iv_userinfo_avatar.setImageBitmap(Base.setRoundBitmap(BitmapFactory.decodeFile(path)));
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
