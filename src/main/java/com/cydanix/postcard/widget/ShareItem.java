/*
 * Share option cell that inflates an icon and a label. parse copies a model's icon resource, text
 * and type into the cell.
 */
package com.cydanix.postcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydanix.postcard.R;
import com.cydanix.postcard.model.ShareItemModel;

public class ShareItem extends RelativeLayout {
	
	private ImageView icon;
	private TextView text;
	
	/**
	 * Null until parse runs, and read directly by callers.
	 */
	public ShareItemModel.TYPE type;

	public ShareItem(Context context) {
		super(context);
		init();
	}

	public ShareItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ShareItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.widget_share_item, this);
		
		icon = (ImageView) findViewById(R.id.shareitem_icon);
		text = (TextView) findViewById(R.id.shareitem_text);
	}
	
	public void parse(ShareItemModel model) {
		icon.setImageResource(model.iconId);
		text.setText(model.text);
		type = model.type;
	}

}
