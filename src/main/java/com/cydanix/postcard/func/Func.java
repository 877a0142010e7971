/*
 * Static UI and logging helpers: a shared blocking progress dialog, toasts, custom-layout dialogs
 * whose confirm button reports back through a Handler, and debug output gated by the isDebug flag.
 * showDialog stores its dialog in the static dialog field and hideDialog cancels whatever that
 * field holds, so the two are used in pairs and hideDialog needs a prior showDialog. Confirm
 * callbacks call handleMessage directly on the click thread instead of queuing a message.
 */
package com.cydanix.postcard.func;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.postcard.R;

/**
 * 常用的功能函数 ,如从本地取数据等
 * 
 */
public class Func {
	// //////////////////////////////////////////////////////////////////
	// 网络请求等待对话框
	@SuppressWarnings("deprecation")
	public static void showDialog(Context con) {
		// Overwrites the shared field, so after two showDialog calls only the second dialog can be
		// hidden by hideDialog.
		dialog = new ProgressDialog(con);
		dialog.setMessage("请求中，请等待...");
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * @Func:隐藏网络请求等待对话框
	 * @Return: void
	 */
	public static void hideDialog() {
		// Throws NullPointerException if showDialog has never run, because the static field starts
		// null.
		dialog.cancel();
	}

	// //////////////////////////////////////////////////////////////////Toast的显示
	/**
	 * 土司
	 * 
	 * @param con
	 * @param text
	 */
	public static void toast(Context con, CharSequence text) {
		// A null text is skipped instead of reaching Toast.makeText.
		if (text != null) {
			Toast.makeText(con, text, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * @Func:显示等待对话框
	 * @param message
	 * @param title
	 * @param context
	 * @param canCancel
	 * @return
	 */
	public static ProgressDialog showWaitDialog(String message, String title,
			Context context, Boolean canCancel) {
		 
			ProgressDialog dialog = new ProgressDialog(context);
			// show() runs before setContentView so the dialog has already been created, and the
			// custom layout then replaces its default content.
			dialog.show();
		    dialog.setContentView(R.layout.pd_wait_dialog);
		    
		    return dialog;
		 
	}

	/**
	 * @Func:在程序快接近后台请求地址时 为美化请求数据等待过程
	 * @param message
	 * @param con
	 * @param handler 点击确定后回调，msg.arg1 为 1
	 * @Return: void
	 */
	public static void showDialogComm(String message, final Context con,
			final Handler handler) {
		// Any exception during setup is printed and swallowed; the caller gets no signal and may
		// be left with a dialog already on screen.
		try {
			final AlertDialog dialog = new AlertDialog.Builder(con).create();
			dialog.show();

			dialog.setCanceledOnTouchOutside(true);

			// The window content is set after show(), because the AlertDialog builds its own
			// layout when first shown and would otherwise replace this one.
			dialog.getWindow().setContentView(R.layout.dialog_common);
			TextView tv = (TextView) dialog.getWindow().findViewById(
					R.id.tv_dialog_common_message);
			tv.setText(message);
			Button ok = (Button) dialog.getWindow().findViewById(
					R.id.btn_dialog_common_confirm);
			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (handler != null) {
						Message msg = new Message();
						msg.arg1 = 1;// 表示点击确定
						// handleMessage runs synchronously on the UI thread, so the callback
						// finishes before the dialog is dismissed.
						handler.handleMessage(msg);
					}
					dialog.dismiss();
				}
			});
			Button cancel = (Button) dialog.getWindow().findViewById(
					R.id.btn_dialog_common_cancel);
			cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// Cancel dismisses without notifying the handler, so callers only hear about
					// the confirm button, always as arg1 1.
					dialog.dismiss();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @Func:显示自定义信息弹出框
	 * @param message
	 * @param btnText
	 * @param context
	 * @param handler
	 */
	public static void showDialogWithInfo(String message, String btnText,
			Context context, final Handler handler) {
		try {
			final AlertDialog dialog_info = new AlertDialog.Builder(context)
					.create();
			dialog_info.show();

			dialog_info.setCanceledOnTouchOutside(true);
			dialog_info.getWindow().setContentView(
					R.layout.dialog_common_info);

			TextView tv = (TextView) dialog_info.getWindow().findViewById(
					R.id.tv_dialog_comm_info_message);
			tv.setText(message);

			Button ok = (Button) dialog_info.getWindow().findViewById(
					R.id.btn_dialog_comm_info_confirm);

			ok.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (handler != null) {
						Message msg = new Message();
						msg.arg1 = 1;// 表示点击确定
						handler.handleMessage(msg);
					}
					dialog_info.dismiss();
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// /////////////////////////////////////////////////////////////////
	/**
	 * 测试的标志
	 */
	public static boolean isDebug = false;

	/**
	 * 调试模式下，用显示弹出框内容，tiaoshi发布模式下关掉
	 * 
	 * @Func:
	 * @param context
	 * @param string
	 * @Return: void
	 */
	public static void DebugShowInToast(Context context, String string) {
		// When isDebug is false, nothing is printed or shown.
		if (isDebug) {
			Sysout("Toast:" + string);
			Toast.makeText(context, string, Toast.LENGTH_SHORT).show();
		}

	}

	// ///////////////////////////////////////////////////////////////////LOG打印输出
	public static void log(Context con,String string) {
		// Logs at debug level under one fixed tag whatever isDebug is, unlike Sysout and run_flow.
		Log.d("CydanixPostcard", string);
	}
	

	public static void Sysout(String log) {
		if (isDebug) {
			System.out.println("---" + "log" + log);
		}

	}

	public static void run_flow(String flowMsgString) {
		if (isDebug) {
			// Null messages are dropped even in debug mode.
			if (flowMsgString != null) {
				System.out.println("run_flow" + "_position:" + flowMsgString);
			}
		}

	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public static ProgressDialog dialog;
	
	
}
