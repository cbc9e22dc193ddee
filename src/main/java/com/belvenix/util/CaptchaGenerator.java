/*
 * Renders a code string as a captcha on a white ARGB_8888 bitmap. Each character is drawn with its
 * own random color, bold flag and skew, and ten random lines are drawn over the text afterwards.
 * One Random is created per call and passed to the helpers.
 */
package com.belvenix.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

public class CaptchaGenerator {
	/**
	 * divisor divides each channel using integer division. A divisor of 1 keeps the full 0–255 range, and
	 * larger values give darker colors.
	 */
	private static int randomColor(int divisor, Random rnd) {
		return Color.rgb(rnd.nextInt(256) / divisor, rnd.nextInt(256) / divisor,
				rnd.nextInt(256) / divisor);
	}

	public static Bitmap createCaptchaBitmap(int width, int height, String code,int textSize) {
		Random rnd = new Random();
		Bitmap bp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bp);
		canvas.drawColor(Color.WHITE);

		Paint paint = new Paint();
		paint.setTextSize(textSize);

		for (int i = 0; i < code.length(); i++) {
			randomizePaint(paint, rnd);
			// Characters are spread over the width less a 20-pixel margin on each side. For width
			// 200, height 60, textSize 30 and code "abcd", x is 20, 60, 100, 140 and the baseline
			// y is 30 + 10 = 40.
			canvas.drawText(code.charAt(i) + "", (width - 40) / code.length() * i + 20,
					(height / 2 + textSize / 3), paint);
		}

		for (int i = 0; i < 10; i++) {
			drawNoiseLine(canvas, paint, width, height, rnd);
		}

		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();

		return bp;
	}

	private static void drawNoiseLine(Canvas canvas, Paint paint, int width,
			int height, Random rnd) {
		int color = randomColor(1, rnd);
		int startX = rnd.nextInt(width);
		int startY = rnd.nextInt(height);
		int stopX = rnd.nextInt(width);
		int stopY = rnd.nextInt(height);
		paint.setStrokeWidth(1);
		paint.setColor(color);
		canvas.drawLine(startX, startY, stopX, stopY, paint);
	}

	private static void randomizePaint(Paint paint, Random rnd) {
		paint.setColor(randomColor(1, rnd));
		paint.setFakeBoldText(rnd.nextBoolean()); // true为粗体，false为非粗体
		// Skew magnitude runs from 0.0 to 1.0 in steps of 0.1, and the next line picks its sign at
		// random.
		float skewX = rnd.nextInt(11) / 10.0F;
		skewX = rnd.nextBoolean() ? -skewX : skewX;
		paint.setTextSkewX(skewX); // float类型参数，负数表示右斜，正数左斜
	}

}
