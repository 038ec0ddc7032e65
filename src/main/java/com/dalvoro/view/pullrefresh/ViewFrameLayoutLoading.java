/*
 * Shows a full-size white overlay that switches between a spinning loading panel, an empty-data
 * panel and a load-error panel. initializingView builds the three panels as stacked
 * RelativeLayouts that all fill the frame, so one is shown by making the other two INVISIBLE.
 * setType drives the switch and hide removes the whole overlay; a tap on the empty or error panel
 * returns to loading and asks the delegate to reload. The delegate is taken from the Context when
 * it implements ViewFrameLayoutLoadingDelegate, or set through setDelegate.
 */
package com.dalvoro.view.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoro.view.progress.ProgressWheel;
import com.dalvoro.view.shape.RoundRectShape;

/**
 * 正在加载列表UI
 */
public class ViewFrameLayoutLoading extends FrameLayout implements View.OnClickListener {

  public final static int TYPE_LOADING = 1;// 正在加载
  public final static int TYPE_EMPTY = 2;// 没有数据
  public final static int TYPE_ERROR = 3;// 加载错误
  /**
   * Starts as TYPE_LOADING to match the initial panels, where only viewLoading is visible; -1
   * after hide() marks that no panel is chosen.
   */
  public int type = TYPE_LOADING;

  public ImageView emptyImageView;
  public TextView emptyHint;
  public TextView emptyBtn;

  public ViewGroup viewEmpty;

  public ImageView errorImageView;
  public TextView errorHint;
  public TextView errorBtn;
  public ViewGroup viewError;

  public ViewGroup viewLoading;
  public ProgressWheel loadingProgress;
  public TextView loadingHint;

  private ViewFrameLayoutLoadingDelegate delegate;

  public ViewFrameLayoutLoading(Context context) {
    super(context);

    // The one-argument constructor builds the panels with no attributes; the others reach
    // initializingView through the four-argument constructor.
    initializingView(context, null);
  }

  public ViewFrameLayoutLoading(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ViewFrameLayoutLoading(Context context, AttributeSet attrs, int defStyleAttr) {
    this(context, attrs, defStyleAttr, 0);
  }

  public ViewFrameLayoutLoading(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
    super(context, attrs, defStyleAttr, defStyleRes);

    initializingView(context, attrs);
  }

  /**
   * 隐藏UI 执行View.setVisibility(View.GONE);方法 setType() 再次显示UI
   */
  public void hide() {
    // Only a visible overlay is hidden; an INVISIBLE or GONE one keeps its type, so a later
    // setType with that same type returns early and it stays hidden.
    if (getVisibility() != VISIBLE) return;
    setVisibility(GONE);
    // Resetting type to -1 makes the next setType pass its equality check for any of the three
    // types, so the overlay reappears even with the type it had before.
    type = -1;
  }

  protected void initializingView(Context context, AttributeSet attrs) {
    // In the layout editor nothing is built, so the panel fields stay null there.
    if (isInEditMode()) return;

    if (context instanceof ViewFrameLayoutLoadingDelegate) {
      delegate = (ViewFrameLayoutLoadingDelegate) context;
    }

    // 10 dp converted to pixels, the unit for all spacing below; at a density of 3.0 it is 30 px.
    int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getContext().getResources().getDisplayMetrics());
    int grayColor = Color.parseColor("#C2C2C2");

    /*数据加载中*/
    viewLoading = new RelativeLayout(context);
    viewLoading.setId(View.generateViewId());
    addView(viewLoading, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    loadingHint = new TextView(context);
    loadingHint.setId(View.generateViewId());
    loadingHint.setTextColor(grayColor);
    loadingHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    loadingHint.setText("加载数据...");
    RelativeLayout.LayoutParams loadingParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    viewLoading.addView(loadingHint, loadingParams);

    loadingProgress = new ProgressWheel(context);
    loadingProgress.setId(View.generateViewId());
    loadingProgress.setBarColor(grayColor);
    // Wheel sizes scale from padding: at 30 px the bar is (int)10.5 = 10 px, the rim 12 px and the
    // circle radius 75 px, inside a 120 px square box.
    loadingProgress.setBarWidth((int) (padding * 0.35));
    loadingProgress.setRimWidth((int) (padding * 0.40));
    loadingProgress.setCircleRadius((int) (padding * 2.5));
    loadingProgress.setSpinSpeed(0.9F);
    loadingProgress.setBarSpinCycleTime(460);
    loadingProgress.spin();
    // The wheel sits horizontally centered just above the centered hint, separated from it by one
    // padding.
    RelativeLayout.LayoutParams loadParams = new RelativeLayout.LayoutParams(padding * 4, padding * 4);
    loadParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    loadParams.addRule(RelativeLayout.ABOVE, loadingHint.getId());
    loadParams.setMargins(0, 0, 0, padding);
    viewLoading.addView(loadingProgress, loadParams);

    /*数据为空*/
    viewEmpty = new RelativeLayout(context);
    viewEmpty.setId(View.generateViewId());
    // Empty and error panels start INVISIBLE so the overlay first shows the loading panel,
    // matching the initial type.
    viewEmpty.setVisibility(INVISIBLE);
    // The panel itself carries the click listener; the hint, button and image set none, so a tap
    // on the button reaches this panel's listener.
    viewEmpty.setOnClickListener(this);
    addView(viewEmpty, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    emptyHint = new TextView(context);
    emptyHint.setId(View.generateViewId());
    emptyHint.setTextColor(Color.parseColor("#999999"));
    emptyHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    emptyHint.setText("没有数据 点击屏幕刷新");
    RelativeLayout.LayoutParams emptyHintParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    emptyHintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    viewEmpty.addView(emptyHint, emptyHintParams);

    emptyBtn = new TextView(context);
    emptyBtn.setId(View.generateViewId());
    emptyBtn.setTextColor(Color.parseColor("#000000"));
    emptyBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    RoundRectShape roundRectShape = new RoundRectShape(15);
    ShapeDrawable  shapeDrawable = new ShapeDrawable(roundRectShape);
    shapeDrawable.getPaint().setColor(grayColor);
    emptyBtn.setBackground(shapeDrawable);
    emptyBtn.setText("重新加载");
    emptyBtn.setPadding(padding * 4, padding, padding * 4, padding);
    RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    emptyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    // The button hangs two paddings below the centered hint and the image two paddings above it,
    // so the hint stays at the panel's center.
    emptyParams.addRule(RelativeLayout.BELOW, emptyHint.getId());
    emptyParams.setMargins(0, padding * 2, 0, 0);
    viewEmpty.addView(emptyBtn, emptyParams);

    emptyImageView = new ImageView(context);
    emptyImageView.setId(View.generateViewId());
    RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    imageParams.addRule(RelativeLayout.ABOVE, emptyHint.getId());
    imageParams.setMargins(0, 0, 0, padding * 2);
    viewEmpty.addView(emptyImageView, imageParams);

    /*数据加载错误*/
    viewError = new RelativeLayout(context);
    viewError.setId(View.generateViewId());
    viewError.setVisibility(INVISIBLE);
    viewError.setOnClickListener(this);
    addView(viewError, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

    errorHint = new TextView(context);
    errorHint.setId(View.generateViewId());
    errorHint.setTextColor(Color.parseColor("#999999"));
    errorHint.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    errorHint.setText("网络加载失败 点击重新加载");
    RelativeLayout.LayoutParams errorHintParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    errorHintParams.addRule(RelativeLayout.CENTER_IN_PARENT);
    viewError.addView(errorHint, errorHintParams);

    errorBtn = new TextView(context);
    errorBtn.setId(View.generateViewId());
    errorBtn.setTextColor(Color.parseColor("#000000"));
    errorBtn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    errorBtn.setText("重新加载");
    errorBtn.setPadding(padding * 4, padding, padding * 4, padding);
    RoundRectShape errorRoundRectShape = new RoundRectShape(15);
    ShapeDrawable errorShapeDrawable = new ShapeDrawable(errorRoundRectShape);
    errorShapeDrawable.getPaint().setColor(grayColor);
    errorBtn.setBackground(errorShapeDrawable);
    RelativeLayout.LayoutParams errorParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    errorParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    errorParams.addRule(RelativeLayout.BELOW, errorHint.getId());
    errorParams.setMargins(0, padding * 2, 0, 0);
    viewError.addView(errorBtn, errorParams);

    errorImageView = new ImageView(context);
    errorImageView.setId(View.generateViewId());
    RelativeLayout.LayoutParams errorImageParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    errorImageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    errorImageParams.addRule(RelativeLayout.ABOVE, errorHint.getId());
    errorImageParams.setMargins(0, 0, 0, padding * 2);
    viewError.addView(errorImageView, errorImageParams);

    // The root frame listens too, so taps on it are consumed by the overlay instead of reaching
    // views beneath; onClick ignores them because they match neither panel.
    setOnClickListener(this);
    setBackgroundColor(Color.WHITE);
    // Default full-size params; a parent that adds this view with its own params replaces them.
    setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
  }

  @Override
  public void onClick(View v) {
    if (v == viewEmpty) {
      // The switch to loading happens before the delegate check, so without a delegate the overlay
      // still shows loading but nothing reloads.
      setType(TYPE_LOADING);
      if (delegate == null) return;
      delegate.onClickLoadingLayoutReload();
    } else if (v == viewError) {
      setType(TYPE_LOADING);
      if (delegate == null) return;
      delegate.onClickLoadingLayoutReload();
    }
  }

  public void setDelegate(ViewFrameLayoutLoadingDelegate delegate) {
    this.delegate = delegate;
  }

  public void setType(int type) {
    // Repeating the current type does nothing, which also skips making the overlay visible again.
    if (this.type == type) return;
    this.type = type;

    // Any call with a new type shows the overlay; a value outside the three constants is stored
    // and shows the overlay but changes no panel.
    if (getVisibility() != VISIBLE) setVisibility(VISIBLE);
    switch (type) {
      case TYPE_LOADING:
        viewLoading.setVisibility(VISIBLE);
        viewEmpty.setVisibility(INVISIBLE);
        viewError.setVisibility(INVISIBLE);
        break;
      case TYPE_EMPTY:
        viewLoading.setVisibility(INVISIBLE);
        viewEmpty.setVisibility(VISIBLE);
        viewError.setVisibility(INVISIBLE);
        break;
      case TYPE_ERROR:
        viewLoading.setVisibility(INVISIBLE);
        viewEmpty.setVisibility(INVISIBLE);
        viewError.setVisibility(VISIBLE);
        break;
    }
  }

  /**
   * Implemented by the Context or by a delegate passed to setDelegate, to start reloading when the
   * user taps the empty or error panel.
   */
  public interface ViewFrameLayoutLoadingDelegate {
    void onClickLoadingLayoutReload();
  }

}
