/*
 * Wraps a pull-to-refresh list whose inner refreshable view is a plain ListView, created by
 * createRefreshableView through the nested ViewListViewPullRefresh. Outside the layout editor,
 * initializingView runs the base setup and then copies the android listSelector, divider and
 * dividerHeight XML attributes onto that inner ListView. Header and footer views are kept in
 * fields and handed to the current adapter, and again to any adapter set later, so they survive in
 * either call order.
 */
package com.dalvoro.view.pullrefresh;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dalvoro.util.UtilLayoutAttribute;

/**
 * List封装 可下拉刷新的ListView 默认的实现，如果需要在此基础上扩展，请继承
 * AbsPullRefreshListView实现
 */
public class PullRefreshListView extends AbsPullRefreshListView {

  private View headerView, footerView;

  public PullRefreshListView(Context context) {
    super(context);
  }

  public PullRefreshListView(Context context, AttributeSet attrs) {
    super(context, attrs);

  }

  public PullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  protected AbsPullListView createRefreshableView(Context context, AttributeSet attrs) {
    return new ViewListViewPullRefresh(context, attrs);
  }

  @Override
  protected void initializingView(Context context, AttributeSet attrs) {
    // In the layout editor only a plain ListView is added as a preview, so the base setup and
    // attribute reading are skipped.
    if (isInEditMode()) {
      ListView list = new ListView(context);
      list.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      addView(list);
    } else {
      super.initializingView(context, attrs);

      UtilLayoutAttribute attribute = new UtilLayoutAttribute(context, attrs);
      // The cast assumes pullListView holds the ViewListViewPullRefresh from createRefreshableView
      // once the base setup has run; any other type throws ClassCastException here.
      ViewListViewPullRefresh pullRefresh = (ViewListViewPullRefresh) pullListView;

      int resId = attribute.getAttributeResourceValue(attribute.getNSAndroid(), "listSelector", -1);
      // The default of -1 marks a missing listSelector attribute, which leaves the ListView's own
      // selector in place.
      if (resId > -1) {
        pullRefresh.listView.setSelector(resId);
      }

      Drawable divider = attribute.getDrawableAttribute(attribute.getNSAndroid(), "divider", null);
      if (divider != null) {
        pullRefresh.listView.setDivider(divider);
      }

      // Applied even when the attribute is absent, so a layout without dividerHeight gets a
      // divider height of 0.
      int dividerHeight = (int) attribute.getDimension(attribute.getNSAndroid(), "dividerHeight", 0);
      pullRefresh.listView.setDividerHeight(dividerHeight);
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

  @Override
  public void setPullAdapter(PullRefreshAdapter adapter) {
    // Both stored views, null included, are pushed to the new adapter, so a header or footer set
    // before the adapter is not lost.
    super.setPullAdapter(adapter);
    if (adapter != null) {
      adapter.setHeaderView(headerView);
      adapter.setFooterView(footerView);
    }
  }

  /**
   * List 基础实现
   */
  public class ViewListViewPullRefresh extends AbsPullListView<ListView> {

    public ListView listView;

    public ViewListViewPullRefresh(Context context, AttributeSet attrs) {
      super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
      listView = new ListView(context);
      // A generated id keeps the inner ListView distinct from other views so Android can save and
      // restore its state.
      listView.setId(View.generateViewId());
      return listView;
    }
  }

}
