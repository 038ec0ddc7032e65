/*
 * Wraps a pull-to-refresh list in a FrameLayout and can stack two overlays above it: a thin
 * offline banner at the top and a full-size loading, error or empty panel. A pull gesture reaches
 * onRefresh, which uses the refresh type to pick a delegate callback and a PullRefreshAdapter load
 * method. A reload click on the panel takes the same route through onClickLoadingLayoutReload.
 * Callers switch the panel with the show methods and finish with showDataView, which hides the
 * panel and pushes the adapter into the list. Both overlays depend on attributes read once at
 * construction, so the methods that touch a switched-off overlay do nothing.
 */
package com.dalvoro.view.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoro.util.UtilAnimation;
import com.dalvoro.util.UtilLayoutAttribute;
import com.dalvoro.util.UtilNotNull;

public abstract class AbsPullRefreshListView<T extends AbsPullView> extends FrameLayout implements AbsPullView.OnRefreshListener, ViewFrameLayoutLoading.ViewFrameLayoutLoadingDelegate {
  public Context context;
  public ViewFrameLayoutLoading loadingView;
  public PullRefreshAdapter pullAdapter;
  public T pullListView;
  public RelativeLayout viewNoNetwork;
  /**
   * May stay null; every callback site checks it before use.
   */
  private PullRefreshListViewDelegate delegate;
  private UtilAnimation mUtilAnimation = new UtilAnimation();

  public interface PullRefreshListViewDelegate {
    void onRefreshClickReload();

    void onRefreshPullDown();

    void onRefreshPullUp();
  }

  /**
   * Runs from initializingView inside this class's constructors, so the subclass's own field
   * initializers have not run yet when it is called.
   */
  protected abstract T createRefreshableView(Context context, AttributeSet attrs);

  public AbsPullRefreshListView(Context context) {
    super(context);
    this.context = context;
    initializingView(context, null);
  }

  public AbsPullRefreshListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    this.context = context;
    initializingView(context, attrs);
  }

  public AbsPullRefreshListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    this.context = context;
    initializingView(context, attrs);
  }

  protected void initializingView(Context context, AttributeSet attrs) {
    // 10dp converted to pixels; the banner below is four times this, i.e. 40dp tall.
    float dpValue = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, this.getContext().getResources().getDisplayMetrics());
    UtilLayoutAttribute attribute = new UtilLayoutAttribute(context, attrs);
    this.pullListView = createRefreshableView(context, attrs);
    this.pullListView.setDisableScrollingWhileRefreshing(false);
    // Routes the list's refresh events to onRefresh in this class.
    this.pullListView.setOnRefreshListener(this);
    addView(this.pullListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    // Both overlays are looked up in the namespace from getNSDalvoRo and default to shown when the
    // attribute is absent.
    if (attribute.getBooleanAttribute(attribute.getNSDalvoRo(), "showNotNet", true)) {
      this.viewNoNetwork = new RelativeLayout(context);
      this.viewNoNetwork.setId(generateViewId());
      this.viewNoNetwork.setBackgroundColor(Color.parseColor("#66000000"));
      // Starts hidden; only pushErrorConnection makes it visible.
      this.viewNoNetwork.setVisibility(View.GONE);
      TextView viewHint = new TextView(context);
      viewHint.setText("网络已断开 检查设置");
      viewHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
      viewHint.setTextColor(Color.parseColor("#FFFFFF"));
      RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
      lp.addRule(RelativeLayout.CENTER_IN_PARENT);
      this.viewNoNetwork.addView(viewHint, lp);
      LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (4.0f * dpValue));
      params.gravity = Gravity.TOP;
      // Added after the list, so it is drawn on top of it at the top edge.
      addView(this.viewNoNetwork, params);
    }
    if (attribute.getBooleanAttribute(attribute.getNSDalvoRo(), "showLoadingView", true)) {
      this.loadingView = new ViewFrameLayoutLoading(context, attrs);
      // The loading state, as in showLoadingContent.
      this.loadingView.setType(ViewFrameLayoutLoading.TYPE_LOADING);
      this.loadingView.setDelegate(this);
      this.loadingView.setBackgroundColor(Color.TRANSPARENT);
      // Added last, so the panel covers both the list and the banner.
      addView(this.loadingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
  }

  public void setDelegate(PullRefreshListViewDelegate delegate) {
    this.delegate = delegate;
  }

  public void setPullAdapter(PullRefreshAdapter pullAdapter) {
    this.pullAdapter = pullAdapter;
  }

  public void showErrorView(String error) {
    if (this.loadingView == null) {
      return;
    }
    // When UtilNotNull.check rejects the message, a fixed default hint is shown instead.
    if (UtilNotNull.check(error)) {
      this.loadingView.errorHint.setText(error);
    } else {
      this.loadingView.errorHint.setText("网络加载失败 点击重新加载");
    }
    this.loadingView.setType(ViewFrameLayoutLoading.TYPE_ERROR);
  }

  public void showEmptyView() {
    if (this.loadingView == null) {
      return;
    }
    this.loadingView.setType(ViewFrameLayoutLoading.TYPE_EMPTY);
  }

  public void showLoadingContent() {
    if (this.loadingView == null) {
      return;
    }
    this.loadingView.setType(ViewFrameLayoutLoading.TYPE_LOADING);
  }

  public void showDataView() {
    if (this.loadingView != null) {
      this.loadingView.hide();
    }
    // Runs even when no pull adapter was set, so the list receives whatever setPullAdapter last
    // stored, possibly null.
    this.pullListView.notifyDataSetChanged(this.pullAdapter);
  }

  @Override
  public void onClickLoadingLayoutReload() {
    if (this.delegate != null) {
      this.delegate.onRefreshClickReload();
    }
    if (this.pullAdapter != null) {
      this.pullAdapter.reLoadingPageData();
    }
  }

  @Override
    public void onRefresh() {
    // Type 1 is a pull down that loads the first page and type 2 a pull up that loads the next
    // page. Any other value is handled like a reload click.
    switch (this.pullListView.getRefreshType()) {
      case 1:
        if (this.delegate != null) {
          this.delegate.onRefreshPullDown();
        }
        if (this.pullAdapter != null) {
          this.pullAdapter.loadingFirstPageData();
          return;
        }
        return;
      case 2:
        if (this.delegate != null) {
          this.delegate.onRefreshPullUp();
        }
        if (this.pullAdapter != null) {
          this.pullAdapter.loadingNextPageData();
          return;
        }
        return;
      default:
        if (this.delegate != null) {
          this.delegate.onRefreshClickReload();
        }
        if (this.pullAdapter != null) {
          this.pullAdapter.reLoadingPageData();
          return;
        }
        return;
    }
  }

  public void toastNoNetwork() {
    // The refresh is ended first, so the list's indicator stops even when the network is up. The
    // banner animates only if it exists, is not already visible and no connection is reported.
    this.pullListView.onRefreshComplete();
    if (this.viewNoNetwork != null && this.viewNoNetwork.getVisibility() != View.VISIBLE && !netWorkIsConnected(this.context)) {
      pushErrorConnection();
    }
  }

  public boolean netWorkIsConnected(Context context) {
    // A null active network means offline.
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    // Counts as online only when an active network exists and is in the CONNECTED state; a network
    // still connecting counts as offline.
    return info != null && info.getState() == NetworkInfo.State.CONNECTED;
  }

  public void initializingData() {
    // Returns early during a refresh so a second load is not started; otherwise the delegate gets
    // a reload callback before the list's setRefreshing(false) is called.
    if (this.pullListView.isRefreshing()) {
      return;
    }
    if (this.delegate != null) {
      this.delegate.onRefreshClickReload();
    }
    this.pullListView.setRefreshing(false);
  }

  private void pushErrorConnection() {
    // Clears any animation still on the banner before making it visible.
    this.viewNoNetwork.clearAnimation();
    this.viewNoNetwork.setVisibility(View.VISIBLE);
    this.mUtilAnimation.startPushDownShow(this.viewNoNetwork, new Animation.AnimationListener() {
      public void onAnimationStart(Animation animation) {
      }

      public void onAnimationRepeat(Animation animation) {
      }

      public void onAnimationEnd(Animation animation) {
        // After the slide-in ends, the banner stays for 2.5 seconds, then slides up and returns to
        // GONE, so a later toastNoNetwork can show it again.
        AbsPullRefreshListView.this.viewNoNetwork.postDelayed(new Runnable() {
          public void run() {
            AbsPullRefreshListView.this.mUtilAnimation.startPushUpHide(AbsPullRefreshListView.this.viewNoNetwork, new UtilAnimation.SimpleAnimationListener() {
              public void onAnimationEnd(Animation animation) {
                AbsPullRefreshListView.this.viewNoNetwork.setVisibility(View.GONE);
                AbsPullRefreshListView.this.viewNoNetwork.clearAnimation();
              }
            });
          }
        }, 2500L);
      }
    });
  }
}
