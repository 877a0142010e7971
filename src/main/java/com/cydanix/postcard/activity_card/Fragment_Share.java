/*
 * Shows a share sheet of six targets and turns a tap into a share link sent to the chosen channel.
 * onActivityCreated reads the card arguments, builds the views and prefetches an upload token.
 * onItemClick decides how the link is obtained: with audio, the recording is uploaded through
 * Qiniu.UploadTask and its stored key is posted with the duration; without audio, only the message
 * is posted. Each successful post puts the returned link in shareUrl and calls handleShare, which
 * copies it into the static url and dispatches by item type. A logged-in Weibo user continues
 * through iActivityResult, and the back key animates the sheet out before popping it.
 */
package com.cydanix.postcard.activity_card;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.BaseFragment;
import com.cydanix.postcard.activity.ShareWeiboActivity;
import com.cydanix.postcard.activity.WeiboLoginActivity;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.controller.IActivityResult;
import com.cydanix.postcard.controller.IonKeyDown;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncStr;
import com.cydanix.postcard.model.PostCardModel;
import com.cydanix.postcard.model.ShareItemModel;
import com.cydanix.postcard.model.TitleEvent;
import com.cydanix.postcard.sdk.Qiniu;
import com.cydanix.postcard.sdk.Cydanix;
import com.cydanix.postcard.sdk.Weibo;
import com.cydanix.postcard.widget.ShareItem;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two callback interfaces let iActivityResult and ionKeyDown be called from outside;
 * handleShare also calls iActivityResult itself when a Weibo session already exists.
 */
public class Fragment_Share extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, IActivityResult, IonKeyDown {

	private RelativeLayout rootLayout, rel_share_body;
	private GridView gridView;
	private BaseAdapter gridViewAdapter;
	private ArrayList<ShareItemModel> gridViewModelItems;

	/**
	 * Created in initViews; checkAvailable queries it, so it must exist before that call.
	 */
	private IWXAPI weixin;
	/**
	 * Filled once by checkAvailable and only read afterwards by handleShare.
	 */
	private boolean wxInstalled = false, wxTimelineSupported = false;
	private PostCardModel model;
	private Tencent tencent;
	/**
	 * Stays null until a post request succeeds; after that an audio tap skips the upload and
	 * shares the same link again.
	 */
	private String shareUrl = null, titleMsg = "贴贴明信片-让明信片开口说话";
	private ProgressDialog progressDialog;
	private int timeRecorded;
	private boolean hasAudio;
	private String path, message;
	/**
	 * Filled either by the prefetch in onActivityCreated or by the fetch in onItemClick when the
	 * prefetch has not yet answered.
	 */
	private String uptoken = null;
	/**
	 * Assigned in upload before execute, so the cancel listener of uploadDialog only runs once a
	 * task exists.
	 */
	private Qiniu.UploadTask uploadTask;
	private ProgressDialog uploadDialog;
	/**
	 * Written by handleShare just before each dispatch and read by iActivityResult when it builds
	 * the Weibo arguments; being static, the last link stays reachable from any instance.
	 */
	public static String url = null;

	/**
	 * Timeline sharing counts as supported when the reported API level is at least this threshold;
	 * both flags depend on weixin, so this runs after initViews.
	 */
	private void checkAvailable() {
		wxInstalled = weixin.isWXAppInstalled();
		wxTimelineSupported = weixin.getWXAppSupportAPI() >= 21020001;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_share, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The arguments bundle is required here; path is used by upload only when hasAudio is
		// true.
		Bundle bundle = getArguments();
		hasAudio = bundle.getBoolean("hasAudio");
		timeRecorded = bundle.getInt("timeRecorded");
		path = bundle.getString("path");
		message = bundle.getString("message");

		model = Base.getPostCardModelWithBundle(bundle);

		initViews();
		checkAvailable();
		
		// Prefetching lets the first audio tap start uploading at once instead of waiting on a
		// token request.
		Cydanix.uptoken(getActivity(), new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String content) {

				Func.log(getActivity(), "Token: " + content);
				uptoken = content;
			}
		});
	}

	private void initViews() {
		rootLayout = (RelativeLayout) getView().findViewById(R.id.share_menu_rootlayout);
		rootLayout.setOnClickListener(this);
		gridView = (GridView) getView().findViewById(R.id.share_menu_gridview);
		rel_share_body = (RelativeLayout) getView().findViewById(R.id.rel_share_body);
		// Starts the slide-in animation of the sheet body as soon as the views are bound.
		setRel_share_body(true);
		uploadDialog = new ProgressDialog(getActivity());
		uploadDialog.setMessage("正在上传录音");
		uploadDialog.setIndeterminate(true);
		uploadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		uploadDialog.setCancelable(true);
		// Cancelling the upload dialog cancels the running upload task as well.
		uploadDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				uploadTask.cancel(true);
			}
		});
		// Not cancelable; it is dismissed only inside the onGenerate callbacks after the WeChat
		// request is sent.
		progressDialog = new ProgressDialog(getActivity());
		progressDialog.setMessage("正在分享到微信");
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setCancelable(false);
		// The list order is the grid order, and the tap position indexes this same list in
		// handleShare, so each cell maps to its type.
		gridViewModelItems = new ArrayList<ShareItemModel>();
		gridViewModelItems.add(new ShareItemModel(R.drawable.share_icon_wechat_background, "微信", ShareItemModel.TYPE.WECHAT));
		gridViewModelItems.add(new ShareItemModel(R.drawable.share_icon_moments_background, "朋友圈", ShareItemModel.TYPE.WECHAT_MOMENT));
		gridViewModelItems.add(new ShareItemModel(R.drawable.share_icon_weibo_background, "微博", ShareItemModel.TYPE.WEIBO));
		gridViewModelItems.add(new ShareItemModel(R.drawable.share_icon_sms_background, "短信", ShareItemModel.TYPE.SMS));
		gridViewModelItems.add(new ShareItemModel(R.drawable.share_icon_qq_background, "QQ", ShareItemModel.TYPE.QQ));
		gridViewModelItems.add(new ShareItemModel(R.drawable.share_icon_copy_background, "复制链接", ShareItemModel.TYPE.COPY));
		gridViewAdapter = new BaseAdapter() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Recycled cells are reused as ShareItem and refilled with parse, so no stale icon
				// or label remains.
				ShareItem item = (ShareItem) convertView;
				if (item == null) {
					item = new ShareItem(getActivity());
				}
				item.parse(gridViewModelItems.get(position));
				return item;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return null;
			}

			@Override
			public int getCount() {
				return gridViewModelItems.size();
			}
		};
		gridView.setAdapter(gridViewAdapter);
		gridView.setOnItemClickListener(this);

		weixin = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
		weixin.registerApp("YOUR_WECHAT_APP_ID");

		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getActivity().getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		// The root layout surrounds the sheet body, so a tap on that area closes the sheet.
		switch (v.getId()) {
			case R.id.share_menu_rootlayout:
				AppController.BackEvent(0, null);
				break;

			default:
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		// Three paths: with audio and no link yet, upload first (fetching a token if none has
		// arrived); with audio and a link, share at once; without audio, post the message on every
		// tap.
		if (hasAudio) {
			if (shareUrl == null) {
				if (uptoken == null) {
					Cydanix.uptoken(getActivity(), new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String content) {

							Func.log(getActivity(), "Token: " + content);
							uptoken = content;
							// The upload starts only once the token is stored, so the task never
							// runs with a null token.
							upload(uptoken, position);
							super.onSuccess(content);
						}
					});
				} else {
					upload(uptoken, position);
				}
			} else {
				handleShare(position);
			}
		} else {
			Func.showDialog(getActivity());
			// The blocking dialog from Func.showDialog is hidden on both success and failure, so
			// the screen never stays locked.
			Cydanix.posts(getActivity(), model.id, message, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content) {
					shareUrl = content;
					handleShare(position);
					Func.log(getActivity(), shareUrl);
					Func.hideDialog();
					super.onSuccess(content);
				}

				@Override
				public void onFailure(Throwable error, String content) {
					Func.toast(getActivity(), "网络不稳定，请稍后重试！");
					Func.hideDialog();
					super.onFailure(error, content);
				}
			});
		}
	}

	/**
	 * Builds the storage key from the date and a random-looking name, e.g. "audio/<yyMMdd>/<first
	 * 8 chars of md5 of the current millis>.aac", then uploads the file at path.
	 */
	private void upload(String token, final int position) {

		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyMMdd", Locale.US);
		String dateString = simpleDateFormat.format(new Date());
		String fileNameRandom = FuncStr.md5("" + System.currentTimeMillis()).substring(0, 8);
		String key = "audio/" + dateString + "/" + fileNameRandom + ".aac";

		uploadTask = new Qiniu.UploadTask(getActivity(), key, token) {

			@Override
			protected void onProgressUpdate(Integer... values) {

				// The dialog starts indeterminate and switches to a 0 to 100 bar on the first
				// progress value.
				uploadDialog.setIndeterminate(false);
				uploadDialog.setMax(100);
				uploadDialog.setProgress(values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPreExecute() {

				uploadDialog.show();
				super.onPreExecute();
			}

			@Override
			protected void onPostExecute(String s) {
				// A null result means the upload failed; otherwise s is JSON whose key field is
				// the stored object name sent with the duration and message.
				if (s != null) {
					JSONObject json;
					try {
						json = new JSONObject(s);
						final String audio = json.getString("key");
						uploadDialog.setIndeterminate(true);
						// The same dialog stays open while the link is requested, so the user sees
						// one continuous wait.
						uploadDialog.setMessage("正在生成明信片地址");
						Cydanix.posts(getActivity(), model.id, audio, timeRecorded, message, new AsyncHttpResponseHandler() {

							@Override
							public void onSuccess(String content) {

								// Storing the link lets later taps skip both the upload and the
								// post.
								shareUrl = content;
								uploadDialog.dismiss();
								handleShare(position);
								Func.log(getActivity(), shareUrl);
								super.onSuccess(content);
							}

							@Override
							public void onFailure(Throwable error, String content) {

								Func.toast(getActivity(), "网络不稳定，请稍后重试！");
								uploadDialog.dismiss();
								super.onFailure(error, content);
							}

						});
					}
					catch (JSONException e) {
						// A response without a key field is treated like a network failure and
						// closes the dialog.
						Func.toast(getActivity(), "网络不稳定，请稍后重试！");
						uploadDialog.dismiss();
						e.printStackTrace();
					}
				} else {
					Func.toast(getActivity(), "网络不稳定，请稍后重试！");
					uploadDialog.dismiss();
				}
				super.onPostExecute(s);
			}
		};
		uploadTask.execute(new File(path));
	}

	private void handleShare(int position) {
		// Falls back to the card's own url when no post has produced a link yet.
		if (shareUrl != null) {
			url = shareUrl;
		} else {
			url = model.url;
		}
		switch (gridViewModelItems.get(position).type) {
			case WECHAT:
				if (wxInstalled) {
					progressDialog.show();
					// The dialog is shown before the thumbnail loads and is dismissed in the
					// callback only after sendReq, covering the async load.
					getWXReq(url, new OnRequestGenerated() {

						@Override
						public void onGenerate(SendMessageToWX.Req req) {
							// Sends to a chat session; the moments case below uses the timeline
							// scene instead.
							req.scene = SendMessageToWX.Req.WXSceneSession;
							weixin.sendReq(req);
							if (progressDialog.isShowing()) {
								progressDialog.dismiss();
							}
						}
					});
					MobclickAgent.onEvent(getActivity(), "wechat");
				} else {
					Func.toast(getActivity(), "您没有安装微信哦");
				}
				break;

			case WECHAT_MOMENT:
				if (wxInstalled) {
					// A WeChat install too old for the timeline gets a toast instead of a request.
					if (wxTimelineSupported) {
						progressDialog.show();
						getWXReq(url, new OnRequestGenerated() {

							@Override
							public void onGenerate(SendMessageToWX.Req req) {
								req.scene = SendMessageToWX.Req.WXSceneTimeline;
								weixin.sendReq(req);
								if (progressDialog.isShowing()) {
									progressDialog.dismiss();
								}
							}
						});
						MobclickAgent.onEvent(getActivity(), "moments");
					} else {
						Func.toast(getActivity(), "您当前微信版本太低，不支持分享到朋友圈");
					}
				} else {
					Func.toast(getActivity(), "您没有安装微信哦");
				}
				break;

			case WEIBO:
				MobclickAgent.onEvent(getActivity(), "weibo");
				// With a Weibo session the share screen opens directly through iActivityResult
				// with resultCode 1; otherwise the login screen opens first.
				if (Weibo.isLogined()) {
					iActivityResult(0, 1, null);
				} else {
					TitleEvent titleEvent = new TitleEvent(-2, -1, "登录微博", "", "", null, null);
					BaseFragment baseFragment = new WeiboLoginActivity();
					AppController.startFragment(baseFragment, titleEvent);
				}
				break;

			case QQ:
				// The QQ share uses the card thumbnail as image and the user message as summary.
				Bundle bundle = new Bundle();
				bundle.putString("targetUrl", url);
				bundle.putString("title", titleMsg);
				bundle.putString("imageUrl", model.thumbUrl);
				bundle.putString("summary", message);
				bundle.putString("appName", "贴贴明信片");
				bundle.putString("site", "贴贴明信片YOUR_QQ_APP_ID");
				tencent.shareToQQ(getActivity(), bundle, new TencentUiListener());
				MobclickAgent.onEvent(getActivity(), "QQ");
				break;

			case COPY:
				copyToClipbroad(url);
				MobclickAgent.onEvent(getActivity(), "Pasteboard");
				Func.toast(getActivity(), "链接已复制到剪切板");
				break;

			case SMS:
				// The link is placed inside the SMS body text, followed by a trailing space.
				sendSms("我在@贴贴明信\u2f5a片 \u2fa5里挑了张明信\u2f5a片送给你,希望你会喜欢!点击链接查看详情哦! " + url + " ");
				MobclickAgent.onEvent(getActivity(), "SMS");
				break;

			default:
				break;
		}
	}

	/**
	 * Loads the card thumbnail asynchronously and builds a webpage message for url; the listener
	 * receives the finished request on load completion.
	 */
	private void getWXReq(final String url, final OnRequestGenerated listener) {

		ImageLoader.getInstance().loadImage(model.thumbUrl, new SimpleImageLoadingListener() {

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

				WXMediaMessage msg = new WXMediaMessage();

				msg.title = titleMsg;
				msg.description = message;

				int w = loadedImage.getWidth();
				int h = loadedImage.getHeight();

				// Halving both sides first, e.g. 800x1200 becomes 400x600.
				Bitmap scaled = Bitmap.createScaledBitmap(loadedImage, w / 2, h / 2, true); // 缩小为一半

				h = scaled.getHeight();
				w = scaled.getWidth();

				Bitmap thum;
				// The crop takes the centered square of the shorter side: for 400x600 the offset
				// is (600-400)/2 = 100, giving a 400x400 square.
				if (h > w) { // 长图
					thum = Bitmap.createBitmap(scaled, 0, (h - w) / 2, w, w); // 裁剪为正方形
				}
				else if (h < w) { // 宽图
					thum = Bitmap.createBitmap(scaled, (w - h) / 2, 0, h, h); // 裁剪为正方形
				}
				else { // 正方图
					thum = Bitmap.createBitmap(scaled, 0, 0, h, h); // 裁剪为正方形
				}

				// A 400x400 square is scaled by 160/400 = 0.4 on each side down to 160x160.
				thum = createBitmapThumbnail(thum); // 缩放为160x160

				ByteArrayOutputStream fout = new ByteArrayOutputStream();
				scaled.compress(Bitmap.CompressFormat.JPEG, 50, fout); // 图片压缩

				thum.recycle(); // 回收bitmap空间
				msg.thumbData = fout.toByteArray(); // 设置缩略图

				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				msg.mediaObject = webpage;

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				// The current time in milliseconds gives each request its own transaction string.
				req.transaction = "" + System.currentTimeMillis();
				req.message = msg;

				listener.onGenerate(req);
			}
		});
	}

	/**
	 * Lets each WeChat case choose its own scene once getWXReq has built the request.
	 */
	private interface OnRequestGenerated {
		public void onGenerate(SendMessageToWX.Req req);
	}

	@Override
	public void iActivityResult(int requestCode, int resultCode, Intent data) {

		// Only resultCode 1 continues to the Weibo share screen. This sheet is popped at once,
		// before the new fragment starts, so no late pop can remove the new screen.
		if (resultCode == 1) {
			ShareWeiboActivity sbFrag = new ShareWeiboActivity();
			Bundle bundle_weibo = new Bundle();
			bundle_weibo.putString("message", message);
			bundle_weibo.putString("url", url);
			bundle_weibo.putString("thumbUrlHD", model.thumbUrlHD);
			sbFrag.setArguments(bundle_weibo);
			AppController.GoToBack();
			TitleEvent titleEvent = new TitleEvent(-2, -1, "分享到微博#贴贴明信片", "", "", null, null);
			AppController.startFragment(sbFrag, titleEvent);
		}
	}

	/**
	 * Scales any bitmap to exactly 160x160 with separate x and y factors, so a non-square input is
	 * stretched rather than cropped; getWXReq crops to a square first.
	 */
	public Bitmap createBitmapThumbnail(Bitmap bitMap) {
		int width = bitMap.getWidth();
		int height = bitMap.getHeight();
		// 设置想要的大小
		int newWidth = 160;
		int newHeight = 160;

		// 计算缩放比例
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		// 得到新的图片
		Bitmap newBitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
		return newBitMap;
	}

	private Bitmap compressImage(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		while (baos.toByteArray().length / 1024 > 100) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
			options -= 10;// 每次都减少10
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	private Bitmap comp(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 10, baos);
		if (baos.toByteArray().length / 1024 > 1024) {// 判断如果图片大于1M,再次压缩
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, 5, baos);// 这里以质量5压缩，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		// 开始读入图片，此时把options.inJustDecodeBounds 设为true，只读取尺寸
		newOpts.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		newOpts.inJustDecodeBounds = false;
		int w = newOpts.outWidth;
		int h = newOpts.outHeight;
		float hh = 80f;// 这里设置高度为80f
		float ww = 80f;// 这里设置宽度为80f
		// 缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
		int be = 8;// 默认缩放比为8
		if (w > h && w > ww) {// 如果宽度大的话根据宽度固定大小缩放
			be = (int) (newOpts.outWidth / ww);
		}
		else if (w < h && h > hh) {// 如果高度高的话根据高度固定大小缩放
			be = (int) (newOpts.outHeight / hh);
		}
		if (be <= 0) be = 8;
		newOpts.inSampleSize = be;// 设置缩放比例
		// 重新读入图片，注意此时已经把options.inJustDecodeBounds 设回false了
		isBm = new ByteArrayInputStream(baos.toByteArray());
		bitmap = BitmapFactory.decodeStream(isBm, null, newOpts);
		return compressImage(bitmap);// 压缩好比例大小后再进行质量压缩
	}

	private void copyToClipbroad(String url) {
		// Below API level 11 the older text clipboard is used; from 11 up the link is set as a
		// plain-text ClipData labeled "url".
		if (Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(url);
		} else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("url", url);
			clipboard.setPrimaryClip(clip);
		}

	}

	/**
	 * Errors show all three error fields in a toast, completion shows the raw response JSON, and a
	 * cancel does nothing.
	 */
	private class TencentUiListener implements IUiListener {
		@Override
		public void onError(UiError uie) {
			Func.toast(getActivity(), "ErrorCode: " + uie.errorCode + "ErrorDetail: " + uie.errorDetail + "ErrorMessage: " + uie.errorMessage);
		}

		@Override
		public void onComplete(JSONObject response) {
			Func.toast(getActivity(), response.toString());
		}

		@Override
		public void onCancel() {
		}
	}

	private void sendSms(String message) {
		// ACTION_SENDTO with a bare "sms:" uri opens a messaging app with no recipient and the
		// body prefilled.
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		Uri data = Uri.parse("sms:");
		intent.putExtra("sms_body", message);
		intent.setData(data);
		startActivity(intent);
	}

	@Override
	public boolean ionKeyDown(int keycode, KeyEvent event) {
		// Only starts the exit animation; the fragment is popped later when that animation ends.
		setRel_share_body(false);
		return false;
	}

	/**
	 * Shows the body with the slide-in animation, or hides it with the slide-out animation whose
	 * end pops the fragment.
	 */
	private void setRel_share_body(Boolean isShow) {
		if (isShow) {
			Animation anim_sharedialog_in = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_sharedialog_in);
			rel_share_body.setAnimation(anim_sharedialog_in);
			rel_share_body.setVisibility(View.VISIBLE);
		} else {
			Animation anim_sharedialog_out = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_sharedialog_out);
			rel_share_body.setAnimation(anim_sharedialog_out);
			// The listener is attached before visibility changes, so AppController.GoToBack runs
			// when the exit animation ends.
			anim_sharedialog_out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {

					AppController.GoToBack();
				}
			});
			rel_share_body.setVisibility(View.GONE);
		}

	}
	@Override
	public void onResume() {
		super.onResume();
		// onPageStart here and onPageEnd in onPause bracket each visible period under the class
		// name.
		MobclickAgent.onPageStart(this.getClass().getName());
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}
}
