package com.dalvoro.view.pullrefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import com.dalvoro.util.UtilLayoutAttribute;

/**
 * Hosts a scrolling view between a header, shown by pulling down at its first item, and a footer,
 * shown by pulling up at its last item. Releasing a pull past the header's height refreshes.
 * Mode 1 pulls down only, 2 up only, 3 both (XML attribute "mode", default 1).
 */
public abstract class AbsPullView extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnLastItemVisibleListener {
		void onLastItemVisible();
	}

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/**
	 * Bit 1 adds the header and bit 2 the footer.
	 */
	private int mode;
	private View refreshableView;
	private LoadingLayoutHeader header;
	private LoadingLayoutHeader footer;
	/**
	 * Used for both header and footer: the pull threshold and the height kept in view while
	 * refreshing.
	 */
	private int headerHeight;
	private int state = STATE_RESET;
	/**
	 * 1 when the last refresh came from pulling down, 2 from pulling up.
	 */
	private int refreshType;
	/**
	 * The direction of the pull under way, as a refresh type; 0 for none.
	 */
	private int pulling;
	/**
	 * Y of the last ACTION_DOWN; pulls are measured from it.
	 */
	private float startY;
	private int touchSlop;
	private boolean disableScrollingWhileRefreshing = true;
	private OnRefreshListener onRefreshListener;
	private ValueAnimator animator;

	public AbsPullView(Context context) {
		this(context, 1);
	}

	public AbsPullView(Context context, int mode) {
		super(context);
		init(context, null, mode);
	}

	/**
	 * attrs are those of the enclosing view; only "mode" is read from them here.
	 */
	public AbsPullView(Context context, AttributeSet attrs) {
		super(context);
		UtilLayoutAttribute attribute = new UtilLayoutAttribute(context, attrs);
		init(context, attrs, attribute.getIntegerAttribute(attribute.getNSDalvoRo(), "mode", 1));
	}

	private void init(Context context, AttributeSet attrs, int mode) {
		this.mode = mode;
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		if ((mode & 1) != 0) {
			header = new LoadingLayoutHeader(context, attrs);
			addView(header);
		}
		refreshableView = createRefreshableView(context, attrs);
		// Height 0 with weight 1 gives the scrolling view all the space left over.
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		if ((mode & 2) != 0) {
			footer = new LoadingLayoutHeader(context, attrs);
			footer.pullLabel = "上拉加载更多";
			footer.reset();
			addView(footer);
		}
		LoadingLayoutHeader loading = header != null ? header : footer;
		if (loading != null) {
			// Measured unconstrained, before any layout, so that the padding below can hide it.
			loading.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			headerHeight = loading.getMeasuredHeight();
		}
		// The header and footer lie outside the view until a pull scrolls them in.
		setPadding(0, header != null ? -headerHeight : 0, 0, footer != null ? -headerHeight : 0);
	}

	protected abstract View createRefreshableView(Context context, AttributeSet attrs);

	abstract boolean isFirstItemVisible();

	abstract boolean isLastItemVisible();

	abstract void notifyDataSetChanged(PullRefreshAdapter adapter);

	public View getAbsPullView() {
		return refreshableView;
	}

	public int getMode() {
		return mode;
	}

	public int getRefreshType() {
		return refreshType;
	}

	public boolean isRefreshing() {
		return state == STATE_REFRESHING;
	}

	public void setDisableScrollingWhileRefreshing(boolean disable) {
		this.disableScrollingWhileRefreshing = disable;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.onRefreshListener = listener;
	}

	/**
	 * Shows the refreshing state, scrolled into view when doScroll, without calling the listener.
	 */
	public void setRefreshing(boolean doScroll) {
		// The footer is used only when there is no header.
		startRefreshing(header != null ? 1 : 2, doScroll, false);
	}

	public void onRefreshComplete() {
		// Does nothing when already reset, so extra calls do not restart the scroll back.
		if (state == STATE_RESET) {
			return;
		}
		state = STATE_RESET;
		if (header != null) {
			header.reset();
		}
		if (footer != null) {
			footer.reset();
		}
		smoothScrollTo(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, true takes every touch from the child, so it cannot scroll.
		if (state == STATE_REFRESHING) {
			return disableScrollingWhileRefreshing;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			startY = event.getY();
			pulling = 0;
		} else if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
			detectPull(event.getY() - startY);
		}
		// Once a pull is detected, the rest of the gesture goes to onTouchEvent.
		return pulling != 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (state == STATE_REFRESHING) {
			return disableScrollingWhileRefreshing;
		}
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				startY = event.getY();
				pulling = 0;
				// Claims the gesture only at an edge with a header or footer, so that later moves
				// arrive here.
				return (header != null && isFirstItemVisible()) || (footer != null && isLastItemVisible());
			case MotionEvent.ACTION_MOVE:
				// The direction is fixed once per gesture; reversing the finger does not switch
				// it.
				if (pulling == 0) {
					detectPull(event.getY() - startY);
				}
				if (pulling != 0) {
					pullTo(event.getY() - startY);
				}
				return pulling != 0;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (pulling == 0) {
					return false;
				}
				// Released past the threshold, so the refresh starts and the listener is told.
				if (state == STATE_RELEASE) {
					startRefreshing(pulling, true, true);
				} else {
					state = STATE_RESET;
					smoothScrollTo(0);
				}
				pulling = 0;
				return true;
		}
		return false;
	}

	private void detectPull(float dy) {
		// touchSlop keeps a tap or a slight move from counting as a pull. The header is checked
		// first.
		if (header != null && dy > touchSlop && isFirstItemVisible()) {
			pulling = 1;
		} else if (footer != null && dy < -touchSlop && isLastItemVisible()) {
			pulling = 2;
		}
	}

	/**
	 * Follows the finger at half its distance and tells the header or footer when the pull
	 * crosses its height.
	 */
	private void pullTo(float dy) {
		// Example: a finger 120 px down gives distance 60, and with headerHeight 50 that is
		// RELEASE.
		int distance = (int) Math.max(0, (pulling == 1 ? dy : -dy) / 2);
		// A running scroll-back would otherwise fight the finger.
		if (animator != null) {
			animator.cancel();
		}
		// Negative scroll brings the header in from above, and positive scroll the footer from
		// below.
		scrollTo(0, pulling == 1 ? -distance : distance);
		int newState = distance >= headerHeight ? STATE_RELEASE : STATE_PULL;
		// The header or footer is only told when the state changes, not on every move.
		if (newState != state) {
			state = newState;
			LoadingLayoutHeader loading = pulling == 1 ? header : footer;
			if (state == STATE_RELEASE) {
				loading.releaseToRefresh();
			} else {
				loading.pullToRefresh();
			}
		}
	}

	private void startRefreshing(int type, boolean doScroll, boolean notify) {
		refreshType = type;
		state = STATE_REFRESHING;
		LoadingLayoutHeader loading = type == 1 ? header : footer;
		if (loading != null) {
			loading.refreshing();
			if (doScroll) {
				// Stops with the header or footer fully in view while refreshing.
				smoothScrollTo(type == 1 ? -headerHeight : headerHeight);
			}
		}
		if (notify && onRefreshListener != null) {
			onRefreshListener.onRefresh();
		}
	}

	private void smoothScrollTo(int y) {
		// Only one scroll animation runs at a time.
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofInt(getScrollY(), y);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				scrollTo(0, (Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}
}
