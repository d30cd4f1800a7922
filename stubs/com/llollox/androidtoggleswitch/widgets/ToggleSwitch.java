// Stand-in for ToggleSwitch of the android-toggle-switch widget library
// (com.llollox:androidtoggleswitch), which is not served here. It is a working two-position
// switch: a row of two labels, one of them checked, that a tap moves between.
package com.llollox.androidtoggleswitch.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Positions are 0 (the left label) and 1 (the right one); 0 is checked at first. The checked label
 * is white on red, the other dark grey on light grey. The labels are the layout's android:entries.
 */
public class ToggleSwitch extends LinearLayout {

    /**
     * Told each time the checked position changes, whether by a tap or by setCheckedPosition.
     */
    public interface OnChangeListener {
        void onToggleSwitchChanged(int position);
    }

    private static final int CHECKED_BACKGROUND = Color.parseColor("#C62828");
    private static final int CHECKED_TEXT = Color.WHITE;
    private static final int UNCHECKED_BACKGROUND = Color.parseColor("#E0E0E0");
    private static final int UNCHECKED_TEXT = Color.parseColor("#424242");

    private final TextView[] labels;
    private int checkedPosition = 0;
    private OnChangeListener onChangeListener;

    public ToggleSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray attributes = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = attributes.getTextArray(0);
        attributes.recycle();
        labels = new TextView[entries.length];
        int horizontalPadding = dp(16);
        int verticalPadding = dp(8);
        for (int i = 0; i < labels.length; i++) {
            final int position = i;
            TextView label = new TextView(context);
            label.setText(entries[i]);
            label.setGravity(Gravity.CENTER);
            label.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
            label.setClickable(true);
            label.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    setCheckedPosition(position);
                }
            });
            labels[i] = label;
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        refresh();
    }

    /**
     * Throws IllegalArgumentException for a position other than 0 or 1. Checking the position
     * already checked changes nothing and tells no one.
     */
    public void setCheckedPosition(int position) {
        if (position < 0 || position >= labels.length) {
            throw new IllegalArgumentException("No position " + position + " in a two-position switch");
        }
        if (position == checkedPosition) {
            return;
        }
        checkedPosition = position;
        refresh();
        if (onChangeListener != null) {
            onChangeListener.onToggleSwitchChanged(position);
        }
    }

    public void setOnChangeListener(OnChangeListener onChangeListener) {
        this.onChangeListener = onChangeListener;
    }

    private void refresh() {
        for (int i = 0; i < labels.length; i++) {
            boolean checked = i == checkedPosition;
            labels[i].setSelected(checked);
            labels[i].setBackgroundColor(checked ? CHECKED_BACKGROUND : UNCHECKED_BACKGROUND);
            labels[i].setTextColor(checked ? CHECKED_TEXT : UNCHECKED_TEXT);
        }
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
