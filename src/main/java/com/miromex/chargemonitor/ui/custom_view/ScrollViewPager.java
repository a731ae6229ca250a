/*
 * Gates both touch paths of the ViewPager on one flag. While it is false the pager neither
 * intercepts its children's touches nor handles its own, so swipes cannot change the page, though
 * setCurrentItem still can.
 */
package com.miromex.chargemonitor.ui.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping between pages can be switched off.
 */
public class ScrollViewPager extends ViewPager {
    public boolean canScrollHorizontally = true;

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScrollHorizontally(boolean canScrollHorizontally) {
        this.canScrollHorizontally = canScrollHorizontally;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the gesture with the child views.
        return canScrollHorizontally && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return canScrollHorizontally && super.onTouchEvent(event);
    }
}
