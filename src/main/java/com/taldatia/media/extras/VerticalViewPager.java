package com.taldatia.media.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that pages up and down. Touch coordinates are swapped before the base class sees
 * them, so a vertical drag reads as a horizontal one, and the page transformer moves each page
 * back from its horizontal slot into a vertical one. A transformer set later by a caller replaces
 * the default one here and must do that move itself, as DepthPageTransformer does.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context) {
        super(context);
        init();
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setPageTransformer(true, new VerticalPageTransformer());
        // The horizontal edge glow would show on the sides, so it is turned off.
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    /**
     * Maps the event's y onto the width and its x onto the height. Applying it twice gives back
     * the original event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();
        if (width == 0 || height == 0) return ev;

        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;
        ev.setLocation(newX, newY);
        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // The event goes on to the children when not intercepted, so it is swapped back for them.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(swapXY(ev));
    }

    /**
     * Plain vertical slide: cancels the horizontal offset the pager gives each page and moves it
     * by the same fraction of the height instead.
     */
    private static class VerticalPageTransformer implements ViewPager.PageTransformer {

        @Override
        public void transformPage(View view, float position) {
            if (position < -1 || position > 1) {
                view.setAlpha(0);
            } else {
                view.setAlpha(1);
                view.setTranslationX(view.getWidth() * -position);
                view.setTranslationY(view.getHeight() * position);
            }
        }
    }
}
