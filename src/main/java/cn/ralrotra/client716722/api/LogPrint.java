/*
 * Passes debug messages straight to Android's Log.d under the given tag.
 */
package cn.ralrotra.client716722.api;

import android.util.Log;

public class LogPrint {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
