/*
 * Gives every RecyclerView item the same inset on all four sides, so the gap between two
 * neighbours is the sum of their two halves.
 */
package com.valsator.cleanmaster.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing around grid cells: half the space on each side, so neighbours are a full space
 * apart.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int half;

    public SpaceItemDecoration(int space) {
        // Integer division drops a pixel on odd values: 9 gives 4 per side, so neighbours end up 8
        // apart and the outer edges 4.
        this.half = space / 2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        outRect.set(half, half, half, half);
    }
}
