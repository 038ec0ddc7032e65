package com.dalvoro.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class UtilAnimation {

	/**
	 * Empty AnimationListener, to override only the callbacks needed.
	 */
	public static class SimpleAnimationListener implements Animation.AnimationListener {
		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * Slides the view down from one own height above into place.
	 */
	public void startPushDownShow(View view, Animation.AnimationListener listener) {
		start(view, -1f, 0f, listener);
	}

	/**
	 * Slides the view up by its own height.
	 */
	public void startPushUpHide(View view, Animation.AnimationListener listener) {
		start(view, 0f, -1f, listener);
	}

	private void start(View view, float fromY, float toY, Animation.AnimationListener listener) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
		// 300 ms. With fill-after the view stays drawn at the end position, but its layout bounds
		// do not move.
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}
