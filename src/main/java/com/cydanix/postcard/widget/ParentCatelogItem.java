/*
 * Square grid tile for a parent catalog entry. parse sizes the tile so three tiles plus 40dp of
 * spacing fill the screen width, shows the model's name and cover image, and paints a rounded
 * background in the model's hex color. Its touch listener darkens that background while pressed
 * and restores it on release or cancel. On release it also builds a Bundle from the model and
 * starts a CatelogActivity fragment through AppController, passing a TitleEvent that carries the
 * model name.
 */
package com.cydanix.postcard.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydanix.postcard.R;
import com.cydanix.postcard.activity.CatelogActivity;
import com.cydanix.postcard.controller.AppController;
import com.cydanix.postcard.func.Base;
import com.cydanix.postcard.func.FuncInt;
import com.cydanix.postcard.model.ParentCatelogModel;
import com.cydanix.postcard.model.TitleEvent;

public class ParentCatelogItem extends RelativeLayout {
	
	private ImageView image;
	private TextView title;
	/**
	 * Only the single-argument constructor sets it.
	 */
	private Context myContext = null;

	public ParentCatelogItem(Context context) {
		super(context);
		myContext = context;
		init();
	}

	public ParentCatelogItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.discover_item, this);
		
		image = (ImageView)findViewById(R.id.iv_discover_item_img);
		title = (TextView)findViewById(R.id.iv_discover_item_tv);
	}
	
	public void parse(final ParentCatelogModel model) {
		// Worked example: on a 1080px-wide screen at 3x density, dp(40) is 120px, so each side is
		// (1080 - 120) / 3 = 320px. The tile is square because both dimensions use this one value.
		int realWidthAndHeight = (FuncInt.screenWidth - FuncInt.dp(40)) / 3;
		// The params type has to match the parent view, and AbsListView.LayoutParams suits a
		// ListView or GridView parent.
		this.setLayoutParams(new AbsListView.LayoutParams(realWidthAndHeight, realWidthAndHeight));
		
		// 显示图标和标题
		title.setText(model.name);
		ImageLoader.getInstance().displayImage(model.coverUrl, image);
		
		// 设置背景
		this.setBackgroundDrawable(new BitmapDrawable(Base.GetRoundedCornerBitmap(realWidthAndHeight, realWidthAndHeight, Color.parseColor("#" + model.color))));
		
		// 设置触摸监听器
		this.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes the gesture, so DOWN, MOVE and UP keep coming to this
				// listener and the view's own click handling does not run.
				boolean handle = true;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// By touch time the view is laid out, so its current width and height are used
					// instead of the value computed in parse. Color.parseColor throws
					// IllegalArgumentException when "#" plus model.color is not a valid color
					// string, here and in parse.
					ParentCatelogItem.this.setBackgroundDrawable(
							new BitmapDrawable(Base.GetRoundedCornerBitmap(ParentCatelogItem.this.getWidth(), ParentCatelogItem.this.getHeight(), getDarkerColor(Color.parseColor("#" + model.color)))));
					break;
				case MotionEvent.ACTION_UP:	
					ParentCatelogItem.this.setBackgroundDrawable(new BitmapDrawable(Base.GetRoundedCornerBitmap(ParentCatelogItem.this.getWidth(), ParentCatelogItem.this.getHeight(), Color.parseColor("#" + model.color))));
					//跳转到目录页
					Bundle bundle = new Bundle();
					// Navigation runs on every ACTION_UP that reaches this listener, wherever the
					// finger is lifted.
					bundle = Base.setBundleWithParentCatelogModel(bundle, model);
					
					
					CatelogActivity catelogActivity = new CatelogActivity();
					catelogActivity.setArguments(bundle);
					
					TitleEvent titleEvent = new TitleEvent(-1, -2, null, null,0, model.name, false, true);
					AppController.startFragment(catelogActivity, titleEvent);
					
					handle = true;
					break;
				case MotionEvent.ACTION_CANCEL:
					ParentCatelogItem.this.setBackgroundDrawable(new BitmapDrawable(Base.GetRoundedCornerBitmap(ParentCatelogItem.this.getWidth(), ParentCatelogItem.this.getHeight(), Color.parseColor("#" + model.color))));
					// ACTION_CANCEL is the only action that returns false.
					handle = false;
					break;
				} 
				return handle;
			}
		});
	}
	
	/**
	 * Keeps hue and saturation and scales the HSV value (brightness) by 0.8. For example, white
	 * (value 1.0, saturation 0) becomes a gray of about 204 per channel. Color.HSVToColor(float[])
	 * returns an opaque color, so any alpha in the input is dropped.
	 */
	private int getDarkerColor(int color) {
		float[] hsv = new float[3];
		Color.colorToHSV(color, hsv);
		hsv[2] *= 0.8f;
		return Color.HSVToColor(hsv);
	}


}
