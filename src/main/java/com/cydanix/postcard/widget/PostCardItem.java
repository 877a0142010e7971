/*
 * List item for a postcard. It inflates its layout and fixes the image to the configured postcard
 * width and height once, at construction. parse then sets the title, loads the thumbnail through
 * the shared ImageLoader and checks the time string against Data.decodeDateFormat.
 */
package com.cydanix.postcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydanix.postcard.R;
import com.cydanix.postcard.model.PostCardModel;
import com.cydanix.postcard.storage.Conf;
import com.cydanix.postcard.storage.Data;

import java.text.ParseException;

public class PostCardItem extends RelativeLayout {
	
	private RelativeLayout rootLayout;
	private ImageView image;
	private TextView title;
	private TextView time;

	public PostCardItem(Context context) {
		super(context);
		init();
	}

	public PostCardItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PostCardItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_postcard, this);
		
		rootLayout = (RelativeLayout) findViewById(R.id.postcard_rootlayout);
		image = (ImageView) findViewById(R.id.postcard_image);
		title = (TextView) findViewById(R.id.postcard_title);
		time = (TextView) findViewById(R.id.postcard_time);
		
		// This cast needs the image's parent in the layout to be a RelativeLayout; any other
		// parent type throws ClassCastException.
		RelativeLayout.LayoutParams lp = (LayoutParams) image.getLayoutParams();
		lp.width = Conf.POSTCARD_WIDTH;
		lp.height = Conf.POSTCARD_HEIGHT;
		image.setLayoutParams(lp);
	}

	public void parse(PostCardModel postcard) throws ParseException {
		title.setText(postcard.title);
		ImageLoader.getInstance().displayImage(postcard.thumbUrl, image);
		// A time that does not match decodeDateFormat throws ParseException out of parse, after
		// the title and thumbnail have already been set.
		Data.decodeDateFormat.parse(postcard.time);
		time.setText("");
	}
}
