/*
 * Adds a divider below RecyclerView items. getItemOffsets reserves size pixels under each item
 * that gets one, and onDraw paints a rectangle into that gap. Both decide through hasDivider, so
 * the space and the drawing always agree. A Builder collects the colour, thickness and an optional
 * VisibilityProvider before build.
 */
package com.dalvoro.view.pullrefresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a horizontal line of size pixels in color below every item but the last, unless the
 * VisibilityProvider hides it for that position.
 */
public class HorizontalDividerItemDecoration extends RecyclerView.ItemDecoration {

	public interface VisibilityProvider {
		boolean shouldHideDivider(int position, RecyclerView parent);
	}

	private final Paint paint = new Paint();
	private final int size;
	private final VisibilityProvider visibilityProvider;

	private HorizontalDividerItemDecoration(Builder builder) {
		paint.setColor(builder.color);
		size = builder.size;
		visibilityProvider = builder.visibilityProvider;
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		// Only the bottom offset is set, and items without a divider get no extra space.
		outRect.set(0, 0, 0, hasDivider(parent.getChildAdapterPosition(view), parent) ? size : 0);
	}

	@Override
	public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (hasDivider(parent.getChildAdapterPosition(child), parent)) {
				// Adding the translation makes the line follow items while they animate.
				int top = child.getBottom() + (int) child.getTranslationY();
				// The line spans the parent's width inside its left and right padding.
				canvas.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
			}
		}
	}

	private boolean hasDivider(int position, RecyclerView parent) {
		RecyclerView.Adapter<?> adapter = parent.getAdapter();
		// NO_POSITION covers views being removed. Positions from count - 1 up, meaning the last
		// item, get no divider; with 5 items, only positions 0 to 3 do.
		if (position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1) {
			return false;
		}
		return visibilityProvider == null || !visibilityProvider.shouldHideDivider(position, parent);
	}

	public static class Builder {
		private int color;
		/**
		 * One pixel unless size is set; color starts at 0, which is fully transparent.
		 */
		private int size = 1;
		private VisibilityProvider visibilityProvider;

		public Builder(Context context) {
		}

		public Builder color(int color) {
			this.color = color;
			return this;
		}

		public Builder size(int size) {
			this.size = size;
			return this;
		}

		public Builder visibilityProvider(VisibilityProvider visibilityProvider) {
			this.visibilityProvider = visibilityProvider;
			return this;
		}

		public HorizontalDividerItemDecoration build() {
			return new HorizontalDividerItemDecoration(this);
		}
	}
}
