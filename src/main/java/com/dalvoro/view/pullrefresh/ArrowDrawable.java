/*
 * Draws a stroked arrow scaled to the smaller side of its bounds. The canvas is rotated around the
 * centre, so one path serves every direction. The size passed in only sets the intrinsic width and
 * height that layouts ask for.
 */
package com.dalvoro.view.pullrefresh;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An arrow of one colour in a square of size pixels; at rotation 0 it points right, and it is
 * turned clockwise by rotation degrees (90 points down).
 */
public class ArrowDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path path = new Path();
	private final int size;
	private final int rotation;

	public ArrowDrawable(int color, int size, int rotation) {
		this.size = size;
		this.rotation = rotation;
		paint.setColor(color);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect b = getBounds();
		// Using the shorter side keeps the arrow undistorted in non-square bounds.
		float s = Math.min(b.width(), b.height());
		float cx = b.exactCenterX();
		float cy = b.exactCenterY();
		// The stroke is a tenth of the side, at least 1 pixel; a 40-pixel side gives 4.
		paint.setStrokeWidth(Math.max(1f, s / 10f));
		path.reset();
		path.moveTo(cx - s * 0.4f, cy);
		path.lineTo(cx + s * 0.4f, cy);
		// The two head strokes meet the shaft's tip at 0.4 of the side right of centre, each
		// reaching 0.3 above or below it.
		path.moveTo(cx + s * 0.1f, cy - s * 0.3f);
		path.lineTo(cx + s * 0.4f, cy);
		path.lineTo(cx + s * 0.1f, cy + s * 0.3f);
		// Saving and restoring keeps the rotation from affecting whatever the canvas draws next.
		canvas.save();
		canvas.rotate(rotation, cx, cy);
		canvas.drawPath(path, paint);
		canvas.restore();
	}

	@Override
	public int getIntrinsicWidth() {
		return size;
	}

	@Override
	public int getIntrinsicHeight() {
		return size;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the anti-aliased strokes leave most of the square
		// uncovered.
		return PixelFormat.TRANSLUCENT;
	}
}
