/*
 * Static helpers used by the screens, built mostly on Android system services. blur reads the
 * bitmap into an int array and runs blurPass twice with swapped strides, first along rows and then
 * along columns. It then writes the result back into a copy of the source.
 */
package com.ixtevel.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.nio.charset.Charset;

/**
 * Small helpers of the screens: toasts, the network check, Wi-Fi field checks, dp and the album
 * cover blur.
 */
public class BitmapBlurUtil {

	public static void showToast(Context context, int resId) {
		ToastUtils.showToast(context, resId);
	}

	public static void showMessage(Context context, int resId) {
		ToastUtils.showToast(context, resId);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null, and that case reads as no network.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The start-up image is asked for only when the network is up. */
	public static boolean needsStartupImage(Context context) {
		return isNetworkAvailable(context);
	}

	/** A Wi-Fi name: 1 to 32 bytes. */
	public static boolean isValidSsid(String ssid) {
		return ssid != null && ssid.length() > 0 && ssid.getBytes(Charset.forName("UTF-8")).length <= 32;
	}

	/** A WPA key: 8 to 63 characters. */
	public static boolean isValidPassword(String password) {
		return password != null && password.length() >= 8 && password.length() <= 63;
	}

	public static int dpToPx(Context context, int dp) {
		// Adding 0.5 before truncation rounds to the nearest pixel. For example, 3 dp at density
		// 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Box blur of the given radius, horizontal then vertical, on a copy of the bitmap. */
	public static Bitmap blur(Bitmap source, int radius) {
		// Copying to a mutable ARGB_8888 bitmap leaves source untouched, lets setPixels write, and
		// makes each int one packed ARGB pixel.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Step 1 with lineStep w walks along rows; step w with lineStep 1 walks down columns.
		pixels = blurPass(pixels, w, h, radius, 1, w);
		pixels = blurPass(pixels, w, h, radius, w, 1);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	private static int[] blurPass(int[] in, int w, int h, int radius, int step, int lineStep) {
		// A separate output array means every average in this pass uses only values that were not
		// yet blurred.
		int[] out = new int[in.length];
		int lines = step == 1 ? h : w, length = step == 1 ? w : h;
		for (int line = 0; line < lines; line++) {
			int base = line * lineStep;
			for (int i = 0; i < length; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is cut off at the ends of the line, and n counts the pixels actually
				// summed. With radius 2 at i = 0, only k = 0..2 are used, so n = 3.
				for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++, n++) {
					int p = in[base + k * step];
					// The unsigned shift takes alpha as 0..255; a signed shift would make opaque
					// pixels negative.
					a += p >>> 24; r += (p >> 16) & 0xff; g += (p >> 8) & 0xff; b += p & 0xff;
				}
				// Each channel is repacked as a truncated integer mean.
				out[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return out;
	}
}
