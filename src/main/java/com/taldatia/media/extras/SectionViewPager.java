package com.taldatia.media.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be turned off. While paging is disabled, touches are neither
 * intercepted nor handled, so the pages keep them and setCurrentItem still works from code.
 */
public class SectionViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public SectionViewPager(Context context) {
        super(context);
    }

    public SectionViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
