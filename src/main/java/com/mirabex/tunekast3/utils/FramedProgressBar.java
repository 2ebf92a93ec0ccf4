/*
 * The setters only store a value and invalidate, so all placement happens in onDraw. It computes
 * the width of the dot row, lets Gravity place that row inside the view, then sets each drawable's
 * bounds before drawing it.
 */
package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;

/**
 * Page dots: count dots in a row, as tall as the view and drawXPadding apart, placed by the draw
 * gravity. The current dot is drawn with the progress drawable, the others with currDrawable.
 */
public class FramedProgressBar extends View {

	private Drawable progressDrawable;
	private Drawable currDrawable;
	private int count;
	private int current;
	private int drawGravity = Gravity.CENTER;
	private int drawXPadding;
	private final Rect frame = new Rect();
	private final Rect dots = new Rect();

	public FramedProgressBar(Context context) {
		super(context);
	}

	public void setProgressDrawable(Drawable drawable) {
		progressDrawable = drawable;
		invalidate();
	}

	public void setCurrDrawable(Drawable drawable) {
		currDrawable = drawable;
		invalidate();
	}

	public void setCount(int count) {
		this.count = count;
		invalidate();
	}

	public void setCurrent(int current) {
		this.current = current;
		invalidate();
	}

	public void setDrawGravity(int gravity) {
		drawGravity = gravity;
		invalidate();
	}

	public void setDrawXPadding(int padding) {
		drawXPadding = padding;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = getHeight();
		// For example, count 3, height 20 and padding 10 give 3 * 20 + 2 * 10 = 80; count 0 gives
		// 0 because of the max.
		int width = count * size + Math.max(0, count - 1) * drawXPadding;
		frame.set(0, 0, getWidth(), getHeight());
		// The row's rectangle lands in dots; a row wider than the view may be placed partly
		// outside it.
		Gravity.apply(drawGravity, width, size, frame, dots);
		for (int i = 0; i < count; i++) {
			// When current is outside 0..count-1, no dot uses progressDrawable. A null drawable
			// leaves an empty gap in the row.
			Drawable dot = i == current ? progressDrawable : currDrawable;
			if (dot != null) {
				int left = dots.left + i * (size + drawXPadding);
				dot.setBounds(left, dots.top, left + size, dots.bottom);
				dot.draw(canvas);
			}
		}
	}
}
