package com.dalvoro.view.pullrefresh;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * The header or footer of an AbsPullView, told each change of the pull state.
 */
public abstract class AbsViewPullLoading extends FrameLayout {

	public AbsViewPullLoading(Context context) {
		super(context);
	}

	/**
	 * Pulled, not yet far enough to refresh on release.
	 */
	public abstract void pullToRefresh();

	/**
	 * Shown while the refresh runs, until reset.
	 */
	public abstract void refreshing();

	/**
	 * Pulled far enough: releasing now refreshes.
	 */
	public abstract void releaseToRefresh();

	/**
	 * Back to the initial state when a pull ends or a refresh completes.
	 */
	public abstract void reset();
}
