/*
 * Strategy whose request ignores the handler and returns 0.
 */
package com.ixtevel.model;

import android.os.Handler;

public class Strategy180Seconds implements Strategy {

	@Override
	public int request(Handler handler) {
		return 0;
	}

}
