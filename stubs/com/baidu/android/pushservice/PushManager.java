// Stand-in for Baidu Push SDK (not served): registering for pushes does nothing.
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
