package com.talretra.everydayenglish.view.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Builds the gap between the rows of a vertical list: each row but the last is followed by a
 * band of the given size (px), painted in the given colour (a transparent colour leaves the gap
 * empty).
 */
public class DividerBuilder {

    protected final Context context;
    protected int color;
    protected int size;

    public DividerBuilder(Context context) {
        this.context = context;
    }

    public DividerBuilder color(int color) {
        this.color = color;
        return this;
    }

    public DividerBuilder size(int size) {
        this.size = size;
        return this;
    }

    public DividerBuilder setColor(int color) {
        // setColor and setSize are aliases that return the same builder.
        return color(color);
    }

    public DividerBuilder setSize(int size) {
        return size(size);
    }

    public RecyclerView.ItemDecoration build() {
        // Values are copied here, so later builder calls do not change a decoration already built.
        final int gap = size;
        final Paint paint = new Paint();
        paint.setColor(color);
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildAdapterPosition(view);
                // Only the bottom is offset. With 5 items and size 8, rows 0 to 3 get 8 px below
                // them. A removed view at position -1 gets nothing.
                outRect.set(0, 0, 0, position >= 0 && position < state.getItemCount() - 1 ? gap : 0);
            }

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                // Alpha 0 skips painting. The default color 0 is transparent, so without color()
                // the gap stays empty.
                if (paint.getAlpha() == 0) {
                    return;
                }
                for (int i = 0; i < parent.getChildCount() - 1; i++) {
                    View child = parent.getChildAt(i);
                    // Paints into the space getItemOffsets left below each child.
                    c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + gap, paint);
                }
            }
        };
    }
}
