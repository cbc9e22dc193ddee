/*
 * Draws a row of grey dots across the middle of the view.
 */
package com.belvenix.mywidgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A dotted divider line.
 */
public class DotView extends View {

	private final Paint paint = new Paint();

	public DotView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(Color.GRAY);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int y = getHeight() / 2;
		// One dot of radius 2 every 8 pixels; a width of 20 gives dots centred at x 2, 10 and 18.
		for (int x = 0; x < getWidth(); x += 8) {
			canvas.drawCircle(x + 2, y, 2, paint);
		}
	}
}
