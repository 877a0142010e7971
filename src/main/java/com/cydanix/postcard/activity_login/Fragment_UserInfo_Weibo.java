/*
 * Lets the user change their nickname and avatar, and saves both through a chain of network calls.
 * On display it shows the stored nickname and an avatar: first the round default image, then the
 * local file at path if one was given, then the remote avatar once ImageLoader delivers it. When
 * the finish button is pressed, a changed nickname is sent with a PUT first; on success, or if the
 * nickname is unchanged, a picked image goes through getUptoken, then uplodadAvatar, then a PUT of
 * the uploaded key that the field handler answers. The path and tocken fields carry the state
 * between these steps, so the token must be fetched before the upload starts.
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
import android.widget.ImageView;
import android.widget.TextView;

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
import com.cydanix.postcard.func.NetUnit;
import com.cydanix.postcard.sdk.Qiniu;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.storage.DataStorage;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_UserInfo_Weibo extends BaseFragment implements
		View.OnClickListener, IActivityResult {

	Button btn_userinfo_finish;
	TextView et_userinfo_nickname;
	ImageView iv_userinfo_avatar;

	/**
	 * Local file of the new avatar; null means no new image was chosen. It is set from the
	 * fragment arguments and again from the picker result.
	 */
	private String path = null;
	/**
	 * Written only by getUptoken from the reply's "uptoken" value, and read by uplodadAvatar when
	 * it builds the upload task.
	 */
	private String tocken = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.activity_userinfo, container, false);

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Requires the fragment to have been given arguments; a missing "path" key leaves path
		// null.
		path = getArguments().getString("path");
		btn_userinfo_finish = (Button) getView().findViewById(
				R.id.btn_userinfo_finish);
		et_userinfo_nickname = (TextView) getView().findViewById(
				R.id.et_userinfo_nickname);
		et_userinfo_nickname.setText(DataStorage.userModel.nickname);
		btn_userinfo_finish.setOnClickListener(this);
		iv_userinfo_avatar = (ImageView) getView().findViewById(
				R.id.iv_userinfo_avatar);

		// The images are layered in order, default then local file, and every one is passed
		// through Base.setRoundBitmap first.
		iv_userinfo_avatar.setImageBitmap(Base.setRoundBitmap(BitmapFactory
				.decodeResource(getResources(), R.drawable.default_avatar)));
		if (path != null)
			iv_userinfo_avatar.setImageBitmap(Base.setRoundBitmap(BitmapFactory
					.decodeFile(path)));
		iv_userinfo_avatar.setOnClickListener(this);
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
						// Runs asynchronously and overwrites whatever is showing, including an
						// image just taken from path, whenever the remote avatar loads.
						iv_userinfo_avatar.setImageBitmap(Base.setRoundBitmap(loadedImage));
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {

					}
				});
	}

	/**
	 * Needs a non-null path and a tocken already set; the storage key is "image/" followed by the
	 * file name that FuncStr takes from path.
	 */
	private void uplodadAvatar() {

		// 上传头像
		String key = "image/" + FuncStr.GetFileNameFormURL(path);
		Qiniu.UploadTask task = new Qiniu.UploadTask(getActivity(), key, tocken) {
			@Override
			protected void onProgressUpdate(Integer... values) {
				super.onProgressUpdate(values);

			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected void onPostExecute(String response) {

				// A null response counts as a failed upload, so the user sees a retry toast and
				// the dialog is dismissed.
				if (response == null) {
					Func.toast(getActivity(), "网络不稳定，请稍后重试！");
					Func.hideDialog();
				} else {
					try {
						JSONObject json = new JSONObject(response);
						// The "key" from the upload reply becomes avatar_url in the PUT, and that
						// request's reply goes to the field handler.
						String uploadkey = json.getString("key");
						Func.Sysout("Fragment_UserInfo uploadkey:" + uploadkey);
						RequestParams params = new RequestParams();
						params.put("avatar_url", uploadkey);
						new NetUnit(false).putWithurlStringandParams(
								getActivity(), Conf.getURLString(13), handler,
								params);

					} catch (JSONException e) {
						Func.toast(getActivity(), "网络不稳定，请稍后重试！");
						e.printStackTrace();
					} finally {
						// Runs whether or not the reply parsed, so this callback never leaves the
						// dialog showing.
						Func.hideDialog();
					}
				}

				super.onPostExecute(response);
			}
		};

		task.execute(new File(path));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// 上传头像
		case R.id.iv_userinfo_avatar: {
			Intent it = new Intent();
			it.setClass(getActivity(), GetPicActivity.class);
			// The picked image comes back through iActivityResult, which looks only at the result
			// code, not at 1111.
			startActivityForResult(it, 1111);
			break;
		}

		// 完成
		case R.id.btn_userinfo_finish: {

			final String nickname = et_userinfo_nickname.getText().toString()
					.trim();
			// The nickname is accepted only when FuncStr.strLen gives more than 3 for the trimmed
			// text, so a result of exactly 3 is rejected with a toast.
			if (FuncStr.strLen(nickname) > 3) {
				// An unchanged nickname skips its PUT and goes straight to the avatar step. If no
				// image was picked either, nothing is sent and no dialog appears.
				if (!nickname.equals(DataStorage.userModel.nickname)) {
					Func.showDialog(getActivity());
					Handler han = new Handler() {
						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							// arg1 1 means the nickname was saved, -3 means it is already taken,
							// and any other value is a failure. On success the dialog stays up
							// while the avatar steps run.
							if (msg.arg1 == 1) {
								DataStorage.userModel.nickname = et_userinfo_nickname
										.getText().toString().trim();
								if (path != null)
									getUptoken();
								else {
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
							Conf.getURLString(14), han, params);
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
		}

		}
	}

	/**
	 * Fetches an upload token with a GET to Conf.getURLString(15). On arg1 1 it parses msg.obj as
	 * JSON, stores "uptoken" and starts the upload; a bad reply shows a toast and closes the
	 * dialog.
	 */
	public void getUptoken() {
		Handler han = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.arg1 == 1) {
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						tocken = jsonObject.getString("uptoken");
						uplodadAvatar();

					} catch (JSONException e) {
						Func.toast(getActivity(), "上传失败");
						Func.hideDialog();
						e.printStackTrace();
					}
				} else {
					Func.toast(getActivity(), "上传失败");
					Func.hideDialog();
				}
			}
		};
		new NetUnit(false).getUrlWithUrlString(getActivity(),
				Conf.getURLString(15), han);
	}

	@Override
	public void iActivityResult(int requestCode, int resultCode, Intent data) {
		Func.Sysout(this.getClass().getName() + " iActivityReslut rCode"
				+ requestCode + " rsultCode:" + resultCode);
		// Only RESULT_PICTURE is handled, and it needs data to carry a "path" extra. That becomes
		// the avatar to upload and is shown at once; other result codes are ignored.
		switch (resultCode) {
		case GetPicActivity.RESULT_PICTURE: {
			path = data.getStringExtra("path");
			Func.DebugShowInToast(getActivity(), "getPath:" + path);

			iv_userinfo_avatar.setImageBitmap(Base.setRoundBitmap(BitmapFactory
					.decodeFile(path)));
		}
		}
	}

	/**
	 * Handles the avatar PUT. On arg1 == 1 both fields are replaced from the reply, and optString
	 * gives "" for a missing key; any other arg1 says the change failed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.arg1 == 1) {
				// 修改成功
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
	public void onResume() {
		super.onResume();
		// Paired with onPause so that analytics records the page under this class name.
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

}
