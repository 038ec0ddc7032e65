/*
 * Adapts a RecyclerView-based child view to the pull-to-refresh base class. Each constructor takes
 * the view the AbsPullView superclass supplies and keeps it as the typed refreshableView.
 * isFirstItemVisible and isLastItemVisible decide whether the content sits at its start or end by
 * reading positions from the layout manager and child bounds. notifyDataSetChanged attaches the
 * wrapped adapter on its first call and only notifies it afterwards. onScroll fires the last-item
 * listener once per distinct first-visible position.
 */
package com.dalvoro.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class AbsPullRecycleView<T extends RecyclerView> extends AbsPullView {
  /**
   * First-visible position at which the last-item listener last fired, so repeated onScroll calls
   * at that position stay quiet; -1 lets a first call at position 0 through.
   */
  private int lastSavedFirstVisibleItem = -1;
  public T refreshableView;

  private AbsPullView.OnLastItemVisibleListener onLastItemVisibleListener;

  private RecyclerView.OnScrollListener onScrollListener;

  public AbsPullRecycleView(Context context) {
    super(context);
    // The cast is unchecked, so the superclass view must really be a T or a ClassCastException
    // surfaces where it is used as T.
    refreshableView = (T) super.getAbsPullView();
  }

  public AbsPullRecycleView(Context context, int mode) {
    super(context, mode);
    refreshableView = (T) super.getAbsPullView();
  }

  public AbsPullRecycleView(Context context, AttributeSet attrs) {
    super(context, attrs);
    refreshableView = (T) super.getAbsPullView();
  }
  /**
   * An empty list counts as being at the top. Otherwise the result is true only when position 0 is
   * the first visible item and child 0's top is not above the RecyclerView's top. Any other layout
   * manager, or a missing child, falls through to false.
   */
  @Override boolean isFirstItemVisible() {
    RecyclerView.LayoutManager layoutManager = this.refreshableView.getLayoutManager();
    int firstVisiblePosition;
    int itemCount = layoutManager.getItemCount();
    if (itemCount == 0) {
      return true;
    } else {
      if (LinearLayoutManager.class.isInstance(layoutManager)) {
        LinearLayoutManager lmr = (LinearLayoutManager) layoutManager;
        firstVisiblePosition = lmr.findFirstVisibleItemPosition();
        if (firstVisiblePosition == 0) {
          View firstVisibleChild = this.refreshableView.getChildAt(0);
          if (firstVisibleChild != null) {
            return firstVisibleChild.getTop() >= this.refreshableView.getTop();
          }
        }
       //todo StaggeredGridLayoutManager获取第一个条目
      } else if (GridLayoutManager.class.isInstance(layoutManager)) {
        GridLayoutManager glmr = (GridLayoutManager) layoutManager;
        firstVisiblePosition = glmr.findFirstVisibleItemPosition();
        if (firstVisiblePosition == 0) {
          View firstVisibleChild = this.refreshableView.getChildAt(0);
          if (firstVisibleChild != null) {
            return firstVisibleChild.getTop() >= this.refreshableView.getTop();
          }
        }
      }
    }
    return false;
  }

  /**
   * Needs the last visible position to equal itemCount - 1. That adapter position is then turned
   * into a child index by subtracting the first visible position, because getChildAt counts only
   * laid-out children. Example: items 20..29 visible out of 30 give child index 9.
   */
  @Override boolean isLastItemVisible() {
    RecyclerView.LayoutManager layoutManager =refreshableView.getLayoutManager();
    int firstVisiblePosition,lastVisiblePosition,lastChildIndex;
    int itemCount = layoutManager.getItemCount();
    if (itemCount == 0) {
      // Empty adapterView count
      return true;
    } else {
      if (LinearLayoutManager.class.isInstance(layoutManager)) {
        LinearLayoutManager lmr = (LinearLayoutManager) layoutManager;
        lastVisiblePosition = lmr.findLastVisibleItemPosition();
        // Check if the last view is visible
        if (lastVisiblePosition == itemCount - 1) {
          firstVisiblePosition = lmr.findFirstVisibleItemPosition();
          lastChildIndex = lastVisiblePosition - firstVisiblePosition;
          final View lastVisibleChild = this.refreshableView.getChildAt(lastChildIndex);
          if (lastVisibleChild != null) {
            // The end is fully shown only when the last child's bottom does not pass the
            // RecyclerView's bottom.
            return lastVisibleChild.getBottom() <= this.refreshableView.getBottom();
          }
        }
      //todo   StaggeredGridLayoutManager获取最后一个条目
      } else if (GridLayoutManager.class.isInstance(layoutManager)) {
        GridLayoutManager glmr = (GridLayoutManager) layoutManager;
        lastVisiblePosition = glmr.findLastVisibleItemPosition();
        if (lastVisiblePosition == itemCount - 1) {
          firstVisiblePosition = glmr.findFirstVisibleItemPosition();
          lastChildIndex = lastVisiblePosition - firstVisiblePosition;
          final View lastVisibleChild = this.refreshableView.getChildAt(lastChildIndex);

          if (lastVisibleChild != null) {
            return lastVisibleChild.getBottom() <= this.refreshableView.getBottom();
          }
        }
      }
    }
    return false;
  }

  /**
   * baseAdapter must be a RecyclerView.Adapter or this cast throws; once any adapter is attached,
   * later calls only notify the one passed in.
   */
  @Override void notifyDataSetChanged(PullRefreshAdapter pullRefreshAdapter) {
    RecyclerView.Adapter adapter = (RecyclerView.Adapter) pullRefreshAdapter.baseAdapter;
    if (refreshableView.getAdapter()==null){
      refreshableView.setAdapter(adapter);
    }else {
      adapter.notifyDataSetChanged();
    }

  }
  public final void onScroll(RecyclerView recyclerView, final int firstVisibleItem,
                             final int visibleItemCount, final int totalItemCount) {
    if (null != onLastItemVisibleListener) {
      // Example: first 20, visible 10, total 30 means the end is reached; the listener fires for
      // first=20 and fires again only after the first visible position changes.
      if ((visibleItemCount > 0) && (firstVisibleItem + visibleItemCount == totalItemCount) && (firstVisibleItem != this.lastSavedFirstVisibleItem)) {
        this.lastSavedFirstVisibleItem = firstVisibleItem;
        onLastItemVisibleListener.onLastItemVisible();
      }
    }
  }

  /**
   * Only scroll-state changes reach the stored listener; scroll offsets are not forwarded.
   */
  public final void onScrollStateChanged(final RecyclerView recyclerView, final int scrollState) {
    if (null != onScrollListener) {
      onScrollListener.onScrollStateChanged(recyclerView, scrollState);
    }
  }
  /**
   * The long-click setting is applied to the inner RecyclerView, not to this wrapper.
   */
  @Override public void setLongClickable(boolean longClickable) {
    this.refreshableView.setLongClickable(longClickable);
  }
  public final void setOnLastItemVisibleListener(
          AbsPullView.OnLastItemVisibleListener listener) {
    onLastItemVisibleListener = listener;
  }

  public final void setOnScrollListener(RecyclerView.OnScrollListener listener) {
    onScrollListener = listener;
  }

}
