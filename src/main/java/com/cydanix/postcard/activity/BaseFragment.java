/*
 * Base for fragments that share a title bar. After the activity is created it looks up
 * R.id.titlebar in the fragment's own layout and hands it to AppController. Two setters then show,
 * hide or restyle the bar's left and right buttons, using -1, -2 and 0 as special resource ids.
 */
package com.cydanix.postcard.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cydanix.postcard.R;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.widget.Titlebar;

public class BaseFragment extends Fragment {

	public Titlebar titlebar;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the default, which is null for a plain Fragment. Subclasses must inflate a
		// layout that contains R.id.titlebar, because onActivityCreated calls getView() on it.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		titlebar = (Titlebar) getView().findViewById(R.id.titlebar);
		AppController.setTitleEventWithView(titlebar);
	}

	public void setTitleRightButton(int rightresId, String righttext, View.OnClickListener rightOnclickListener) {
		if (rightresId == -2) {// -2：隐藏按钮
			titlebar.tv_main_title_right.setVisibility(View.GONE);
		} else {
			titlebar.tv_main_title_right.setVisibility(View.VISIBLE);
			// An id of 0 keeps whatever icon the button already has. Any other id is drawn to the
			// right of the text.
			if (rightresId != 0)
				titlebar.tv_main_title_right.setCompoundDrawablesWithIntrinsicBounds(0, 0,
						rightresId, 0);
			titlebar.tv_main_title_right.setText(righttext);
			// A null listener leaves the previous click handler in place.
			if(rightOnclickListener!=null){
				titlebar.tv_main_title_right.setOnClickListener(rightOnclickListener);				
			}
		}
	}

	public void setTitleLeftButton(int leftResId, String leftText, View.OnClickListener leftOnClickListener) {

		// In the default back case the text is left unchanged, and clicks go to
		// AppController.BackEvent.
		if (leftResId == -1) {// 设置默认的返回按钮
			titlebar.tv_main_title_left.setVisibility(View.VISIBLE);
			titlebar.tv_main_title_left.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.titlebar_leftbutton_background, 0, 0, 0);
			titlebar.tv_main_title_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AppController.BackEvent(0, null);
				}
			});
		} else if (leftResId == -2) {// -2：隐藏按钮
			titlebar.tv_main_title_left.setVisibility(View.GONE);
		} else {
			titlebar.tv_main_title_left.setVisibility(View.VISIBLE);
			if (leftResId != 0)
				titlebar.tv_main_title_left.setCompoundDrawablesWithIntrinsicBounds(leftResId,
						0, 0, 0);
			// Unlike the right button, the listener is set even when null, which clears any
			// earlier handler.
			titlebar.tv_main_title_left.setOnClickListener(leftOnClickListener);
			titlebar.tv_main_title_left.setText(leftText);
		}

	}
}
