/*
 * Builds Typeface objects from font files in the app's assets, through the Context given at
 * construction.
 */
package com.dalvoro.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;

public class UtilAppAssets {

	private AssetManager	mAssetManager;
	private Context			mContext;

	public UtilAppAssets(Context context) {
		this.mContext = context;
		this.mAssetManager = this.mContext.getAssets();
	}

	/**
	 * typefaceName is a path relative to the assets folder.
	 */
	public Typeface getTypeface(String typefaceName) {
		return Typeface.createFromAsset(
				this.mContext.getAssets(), typefaceName);
	}

}
