/*
 * Soft keyboard helpers built on InputMethodManager: toggling, showing, hiding, a height-based
 * guess at visibility, and a delayed focus-and-show for an EditText.
 */
package com.cydanix.postcard.func;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyBoard {
/**
 规定：
当有软键盘时候点击就是直接隐藏。
没有软键盘时候，系统显示软键盘。
 */
	/**
	 * 键盘自切换
	 * 
	 * @param activity
	 */
	public static void toggle(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the current state; the two branches differ only in how an implicit
		// show or hide is treated.
		if (imm.isActive()) {
			imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
		} else {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
	}

	/**
	 * 是否显示键盘
	 * 
	 * @param activity
	 * @param view 一般为activity传如的view 一般为页面的顶部
	 * @return
	 */
	public static boolean isKeyboardShow(Activity activity,
			final View view) {
		int rootViewHeight = view.getRootView().getHeight();

		// 比较是否应该显示过键盘
		return (rootViewHeight - view.getHeight()) > 100;
	}

	/**
	 * 隐藏键盘必须是键盘本身已弹出
	 * 
	 * @param activity
	 */
	public static void hide(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// getCurrentFocus() must not be null here, so some view in the activity needs focus.
		inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus()
				.getWindowToken(), 0);
	}

	/**
	 * 显示键盘
	 * 
	 * @param activity
	 */
	public static void show(Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// This toggles rather than forces, so calling it while the keyboard is already shown hides
		// it.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

	/**
	 * @Func:编辑框内容 变成首选焦点，点击弹出键盘 ,delayMillis 毫秒后弹出
	 * @param context
	 * @param et
	 * @param delayMillis
	 */
	public static void showKeyboardWithEditText(final Context context,
			final EditText et, int  delayMillis) {
		// The Handler binds to the calling thread's Looper, so this must be called on a Looper
		// thread such as the UI thread.
		Handler han = new Handler();
		Runnable run = new Runnable() {
			@Override
			public void run() {
				et.performClick();
				et.setFocusable(true);
				et.requestFocus();
				Func.DebugShowInToast(context, "show keyboard");
				InputMethodManager inputManager = (InputMethodManager) context
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.showSoftInput(et, 0);
				// 将光标移到末尾
				int pos = et.getText().toString().length();
				// Puts the cursor after the last character; for text "abc" the selection becomes
				// 3.
				et.setSelection(pos);
			}
		};
		han.postDelayed(run, delayMillis);
	}

}
