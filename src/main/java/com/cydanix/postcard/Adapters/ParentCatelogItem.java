/*
 * Builds one square, rounded, colored tile for a parent catalog entry, showing its name and cover
 * image. parse must be called after construction. It sizes the tile for a three-column grid and
 * paints the background from the model's hex color. It also installs a touch listener that darkens
 * the tile while pressed and restores it on release or cancel; on release it also opens a
 * CatelogActivity fragment with the model in its arguments.
 */
package com.cydanix.postcard.Adapters;

import android.content.Context;
import android.graphics.Bitmap;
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
import com.cydanix.postcard.func.Func;
import com.cydanix.postcard.func.FuncInt;
import com.cydanix.postcard.model.ParentCatelogModel;
import com.cydanix.postcard.model.TitleEvent;

public class ParentCatelogItem extends RelativeLayout {

    private ImageView image;
    private TextView title;
    private  Context myContext;

    public ParentCatelogItem(Context context) {
        super(context);
        myContext=context;
        init();
    }

    public ParentCatelogItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Inflates discover_item into this layout itself, so the image and title lookups find children
     * of the tile.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.discover_item, this);
        image = (ImageView) findViewById(R.id.iv_discover_item_img);
        title = (TextView) findViewById(R.id.iv_discover_item_tv);
    }

    public void parse(final ParentCatelogModel model) {

        // 每行三个正方形格子
        int width =(FuncInt.screenWidth- FuncInt.dp(40))/3;
        // AbsListView params suit a tile placed directly in a list or grid adapter. If the width
        // left after FuncInt.dp(40) is 960, each tile is 320 by 320.
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(width, width);
        setLayoutParams(param);
        title.setText(model.name);
        ImageLoader.getInstance().displayImage(
                model.coverUrl,image);
        // model.color is parsed as hex without its leading '#', so "FF8800" becomes #FF8800. A
        // value Color.parseColor rejects throws IllegalArgumentException here.
        Bitmap roudBitmap=Base.GetRoundedCornerBitmap(width, width, Color.parseColor("#"+model.color));
        BitmapDrawable bitmapDrawable = new BitmapDrawable(roudBitmap);
        setBackgroundDrawable(bitmapDrawable);
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true claims the whole gesture, so UP and CANCEL arrive here and no
                // click listener fires. UP opens the catalog without checking whether the finger
                // is still over the tile.
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Redraws at the current measured size rather than the width from parse,
                        // so the pressed shade matches the size layout gave.
                        setBackgroundDrawable(new BitmapDrawable(Base.GetRoundedCornerBitmap(getWidth(), getHeight(), getDarkerColor(Color.parseColor("#" + model.color)))));
                        break;
                    case MotionEvent.ACTION_UP:
                        Func.DebugShowInToast(myContext,"Action up");
                        setBackgroundDrawable(new BitmapDrawable(Base.GetRoundedCornerBitmap(getWidth(), getHeight(), Color.parseColor("#" + model.color))));
                        TitleEvent mTitleEvent=new TitleEvent(-1, -2, null, null, 0, model.name, false);

                        Bundle mBundle=new Bundle();
                        mBundle=Base.setBundleWithParentCatelogModel(mBundle, model);
                        CatelogActivity catelogActivity=new CatelogActivity();
                        catelogActivity.setArguments(mBundle);
                        AppController.startFragment( catelogActivity, mTitleEvent);
                        break;
                    // Cancel, such as a parent list taking over the scroll, only restores the
                    // normal color and opens nothing.
                    case MotionEvent.ACTION_CANCEL:
                        setBackgroundDrawable(new BitmapDrawable(Base.GetRoundedCornerBitmap(getWidth(), getHeight(), Color.parseColor("#" + model.color))));
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Scales HSV brightness by 0.8 and keeps hue and saturation. A value of 1.0 becomes 0.8, so
     * pure white turns light grey.
     */
    private int getDarkerColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(hsv);
    }

}
