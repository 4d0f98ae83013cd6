// Stand-in for the maker's library class cn.ipanel.android.LogHelper, written from the app's
// calls: logging through android.util.Log.
package cn.ipanel.android;

import android.util.Log;

public class LogHelper {

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
