/*
 * Same pull-to-refresh wrapper shape, with a vertical RecyclerView as the inner refreshable view,
 * created by the private ViewRecycleViewPullRefresh. Header and footer views are stored and
 * forwarded to the current adapter and to any adapter set later, so either call order works.
 * setItemDecoration adds a horizontal divider to the inner RecyclerView and needs the base setup
 * to have created that view first.
 */
package com.dalvoro.view.pullrefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PullRefreshRecycleView extends AbsPullRefreshListView {

  private View headerView, footerView;

  public PullRefreshRecycleView(Context context) {
    super(context);
  }

  public PullRefreshRecycleView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public PullRefreshRecycleView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected AbsPullView createRefreshableView(Context context, AttributeSet attrs) {
    return new ViewRecycleViewPullRefresh(context, attrs);
  }

  @Override
  protected void initializingView(Context context, AttributeSet attrs) {
    // In the layout editor only an empty RecyclerView preview is added and the base setup is
    // skipped.
    if (isInEditMode()) {
      RecyclerView list = new RecyclerView(context);
      list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      addView(list);
    } else {
      super.initializingView(context, attrs);
    }
  }

  public void setFooterView(View footerView) {
    this.footerView = footerView;
    if (pullAdapter != null) {
      pullAdapter.setFooterView(footerView);
    }
  }

  public void setHeaderView(View headerView) {
    this.headerView = headerView;
    if (pullAdapter != null) {
      pullAdapter.setHeaderView(headerView);
    }
  }

  /**
   * 设置 RecyclerView 分隔符
   */
  public void setItemDecoration(int size, int color) {
    // Each call appends another decoration through addItemDecoration, so calling it twice draws
    // two sets; the visibility provider returns false for every position and parent. The cast
    // assumes the view from getAbsPullView is a RecyclerView.
    HorizontalDividerItemDecoration itemDecoration = new HorizontalDividerItemDecoration.Builder(context).color(color).
        size(size).visibilityProvider(
        (position, parent) -> false
    ).build();
    ((RecyclerView) pullListView.getAbsPullView()).addItemDecoration(itemDecoration);
  }

  @Override
  public void setPullAdapter(PullRefreshAdapter adapter) {
    // Stored header and footer, possibly null, are applied to the new adapter after the base class
    // takes it.
    super.setPullAdapter(adapter);
    if (adapter != null) {
      adapter.setHeaderView(headerView);
      adapter.setFooterView(footerView);
    }
  }

  /**
   * List 基础实现
   */
  private class ViewRecycleViewPullRefresh extends AbsPullRecycleView<RecyclerView> {

    public ViewRecycleViewPullRefresh(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
      RecyclerView recyclerView = new RecyclerView(context);
      recyclerView.setId(View.generateViewId());
      // A RecyclerView lays out no items without a layout manager; this one is vertical and not
      // reversed.
      LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
      recyclerView.setLayoutManager(layoutManager);
      return recyclerView;
    }
  }

}
