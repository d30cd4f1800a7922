package com.taldatia.media.extras;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five tappable faces, TERRIBLE (0) on the left to GREAT (4) on the right, each a
 * labelled coloured cell. A tap selects that face, dims the others and tells both listeners:
 * the smiley listener gets the face (0-4), the rating listener the level (face + 1, so 1-5).
 * reselected is true when the face tapped was already the selected one.
 */
public class SmileRating extends LinearLayout {

    private static final int NONE = -1;
    private static final int TERRIBLE = 0;
    private static final int GREAT = 4;

    private static final String[] NAMES = {"Terrible", "Bad", "Okay", "Good", "Great"};
    private static final int[] COLORS = {
            Color.parseColor("#E53935"),
            Color.parseColor("#FB8C00"),
            Color.parseColor("#FDD835"),
            Color.parseColor("#7CB342"),
            Color.parseColor("#43A047")
    };

    public interface OnSmileySelectionListener {
        void onSmileySelected(int smiley, boolean reselected);
    }

    public interface OnRatingSelectedListener {
        void onRatingSelected(int level, boolean reselected);
    }

    private OnSmileySelectionListener smileySelectionListener;
    private OnRatingSelectedListener ratingSelectedListener;
    private int selectedSmile = NONE;

    public SmileRating(Context context) {
        super(context);
        addFaces(context);
    }

    public SmileRating(Context context, AttributeSet attrs) {
        super(context, attrs);
        addFaces(context);
    }

    private void addFaces(Context context) {
        setOrientation(HORIZONTAL);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                getResources().getDisplayMetrics());
        for (int i = TERRIBLE; i <= GREAT; i++) {
            final int smiley = i;
            TextView face = new TextView(context);
            face.setText(NAMES[i]);
            face.setGravity(Gravity.CENTER);
            face.setTextColor(Color.parseColor("#212121"));
            face.setBackgroundColor(COLORS[i]);
            face.setPadding(padding / 4, padding, padding / 4, padding);
            face.setClickable(true);
            face.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(smiley);
                }
            });
            addView(face, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    private void select(int smiley) {
        boolean reselected = smiley == selectedSmile;
        selectedSmile = smiley;
        // The picked face stays bright; the others fade.
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setAlpha(i == smiley ? 1f : 0.4f);
        }
        if (smileySelectionListener != null) {
            smileySelectionListener.onSmileySelected(smiley, reselected);
        }
        if (ratingSelectedListener != null) {
            ratingSelectedListener.onRatingSelected(smiley + 1, reselected);
        }
    }

    public void setOnSmileySelectionListener(OnSmileySelectionListener listener) {
        this.smileySelectionListener = listener;
    }

    public void setOnRatingSelectedListener(OnRatingSelectedListener listener) {
        this.ratingSelectedListener = listener;
    }
}
