package com.alvatia.fast.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

/**
 * Unit and drawable conversions.
 */
public class ConvertUtils {

	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds positive values: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5 px.
		// Negative values truncate toward zero.
		return (int) (dp * scale + 0.5f);
	}

	public static Bitmap drawable2Bitmap(Drawable drawable) {
		return drawable2Bitmap(drawable, 0, 0);
	}

	/**
	 * Draws the drawable into a bitmap of its intrinsic size plus the extra width and height
	 * (a stretched nine-patch bubble, for example).
	 */
	public static Bitmap drawable2Bitmap(Drawable drawable, int extraWidth, int extraHeight) {
		// createBitmap throws on a size of 0. Drawables without an intrinsic size report -1, so
		// with no extra they become 1x1.
		int w = Math.max(1, drawable.getIntrinsicWidth() + extraWidth);
		int h = Math.max(1, drawable.getIntrinsicHeight() + extraHeight);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// This changes the passed drawable's bounds and does not restore them.
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
