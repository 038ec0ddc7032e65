/*
 * Wraps a context and an AttributeSet so views can read attributes by namespace and name with
 * defaults. The plain getters defer to the AttributeSet. getDrawableAttribute and getDimension
 * first look for a resource reference and resolve it through the context's resources. Failing
 * that, getDimension parses literal text with a unit into pixels using the display metrics.
 */
package com.dalvoro.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads raw XML attributes by namespace and name. With no AttributeSet, or an attribute that is
 * absent, every getter returns its default.
 */
public class UtilLayoutAttribute {

	/**
	 * Group 1 is the number and group 2 the optional unit; text without a unit, such as "12", is
	 * read as pixels.
	 */
	private static final Pattern DIMENSION = Pattern.compile("^(-?[0-9.]+)(px|dp|dip|sp|pt|in|mm)?$");

	private final Context context;
	private final AttributeSet attrs;

	public UtilLayoutAttribute(Context context, AttributeSet attrs) {
		this.context = context;
		this.attrs = attrs;
	}

	/**
	 * The namespace of the library's own attributes (xmlns:app="http://schemas.android.com/apk/res-auto").
	 */
	public String getNSDalvoRo() {
		return "http://schemas.android.com/apk/res-auto";
	}

	public String getNSAndroid() {
		return "http://schemas.android.com/apk/res/android";
	}

	public boolean getBooleanAttribute(String namespace, String name, boolean defaultValue) {
		return attrs == null ? defaultValue : attrs.getAttributeBooleanValue(namespace, name, defaultValue);
	}

	public int getIntegerAttribute(String namespace, String name, int defaultValue) {
		return attrs == null ? defaultValue : attrs.getAttributeIntValue(namespace, name, defaultValue);
	}

	public int getAttributeResourceValue(String namespace, String name, int defaultValue) {
		return attrs == null ? defaultValue : attrs.getAttributeResourceValue(namespace, name, defaultValue);
	}

	public Drawable getDrawableAttribute(String namespace, String name, Drawable defaultValue) {
		// A resource id of 0 means no reference was given, so the default is returned.
		int resId = getAttributeResourceValue(namespace, name, 0);
		return resId == 0 ? defaultValue : context.getResources().getDrawable(resId, context.getTheme());
	}

	/**
	 * A @dimen reference or text such as "12dp" or "12.0dip", in pixels.
	 */
	public float getDimension(String namespace, String name, float defaultValue) {
		// A reference such as @dimen/x wins over literal text, and Resources.getDimension already
		// returns pixels.
		int resId = getAttributeResourceValue(namespace, name, 0);
		if (resId != 0) {
			return context.getResources().getDimension(resId);
		}
		String text = attrs == null ? null : attrs.getAttributeValue(namespace, name);
		// Trimming lets " 12dp " match; text such as "wrap_content" does not match and falls back
		// to the default.
		Matcher matcher = text == null ? null : DIMENSION.matcher(text.trim());
		if (matcher == null || !matcher.matches()) {
			return defaultValue;
		}
		String unit = matcher.group(2);
		int complexUnit = TypedValue.COMPLEX_UNIT_PX;
		if ("dp".equals(unit) || "dip".equals(unit)) {
			complexUnit = TypedValue.COMPLEX_UNIT_DIP;
		} else if ("sp".equals(unit)) {
			complexUnit = TypedValue.COMPLEX_UNIT_SP;
		} else if ("pt".equals(unit)) {
			complexUnit = TypedValue.COMPLEX_UNIT_PT;
		} else if ("in".equals(unit)) {
			complexUnit = TypedValue.COMPLEX_UNIT_IN;
		} else if ("mm".equals(unit)) {
			complexUnit = TypedValue.COMPLEX_UNIT_MM;
		}
		// Example: "12dp" on a screen of density 2 gives 12 * 2 = 24 pixels, while "3.5px" stays
		// 3.5.
		return TypedValue.applyDimension(complexUnit, Float.parseFloat(matcher.group(1)), context.getResources().getDisplayMetrics());
	}
}
