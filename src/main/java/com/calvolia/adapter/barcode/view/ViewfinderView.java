/*
 * Draws the scanner's viewfinder over the camera preview. On first draw it takes the framing
 * rectangle from CameraManager for the view's own size, then fills the area around it and outlines
 * the rectangle in green.
 */
package com.calvolia.adapter.barcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.calvolia.adapter.barcode.camera.CameraManager;

/**
 * Darkens the preview outside the framing rectangle and outlines it, so the user can place the
 * code.
 */
public class ViewfinderView extends View {
	private final Paint paint = new Paint();
	/**
	 * Computed lazily in onDraw and cached, so a size change needs initArea to compute it again.
	 */
	private Rect frame;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the framing rectangle of the view's size. */
	public void initArea() {
		frame = null;
		invalidate();
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Nothing is drawn until CameraManager.init has run.
		if (frame == null && CameraManager.get() != null) {
			frame = CameraManager.get().getFramingRect(width, height);
		}
		if (frame == null) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0x60000000);
		// Four bands that do not overlap cover the area outside the frame: the top and bottom span
		// the full width, and the left and right sit beside the frame.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GREEN);
		paint.setStrokeWidth(4);
		canvas.drawRect(frame, paint);
	}
}
