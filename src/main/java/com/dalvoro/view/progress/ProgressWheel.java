/*
 * Draws an indeterminate progress circle as a custom View that animates itself by invalidating
 * from each onDraw while spinning. spin() sets the flag and the reference time. Each later draw
 * measures the time since the previous frame, advances the arc's angle by the spin speed and sizes
 * its sweep from the total elapsed time. Appearance setters invalidate; speed and cycle changes
 * apply on the next frame.
 */
package com.dalvoro.view.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.View;

/**
 * An endless spinner: an arc that turns at spinSpeed while it grows and shrinks once per
 * barSpinCycleTime, over a faint rim.
 */
public class ProgressWheel extends View {

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int barWidth = 4;
	private int rimWidth = 4;
	private int circleRadius = 28;
	private float spinSpeed = 0.64f;
	/**
	 * Milliseconds.
	 */
	private double barSpinCycleTime = 460;
	private boolean spinning;
	private long lastTime;
	private long elapsed;
	private float angle;

	public ProgressWheel(Context context) {
		super(context);
		barPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStyle(Paint.Style.STROKE);
		// Sets both paints: the rim gets the same RGB at alpha 0x33.
		setBarColor(0xFF5588FF);
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
		rimPaint.setColor(Color.argb(0x33, Color.red(color), Color.green(color), Color.blue(color)));
		invalidate();
	}

	public void setBarWidth(int barWidth) {
		this.barWidth = barWidth;
		invalidate();
	}

	public void setRimWidth(int rimWidth) {
		this.rimWidth = rimWidth;
		invalidate();
	}

	public void setCircleRadius(int circleRadius) {
		this.circleRadius = circleRadius;
		invalidate();
	}

	/**
	 * In turns per second.
	 */
	public void setSpinSpeed(float spinSpeed) {
		this.spinSpeed = spinSpeed;
	}

	/**
	 * The time, in milliseconds, the arc takes to grow and as long again to shrink.
	 */
	public void setBarSpinCycleTime(double barSpinCycleTime) {
		this.barSpinCycleTime = barSpinCycleTime;
	}

	public void spin() {
		spinning = true;
		lastTime = SystemClock.uptimeMillis();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The stroke is centred on the circle, so subtracting the thicker width keeps it from
		// being clipped at the view's edge; circleRadius caps the result.
		float stroke = Math.max(barWidth, rimWidth);
		float radius = Math.min(circleRadius, (Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
				getHeight() - getPaddingTop() - getPaddingBottom()) - stroke) / 2f);
		// A view too small for its padding and stroke draws nothing at all.
		if (radius <= 0) {
			return;
		}
		float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
		float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		bounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
		rimPaint.setStrokeWidth(rimWidth);
		barPaint.setStrokeWidth(barWidth);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		if (!spinning) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		long delta = now - lastTime;
		// Stepping by the time since the last frame keeps speed independent of frame rate; the
		// default 0.64 turns per second adds about 230 degrees per second.
		lastTime = now;
		elapsed += delta;
		angle = (angle + spinSpeed * 360f * delta / 1000f) % 360f;
		// phase runs from 0 to 2 over two cycle times. With 460 ms and elapsed 690, phase is 1.5,
		// grow is 0.5, and the sweep is 16 + 254 * 0.5 = 143 degrees.
		double phase = (elapsed % (long) Math.max(1, 2 * barSpinCycleTime)) / Math.max(1, barSpinCycleTime);
		float grow = (float) (phase < 1 ? phase : 2 - phase);
		// The cosine eases the sweep between 16 and 270 degrees, slow at both ends.
		float sweep = 16 + 254 * (float) (1 - Math.cos(grow * Math.PI)) / 2f;
		// Subtracting 90 starts the arc at the top, since drawArc counts 0 degrees at three
		// o'clock.
		canvas.drawArc(bounds, angle - 90, sweep, false, barPaint);
		// Invalidating here requests the next frame, which keeps the wheel turning while spinning.
		invalidate();
	}
}
