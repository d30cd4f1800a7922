package com.taldatia.media.extras;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Depth effect for the VerticalViewPager: the page being left slides up and away, while the next
 * page waits underneath, growing and fading in. Each page's horizontal offset from the pager is
 * cancelled here, so this transformer also makes the paging vertical. Set it with
 * setPageTransformer(true, ...) so the page on top is drawn last.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();

        if (position < -1) {
            // Off screen above.
            view.setAlpha(0);
        } else if (position <= 0) {
            // The current page, or the one sliding up out of view.
            view.setAlpha(1);
            view.setTranslationX(pageWidth * -position);
            view.setTranslationY(pageHeight * position);
            view.setScaleX(1);
            view.setScaleY(1);
        } else if (position < 1) {
            // The next page: kept in place behind, fading in and scaling up to full size.
            view.setAlpha(1 - position);
            view.setTranslationX(pageWidth * -position);
            view.setTranslationY(0);
            float scaleFactor = MIN_SCALE + (1 - MIN_SCALE) * (1 - Math.abs(position));
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);
        } else {
            // Off screen below. Left in its own slot, outside the pager, so it takes no touches
            // meant for the current page.
            view.setAlpha(0);
            view.setTranslationX(0);
            view.setTranslationY(0);
        }
    }
}
