// Stand-in for the CNZZ MobileProbe analytics SDK, which no registry serves: its calls do nothing.
package com.cnzz.mobile.android.sdk;

import android.content.Context;

public class MobileProbe {
	public static void onCreate(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
