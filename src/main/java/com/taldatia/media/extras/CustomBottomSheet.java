/*
 * A bottom-sheet behavior that turns down every touch and nested-scroll gesture, so the user
 * cannot drag or fling the sheet and only code that sets its state moves it.
 */
package com.taldatia.media.extras;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class CustomBottomSheet<V extends View> extends BottomSheetBehavior<V> {

    /**
     * No-argument constructor for creating the behavior in code; CoordinatorLayout uses the
     * two-argument one when the behavior is named in layout XML.
     */
    public CustomBottomSheet() {

    }

    public CustomBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Returning false from both touch hooks leaves every touch to the sheet's child views.
     */
    @Override
    public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchEvent(CoordinatorLayout parent, V child, MotionEvent event) {
        return false;
    }

    /**
     * Declining nested scroll here means CoordinatorLayout sends no pre-scroll or stop callbacks
     * for that gesture, which is why those hooks below are empty.
     */
    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, V child, View directTargetChild, View target, int nestedScrollAxes) {
        return false;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, V child, View target) {

    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, V child, View target, int dx, int dy, int[] consumed) {

    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout parent, V child, View target, float velocityX, float velocityY) {
        return false;
    }
}
