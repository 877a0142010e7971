/*
 * A compound view that shows either a record panel or a reset panel from an inflated layout.
 * setRecord and setReset switch between them, and each leaves exactly one panel visible.
 */
package com.cydanix.postcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cydanix.postcard.R;

public class card_record_button extends LinearLayout{
	RelativeLayout rel_widge_record_record;
	RelativeLayout rel_widge_record_reset;
	/**
	 * No method in this class reads or sets this flag.
	 */
	public boolean isRecording = false ;

	public card_record_button(Context context) {
		super(context);
		init();
	}
	
	public card_record_button(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	
	/**
	 * The inflate call is given this view as its parent, so it returns this view itself; the cast
	 * and the lookups therefore act on this widget.
	 */
	void init()
	{
		LinearLayout  layout = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.widge_record_again, this);
		rel_widge_record_record = (RelativeLayout)layout.findViewById(R.id.rel_widge_record_record);
		rel_widge_record_reset = (RelativeLayout)layout.findViewById(R.id.rel_widge_record_reset);
		
	}
	
	public void setReset()
	{
		// GONE takes the hidden panel out of layout, so the visible panel takes its place.
		rel_widge_record_record.setVisibility(View.GONE);
		rel_widge_record_reset.setVisibility(View.VISIBLE);
	}
	
	public void setRecord()
	{
		rel_widge_record_record.setVisibility(View.VISIBLE);
		rel_widge_record_reset.setVisibility(View.GONE);
	}
	
}
