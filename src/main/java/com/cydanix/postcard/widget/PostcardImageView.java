/*
 * ImageView that resizes itself to match each bitmap's aspect ratio whenever setImageBitmap is
 * called, before handing the bitmap to ImageView.
 */
package com.cydanix.postcard.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cydanix.postcard.func.FuncInt;
import com.cydanix.postcard.storage.Conf;

public class PostcardImageView extends ImageView {

	public PostcardImageView(Context context) {
		super(context);
	}
	
	public PostcardImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public PostcardImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setImageBitmap(Bitmap bm) {
		// Requires a RelativeLayout parent and a non-null bitmap; otherwise the cast or
		// bm.getWidth() throws.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) getLayoutParams();
		// A landscape or square bitmap fixes the width to POSTCARD_WIDTH and scales the height.
		// For example, a 1600x1200 bitmap with a width of 800 gets 800*1200/1600 = 600. A portrait
		// bitmap fixes the height and scales the width the same way. Integer division truncates.
		if (bm.getWidth() >= bm.getHeight()) {
			lp.width = Conf.POSTCARD_WIDTH;
			lp.height = lp.width * bm.getHeight() / bm.getWidth();
			lp.setMargins(0, 0, 0, 0);
		} else {
			lp.height = Conf.POSTCARD_MAX_HEIGHT - FuncInt.dp(80);
			lp.width = lp.height * bm.getWidth() / bm.getHeight();
			lp.setMargins(0, 0, 0, 0);
		}
		
		setLayoutParams(lp);
		super.setImageBitmap(bm);
	}

}
