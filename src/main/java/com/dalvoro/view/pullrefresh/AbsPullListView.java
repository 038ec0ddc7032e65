package com.dalvoro.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

/**
 * AbsPullView around a ListView or GridView.
 */
public abstract class AbsPullListView<T extends AbsListView> extends AbsPullView {

	public AbsPullListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	@SuppressWarnings("unchecked")
	private T getListView() {
		return (T) getAbsPullView();
	}

	/**
	 * An empty list counts as at the top.
	 */
	@Override
	boolean isFirstItemVisible() {
		T list = getListView();
		if (list.getCount() == 0) {
			return true;
		}
		if (list.getFirstVisiblePosition() == 0) {
			View first = list.getChildAt(0);
			if (first != null) {
				return first.getTop() >= list.getTop();
			}
		}
		return false;
	}

	/**
	 * An empty list counts as at the bottom; otherwise the last item must be fully shown.
	 */
	@Override
	boolean isLastItemVisible() {
		T list = getListView();
		int count = list.getCount();
		if (count == 0) {
			return true;
		}
		int last = list.getLastVisiblePosition();
		if (last == count - 1) {
			// The child index is the position less the first visible position.
			View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
			if (lastChild != null) {
				return lastChild.getBottom() <= list.getBottom();
			}
		}
		return false;
	}

	/**
	 * The first call attaches the adapter's BaseAdapter; later calls notify it.
	 */
	@Override
	void notifyDataSetChanged(PullRefreshAdapter adapter) {
		// adapter.baseAdapter must be a BaseAdapter, or the cast throws.
		BaseAdapter baseAdapter = (BaseAdapter) adapter.baseAdapter;
		T list = getListView();
		if (list.getAdapter() == null) {
			list.setAdapter(baseAdapter);
		} else {
			baseAdapter.notifyDataSetChanged();
		}
	}
}
