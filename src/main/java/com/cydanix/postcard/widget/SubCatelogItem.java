/*
 * A compound view for one sub-catalog entry, made of an image and a title inflated from a layout
 * resource. Both constructors run init, which finds the child views and gives the image a fixed
 * size from Conf. After that, parse fills the title and cover image from a SubCatelogModel.
 */
package com.cydanix.postcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.postcard.R;
import com.cydanix.postcard.model.SubCatelogModel;
import com.cydanix.postcard.storage.Conf;

public class SubCatelogItem extends RelativeLayout {
    private ImageView image;
    private TextView title;

    public SubCatelogItem(Context context)
    {
        super(context);
        init();
    }

    public SubCatelogItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }
    
     /**
      * The layout is inflated with this view as its parent, so findViewById on this view finds the
      * children. The image's width and height are then overridden with the Conf constants.
      */
     private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_subcatelog_item, this);
        image = (ImageView) findViewById(R.id.subcatelog_image);
        title = (TextView) findViewById(R.id.subcatelog_title);
        
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        lp.width = Conf.SUB_POSTCARD_WIDTH;
        lp.height = Conf.SUB_POSTCARD_HEIGHT;
        image.setLayoutParams(lp);
    }
     
     /**
      * The image is loaded from model.coverUrl through the shared image loader instance.
      */
     public void parse(SubCatelogModel model) {
         title.setText(model.name);
         com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(model.coverUrl, image);
     }
}
