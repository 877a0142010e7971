/*
 * Static helpers that turn bitmaps into rounded or circular images and move catalog and postcard
 * models in and out of Bundles and Intents. Each Bundle setter writes under the same key its
 * getter reads ("subCatelogModels" or "PostCardModel"), so a value stored by one side is found by
 * the other. The private Intent pair does the same field by field. The static context field is
 * shared state read by the FuncFile path helpers and by NetUnit's failure toast, so it must hold a
 * Context before those run.
 */
package com.cydanix.postcard.func;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;

import com.cydanix.postcard.model.ParentCatelogModel;
import com.cydanix.postcard.model.PostCardModel;

/**
 * 基本的方法 如 bundle intent 的创建等
 *
 */
public class Base {

	/**
	 * Builds a Width by Height bitmap that is transparent except for a rounded rectangle of the
	 * given color with 10-pixel corner radii. Returns null when creation or drawing throws, for
	 * example when Width or Height is zero.
	 */
	public static Bitmap GetRoundedCornerBitmap(int Width, int Height, int color) {
		Bitmap result = null;
		try {
			result = Bitmap.createBitmap(Width, Height,
					Bitmap.Config.ARGB_4444);
			Canvas canvas = new Canvas(result);
			Paint paint = new Paint();
			Rect rect = new Rect(0, 0, Width, Height);
			RectF rectF = new RectF(rect);
			paint.setAntiAlias(true);
			canvas.drawARGB(0, 0, 0, 0);
			paint.setColor(color);
			canvas.drawRoundRect(rectF, 10.0F, 10.0F, paint);
			// SRC_IN keeps the full-rect fill only where the rounded rectangle already put alpha,
			// so the corners stay transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
			canvas.drawRect(rect, paint);
			
		} catch (Exception e) {
			result = null;
		}
		return result;
	}

	/**
	 * Func: 将分类的model 转成bundle中
	 * @param bundle
	 * @param parentCatelogModel
	 * @return
	 */
	public static Bundle setBundleWithParentCatelogModel(Bundle bundle,ParentCatelogModel parentCatelogModel) {
		// The key must match getParentCatelogModelWithBundle; the same Bundle is returned so calls
		// can be chained.
		bundle.putSerializable("subCatelogModels", parentCatelogModel);
		
		return bundle;
	}

	/**
	 * Func:设置图片为正方形带圆角的图片
	 * @param bmp
	 * @return
	 */
	public static Bitmap setRoundBitmap(Bitmap bmp){
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		float roundPx = 0;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		// Picks the largest square: a portrait image keeps its top w by w part, and a landscape
		// image keeps a horizontally centered h by h part.
		if (w <= h) {
			
			roundPx = w/2;
			
			top = 0;
			bottom = w;
			left = 0;
			right = w;
			
			h = w;
			
			dst_left = 0;
			dst_top = 0;
			dst_right = w;
			dst_bottom = w;
		} else {
			
			roundPx = h/2;
			
			// Integer division happens before the float store. For 301 by 200, roundPx is 100 and
			// clip is 50, so the source spans x 50..251 (201 px) and is scaled into a 200 px
			// destination.
			float clip = (w - h) / 2;
			
			left = clip;
			right = w - clip;
			top = 0;
			bottom = h;
			w = h;
			
			dst_left = 0;
			dst_top = 0;
			dst_right = h;
			dst_bottom = h;
		}

		Bitmap output = Bitmap.createBitmap(w,
				h, Bitmap.Config.ARGB_4444);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);
		

		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);

		// A radius of half the side draws a circle. The SRC_IN bitmap draw then fills only that
		// circle with image pixels, and everything outside stays transparent.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bmp, src, dst, paint);
		
		
		return output;
	}
	
	public static ParentCatelogModel getParentCatelogModelWithBundle(Bundle bundle){
		return (ParentCatelogModel) bundle.getSerializable("subCatelogModels");
	}
	
	private static ParentCatelogModel getParentCatelogModelWithIntent(Intent intent){
		return (ParentCatelogModel) intent.getExtras().getSerializable("subCatelogModels");
	}
	
	public static Bundle setBundleWithPostCardModel(Bundle bundle,PostCardModel postCardModel) {

		bundle.putSerializable("PostCardModel", postCardModel);
		return bundle;
	}
	
	private static Intent setIntentWithPostCardModel(Intent intent,PostCardModel postCardModel){
		intent.putExtra("authorName", postCardModel.authorName);
		intent.putExtra("categoryId", postCardModel.categoryId);
		intent.putExtra("id", postCardModel.id);
		intent.putExtra("position", postCardModel.position);
		intent.putExtra("thumbUrl", postCardModel.thumbUrl);
		intent.putExtra("thumbUrlHD", postCardModel.thumbUrlHD);
		intent.putExtra("title", postCardModel.title);
		intent.putExtra("time", postCardModel.time);
		intent.putExtra("url", postCardModel.url);
		intent.putExtra("otherText", postCardModel.otherText);
		intent.putExtra("shareText", postCardModel.shareText);
		return intent;
	}
	public static PostCardModel getPostCardModelWithBundle(Bundle bundle){
		return (PostCardModel) bundle.getSerializable("PostCardModel");
	}
	
	/**
	 * Missing int extras come back as -1 and missing string extras as null.
	 */
	private static PostCardModel getPostCardModelWithIntent(Intent intent){
		PostCardModel model = new PostCardModel();
		model.authorName = intent.getStringExtra("authorName");
		model.categoryId = intent.getIntExtra("categoryId",-1);
		model.id = intent.getIntExtra("id", -1);
		model.position = intent.getIntExtra("position",-1);
		model.thumbUrl = intent.getStringExtra("thumbUrl");
		model.thumbUrlHD = intent.getStringExtra("thumbUrlHD");
		model.title = intent.getStringExtra("title");
		model.time = intent.getStringExtra("time");
		model.url = intent.getStringExtra("url");
		model.otherText = intent.getStringExtra("otherText");
		model.shareText = intent.getStringExtra("shareText");
		return model;
	}
	
	
	 public static Context context;

	 

}
