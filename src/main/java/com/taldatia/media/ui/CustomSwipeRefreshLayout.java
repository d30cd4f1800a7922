package com.taldatia.media.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

/**
 * Pull-to-refresh around a vertical pager. Once a pager is set, a pull refreshes only while the
 * pager shows its first page; on any later page the pull belongs to the pager.
 */
public class CustomSwipeRefreshLayout extends SwipeRefreshLayout {

    private ViewPager viewPager;

    public CustomSwipeRefreshLayout(Context context) {
        super(context);
    }

    public CustomSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public boolean canChildScrollUp() {
        // Without a pager the default check on the child applies.
        if (viewPager == null) {
            return super.canChildScrollUp();
        }
        return viewPager.getCurrentItem() > 0;
    }
}
