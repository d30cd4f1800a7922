package com.taldatia.media.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item the same gap on all sides, so the gap between two items equals the gap at the
 * list's edges. The items are laid out in a grid (GRID, the one mode) whose column count is read
 * from its GridLayoutManager.
 */
public class EqualSpacingItemDecoration extends RecyclerView.ItemDecoration {

    public static final int GRID = 2;

    private final int spacing;
    private final int displayMode;

    public EqualSpacingItemDecoration(int spacing, int displayMode) {
        this.spacing = spacing;
        this.displayMode = displayMode;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildViewHolder(view).getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int itemCount = state.getItemCount();
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (displayMode == GRID && layoutManager instanceof GridLayoutManager) {
            int cols = ((GridLayoutManager) layoutManager).getSpanCount();
            int column = position % cols;
            int rows = (itemCount + cols - 1) / cols;
            // Each column gives up the same share of the side gaps, so all cells keep one width.
            outRect.left = spacing - column * spacing / cols;
            outRect.right = (column + 1) * spacing / cols;
            outRect.top = spacing;
            outRect.bottom = position / cols == rows - 1 ? spacing : 0;
        }
    }
}
