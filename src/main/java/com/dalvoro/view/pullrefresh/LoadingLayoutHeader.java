/*
 * Builds a pull-to-refresh header whose content depends on a mode read from layout attributes:
 * text mode shows a status label above the last refresh time, and image mode shows a flipping
 * arrow plus a progress wheel that replaces it. The constructor stamps the current time and builds
 * the child views once. The state callbacks pullToRefresh, releaseToRefresh, refreshing and reset
 * then change labels, animations or visibility for the chosen mode. Views of the other mode stay
 * null, so every callback branches on mode; any other mode value adds an empty layout and makes
 * the callbacks do nothing.
 */
package com.dalvoro.view.pullrefresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvoro.util.UtilLayoutAttribute;
import com.dalvoro.view.progress.ProgressWheel;

import java.sql.Date;
import java.util.Locale;

public class LoadingLayoutHeader extends AbsViewPullLoading {

	/**
	 * 模式：文字
	 */
	public static final int MODE_TEXT = 1;
	/**
	 * 模式：图片
	 */
	public static final int MODE_IMAGE = 2;
	/**
	 * 释放刷新的文字
	 */
	public String releaseLabel = "释放加载";
	/**
	 * 下拉刷新的文字
	 */
	public String pullLabel = "下拉重新加载";
	/**
	 * 正在刷新的文字
	 */
	public String refreshingLabel = "加载中...";
	/**
	 * %1$TY 年  %1$Tm 月 %1$Td 日 %1$TH 小时 %1$TM 分钟 %1$TS 秒
	 */
	public String refreshedDatePattern = "%1$TY-%<Tm-%<Td %<TH:%<TM";
	/**
	 * Created only in MODE_IMAGE; null in text mode.
	 */
	public ImageView headerImage;
	public ProgressWheel headerProgress;
	/**
	 * Created only in MODE_TEXT; headerDate renders currentRefreshDate through
	 * refreshedDatePattern.
	 */
	public TextView headerText,headerDate;
	/**
	 * 模式（文字/图片）
	 */
	private int mode = MODE_TEXT;
	/**
	 * 箭头旋转动画
	 */
	private Animation rotateAnimation, resetRotateAnimation;
	/**
	 * Epoch milliseconds, updated in refreshing() but shown only by reset(), so the date label
	 * shows when the last finished refresh began.
	 */
	private long currentRefreshDate;

	/**
	 * 构造函数
	 * @param context 上下文
	 * @param attrs 属性
	 */
	public LoadingLayoutHeader(Context context, AttributeSet attrs) {
		super(context);
		// Must precede initView, which formats this value into headerDate.
		currentRefreshDate = System.currentTimeMillis();
		initView(context, attrs);
	}
	
	protected void initView(Context context, AttributeSet attrs){
		UtilLayoutAttribute attr = new UtilLayoutAttribute(context, attrs);
		// 获取度量信息
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		// 实例化属性
		mode 			= attr.getIntegerAttribute(attr.getNSDalvoRo(), "headerMode", MODE_TEXT);
		// Ten dp in pixels, the base unit for padding, image size and wheel sizes; at density 2.0
		// it is 20px.
		float tenDp 		= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, dm);
		int padding 	= (int) attr.getDimension(attr.getNSDalvoRo(), "headerPadding", tenDp);
		int grayColor 	= Color.parseColor("#C2C2C2");
		RelativeLayout layout = new RelativeLayout(context);
		if (mode == MODE_TEXT) {// 模式：文本
			headerText = new TextView(context);
			headerText.setId(View.generateViewId());
			headerText.setTextColor(grayColor);
			headerText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			headerText.setText(pullLabel);
			RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpText.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layout.addView(headerText, lpText);
			
			headerDate = new TextView(context);
			headerDate.setId(View.generateViewId());
			headerDate.setTextColor(grayColor);
			headerDate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
			headerDate.setText(formatDateString());
			RelativeLayout.LayoutParams lpDate = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lpDate.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			lpDate.addRule(RelativeLayout.BELOW, headerText.getId());
			layout.addView(headerDate, lpDate);
			
		} else if (mode == MODE_IMAGE) {// 模式：图片
			// Defaults to 25dp, as tenDp is 10dp.
			float defaultImageSize = tenDp * 2.5F;
			// With tenDp = 20px the default is 50px.
			int imageSize = (int) attr.getDimension(attr.getNSDalvoRo(), "headerImageSize", defaultImageSize);
			headerImage = new ImageView(context);
			headerImage.setId(View.generateViewId());
			headerImage.setImageDrawable(new ArrowDrawable(grayColor, imageSize, 90));
			RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(imageSize, imageSize);
			lpImage.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layout.addView(headerImage, lpImage);
			// 加载进度圈，刷新时替换箭头显示
			headerProgress = new ProgressWheel(context);
			headerProgress.setId(View.generateViewId());
			headerProgress.setBarColor(grayColor);
			// With tenDp = 20px: bar 4px, rim 8px, radius 50px.
			headerProgress.setBarWidth((int) (tenDp * 0.2));
			headerProgress.setRimWidth((int) (tenDp * 0.4));
			headerProgress.setCircleRadius((int) (tenDp * 2.5));
			headerProgress.setSpinSpeed(0.9F);
			headerProgress.setBarSpinCycleTime(460.0);
			// The wheel spins from the start while hidden, so refreshing() only has to make it
			// visible.
			headerProgress.spin();
			headerProgress.setVisibility(View.INVISIBLE);
			// Wheel box is 90% of the arrow box with a 5% top margin; imageSize 50 gives 45px and
			// a margin of 2px after truncation.
			int fixedImageSize = (int) (imageSize * 0.9);
			RelativeLayout.LayoutParams lpProgress = new RelativeLayout.LayoutParams(fixedImageSize, fixedImageSize);
			lpProgress.setMargins(0, (int) (imageSize * 0.05), 0, 0);
			lpProgress.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			layout.addView(headerProgress, lpProgress);
			// 创建旋转动画
			LinearInterpolator interpolator = new LinearInterpolator();
			// Flips the arrow half a turn about its center; fillAfter keeps it flipped until
			// another animation replaces it.
			rotateAnimation = new RotateAnimation(0, -180, 
					Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F
			);
			rotateAnimation.setInterpolator(interpolator);
			rotateAnimation.setDuration(250);
			rotateAnimation.setFillAfter(true);
			// Reverse of rotateAnimation, starting from the flipped angle so the arrow returns
			// without a jump.
			resetRotateAnimation = new RotateAnimation(-180, 0, 
					Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F
			);
			resetRotateAnimation.setInterpolator(interpolator);
			resetRotateAnimation.setDuration(250);
			resetRotateAnimation.setFillAfter(true);
		}		
		layout.setPadding(padding, padding, padding, padding);
		addView(layout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Height wraps content, so the header's height follows the padding plus the mode's
		// children.
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}
	
	/**
	 * 格式化刷新日期字符串
	 */
	private String formatDateString(){
		// %<T reuses the single Date argument for every field, giving year-month-day hour:minute;
		// java.sql.Date extends java.util.Date, so the %T conversions accept it.
		return String.format(Locale.CHINA, refreshedDatePattern, new Date(currentRefreshDate));
	}

	@Override
	public void pullToRefresh() {
		if (mode == MODE_TEXT) {
			headerText.setText(pullLabel);
		} else if (mode == MODE_IMAGE) {
			// Clears any running or filled-after rotation before the reset flip starts.
			headerImage.clearAnimation();
			headerImage.startAnimation(resetRotateAnimation);
		}
	}

	@Override
	public void refreshing() {
		// Recorded now but shown only when reset() rewrites the date label.
		currentRefreshDate = System.currentTimeMillis();
		if (mode == MODE_TEXT){
			headerText.setText(refreshingLabel);
		} else if (mode == MODE_IMAGE) {
			// Clearing drops the fill-after flip, so the arrow is upright when reset() shows it
			// again.
			headerImage.clearAnimation();
			headerImage.setVisibility(View.INVISIBLE);
			headerProgress.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void releaseToRefresh() {
		if (mode == MODE_TEXT) {
			headerText.setText(releaseLabel);
		} else if (mode == MODE_IMAGE) {
			headerImage.clearAnimation();
			headerImage.startAnimation(rotateAnimation);
		}
	}

	@Override
	public void reset() {
		if (mode == MODE_TEXT){
			headerText.setText(pullLabel);
			// Shows the time stamped by the last refreshing() call, or construction time if none.
			headerDate.setText(formatDateString());
		} else if (mode == MODE_IMAGE) {
			headerImage.setVisibility(View.VISIBLE);
			headerProgress.setVisibility(View.INVISIBLE);
		}
	}

}
