/*
 * Exposes the shared connectivity check under a second name and crops bitmaps into round images.
 */
package com.ixtevel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

public class Tool {

	public static boolean isNetWorkAvailable(Context context) {
		return BitmapBlurUtil.isNetworkAvailable(context);
	}

	/**
	 * The largest centred circle of the bitmap, transparent outside.
	 */
	public static Bitmap getCircleImage(Bitmap source, Context context) {
		int size = Math.min(source.getWidth(), source.getHeight());
		Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(out);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The opaque circle is drawn first, so SRC_IN keeps source pixels only where the circle
		// already has alpha.
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// Negative offsets centre the longer side. A 200x100 source gives size 100 and is drawn at
		// x -50, y 0.
		canvas.drawBitmap(source, (size - source.getWidth()) / 2f, (size - source.getHeight()) / 2f, paint);
		return out;
	}
}
