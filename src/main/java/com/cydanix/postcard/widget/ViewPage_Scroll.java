package com.cydanix.postcard.widget;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * A Scroller whose every scroll takes the given duration. PostCard_Title_Adapter puts it into
 * ViewPager's mScroller to set the carousel's page switch speed.
 */
public class ViewPage_Scroll extends Scroller {
    private int mDuration;

    public ViewPage_Scroll(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        mDuration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, mDuration);
    }
}
