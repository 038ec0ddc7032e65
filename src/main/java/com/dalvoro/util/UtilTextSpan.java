/*
 * Builds text in which one placeholder substring is shown on screen as an image from a drawable
 * resource, loaded through the held context.
 */
package com.dalvoro.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;

public class UtilTextSpan {

	private final Context context;

	public UtilTextSpan(Context context) {
		this.context = context;
	}

	/**
	 * The text with its first placeholder drawn as the drawable.
	 */
	public CharSequence genImageSpan(String text, String placeholder, int drawableRes) {
		SpannableString span = new SpannableString(text);
		// A null or empty placeholder, or one not found, leaves the text without a span; only the
		// first occurrence is replaced.
		int start = placeholder == null || placeholder.length() == 0 ? -1 : text.indexOf(placeholder);
		if (start >= 0) {
			span.setSpan(new ImageSpan(context, drawableRes), start, start + placeholder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}
}
