/*
 * Reserves a fixed-height gap below every adapter item except the last, and paints a rectangle of
 * the chosen colour into that gap. getItemOffsets reserves the space and onDraw fills it. Both
 * skip the same items, the last one and views not bound to an item, so the paint lands only where
 * space was reserved.
 */
package com.yx.hospitalonline.utils.divideritem;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Thin horizontal line under each row of a vertical list, except the last row.
 */
public class DividerLinearItemDecoration extends RecyclerView.ItemDecoration {

    private final Paint mPaint = new Paint();
    private final int mHeight;

    public DividerLinearItemDecoration(int color, int heightPx) {
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
        // Clamped to at least 1 px: at density 0.75, half a dp rounds to 0 and is raised to 1.
        mHeight = Math.max(1, heightPx);
    }

    /** The app's default divider: a light grey line of half a dp (at least 1 px). */
    public static DividerLinearItemDecoration getDividerItemDecoration(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        return new DividerLinearItemDecoration(Color.rgb(238, 238, 238), Math.round(0.5f * density));
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // NO_POSITION means the view is not bound to an adapter item. Comparing with
        // getItemCount() - 1 leaves the last item without a gap, so with 3 items only positions 0
        // and 1 get mHeight.
        if (position != RecyclerView.NO_POSITION && position < state.getItemCount() - 1) {
            outRect.set(0, 0, 0, mHeight);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || position >= state.getItemCount() - 1) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding the bottom margin and translationY puts the line right under the child and
            // keeps it with the child while it animates. The line spans the width inside the
            // padding.
            int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
