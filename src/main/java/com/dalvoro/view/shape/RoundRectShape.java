package com.dalvoro.view.shape;

/**
 * A rectangle with all four corners rounded by the same radius, in pixels.
 */
public class RoundRectShape extends android.graphics.drawable.shapes.RoundRectShape {

	public RoundRectShape(float radius) {
		// Eight radii, an x and a y for each corner; null inset means no inner hole.
		super(new float[] {radius, radius, radius, radius, radius, radius, radius, radius}, null, null);
	}
}
