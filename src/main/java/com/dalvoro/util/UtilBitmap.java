package com.dalvoro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.view.View;

public class UtilBitmap {

	private final Context context;

	public UtilBitmap(Context context) {
		this.context = context;
	}

	/**
	 * The drawable at its own size, its shape filled with color.
	 */
	public Bitmap genRenderingIcon(int drawableRes, int color) {
		// mutate() keeps the color filter from reaching other drawables loaded from the same
		// resource.
		Drawable drawable = context.getResources().getDrawable(drawableRes, context.getTheme()).mutate();
		// Drawables with no intrinsic size report -1, and a bitmap needs at least 1 x 1.
		int width = Math.max(1, drawable.getIntrinsicWidth());
		int height = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, width, height);
		// SRC_IN keeps the drawable's alpha and paints every covered pixel in color.
		drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	/**
	 * Draws the view (laid out at width x height first if it never was), scaled by scaleX and scaleY and with the given
	 * alpha (0 to 1).
	 */
	public static Bitmap drawViewToBitmap(View view, int width, int height, float scaleX, float scaleY, float alpha) {
		// Example: width 200, scaleX 0.5 gives a 100 px wide bitmap. Math.max keeps it at least 1
		// px.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, (int) (width * scaleX)), Math.max(1, (int) (height * scaleY)), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.scale(scaleX, scaleY);
		// The layer is given in unscaled view coordinates because the scale is already applied.
		// Example: alpha 0.5 gives 127.
		canvas.saveLayerAlpha(0, 0, width, height, (int) (alpha * 255));
		if (view.getWidth() == 0) {
			view.layout(0, 0, width, height);
		}
		view.draw(canvas);
		// Popping the layer composites it onto the bitmap with the alpha.
		canvas.restore();
		return bitmap;
	}
}
