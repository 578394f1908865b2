/*
 * Holds a shared anti-aliased Paint and an anchored bitmap-drawing helper.
 */
package com.calvolia.adapter.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;

/**
 * Drawing helpers.
 */
public class CanvasUtils {
	/**
	 * Static and mutable, so a change made by one caller affects every later drawing that uses it.
	 */
	public static final Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** Draws image with the point of it that anchor (android.view.Gravity) names at (x, y); none for null. */
	public static void drawImageAnchored(Canvas canvas, Bitmap image, int x, int y, int anchor, Paint paint) {
		if (image == null) {
			return;
		}
		int horizontal = anchor & Gravity.HORIZONTAL_GRAVITY_MASK;
		int vertical = anchor & Gravity.VERTICAL_GRAVITY_MASK;
		// Worked example for a 100-wide image at x = 200: CENTER_HORIZONTAL gives left 150, RIGHT
		// gives 100, and any other horizontal value gives 200.
		int left = x - (horizontal == Gravity.CENTER_HORIZONTAL ? image.getWidth() / 2 : horizontal == Gravity.RIGHT ? image.getWidth() : 0);
		// Same rule vertically: CENTER_VERTICAL subtracts half the height, BOTTOM the full height,
		// and anything else leaves y as the top edge.
		int top = y - (vertical == Gravity.CENTER_VERTICAL ? image.getHeight() / 2 : vertical == Gravity.BOTTOM ? image.getHeight() : 0);
		canvas.drawBitmap(image, left, top, paint);
	}
}
