/*
 * Inflates widget_titlebar into this layout and exposes its left button, title and right button as
 * public TextViews for other code to fill. Both constructors run the same init, so the three views
 * exist once construction ends.
 */
package com.cydanix.postcard.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cydanix.postcard.R;

/**
 * A fragment's own title bar: left button, title and right button, filled by
 * AppController.setTitleEventWithView and BaseFragment like the main title.
 */
public class Titlebar extends LinearLayout {
    public TextView tv_main_title_left;
    public TextView tv_main_title_txt;
    public TextView tv_main_title_right;

    public Titlebar(Context context) {
        super(context);
        init();
    }

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // findViewById below searches only this bar's inflated children, so each bar holds its own
        // three views.
        LayoutInflater.from(getContext()).inflate(R.layout.widget_titlebar, this);
        tv_main_title_left = (TextView) findViewById(R.id.titlebar_leftbutton);
        tv_main_title_txt = (TextView) findViewById(R.id.titlebar_title);
        tv_main_title_right = (TextView) findViewById(R.id.titlebar_rightbutton);
    }
}
