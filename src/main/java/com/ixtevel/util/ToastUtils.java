/*
 * Reuses one Toast across calls. The first call creates it with the given context; later calls
 * change its text when the message differs from lastMessage, and show an unchanged message again
 * only when currentTime is past lastShowTime.
 */
package com.ixtevel.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
	protected static Toast toast = null;
	private static long lastShowTime = 0, currentTime = 0;
	private static String lastMessage;
	
	public static void showToast(Context context, String message) {
		if (toast == null) {
			toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
			toast.show();
			lastShowTime = System.currentTimeMillis();
		} else {
			
			currentTime = System.currentTimeMillis();
			
			if(message.equals(lastMessage)){
				if (currentTime - lastShowTime > 0) {		
					toast.show();
				}
			} else {
				lastMessage = message;
				toast.setText(message);			
				toast.show();
			}
		}
		lastShowTime = currentTime;
	}

	public static void showToast(Context context, int resId) {
		ToastUtils.showToast(context, context.getString(resId));
	}
}
