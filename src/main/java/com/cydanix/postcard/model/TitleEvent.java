/*
 * Carries the settings for a title bar: left and right image resources or texts, their click
 * listeners, background color, title text, and whether the bar and its bottom line are shown.
 * Every field has a default, and each constructor sets a different subset of fields. Fields a
 * constructor does not set keep 0, null, an empty string, or true for both show flags.
 */
package com.cydanix.postcard.model;

import android.view.View;

public class TitleEvent {	
	
	/**
	 * 左图片
	 */
	public int leftResid = 0;
	
	/**
	 * 右图片
	 */
	public int rightResid = 0;
	
	/**
	 * 左图片触发事件
	 */
	public View.OnClickListener leftEvent = null;
	
	/**
	 * 右图片触发事件
	 */
	public View.OnClickListener rightEvent = null;
	
	/**
	 * 背景颜色
	 */
	public int backColor = 0;
	
	/**
	 * 标题
	 */
	public String title = "";
	
	/**
	 * 是否显示下面那条线
	 */
	public boolean isShowButtom = true;
	
	/**
	 * 是否显示title栏
	 */
	public boolean isSHowTitle = true;
	
	/**
	 * 左资源为文本模式
	 */
	public String leftText = "";
	
	/**
	 * 右资源为文本模式
	 */
	public String rightText = "";
	
	public TitleEvent() {
	}
		
	/**
	 * 构造函数
	 */
	public TitleEvent(int leftResid, int rightResid,
			View.OnClickListener leftEvent, View.OnClickListener rightEvent, int backColor,
			String title,boolean isShowButtom) {
		super();
		this.leftResid = leftResid;
		this.rightResid = rightResid;
		this.leftEvent = leftEvent;
		this.rightEvent = rightEvent;
		this.backColor = backColor;
		this.title = title;
		this.isShowButtom = isShowButtom;
		// This form always shows the title bar.
		this.isSHowTitle = true;
	}

	public TitleEvent(int leftResid, int rightResid,
			View.OnClickListener leftEvent, View.OnClickListener rightEvent, int backColor,
			String title,boolean isShowButtom,boolean isSHowTitle) {
		super();
		this.leftResid = leftResid;
		this.rightResid = rightResid;
		this.leftEvent = leftEvent;
		this.rightEvent = rightEvent;
		this.backColor = backColor;
		this.title = title;
		this.isShowButtom = isShowButtom;
		this.isSHowTitle = isSHowTitle;
	}

	/**
	 * Takes rightResid before leftResid, unlike the other constructors, so swapping the arguments
	 * at a call site swaps the images. backColor stays 0 and both show flags stay true.
	 */
	public TitleEvent(int rightResid, int leftResid,
			String title, String leftText, String rightText,
			View.OnClickListener leftEvent, View.OnClickListener rightEvent) {
		super();
		this.rightResid = rightResid;
		this.leftResid = leftResid;
		this.title = title;
		this.leftText = leftText;
		this.rightText = rightText;
		this.leftEvent = leftEvent;
		this.rightEvent = rightEvent;
	}

    /**
     * Sets only a left button: rightResid stays 0, rightEvent stays null and rightText stays
     * empty.
     */
    public TitleEvent(int leftResid,
                      View.OnClickListener leftEvent, String title, String leftText) {
        super();
        this.leftResid = leftResid;
        this.leftEvent = leftEvent;
        this.title = title;
        this.leftText = leftText;
    }

    /**
     * Here the title comes first; both show flags are set to true, the same as their defaults.
     */
    public TitleEvent(String title, int leftResid, View.OnClickListener leftEvent,
                      int rightResid, View.OnClickListener rightEvent, int backColor) {
        super();
        this.leftResid = leftResid;
        this.rightResid = rightResid;
        this.leftEvent = leftEvent;
        this.rightEvent = rightEvent;
        this.backColor = backColor;
        this.title = title;
        this.isShowButtom = true;
        this.isSHowTitle = true;
    }

}
