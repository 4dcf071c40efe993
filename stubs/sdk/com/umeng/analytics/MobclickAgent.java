// Stand-in for the Umeng analytics SDK (com.umeng.analytics): no analytics service on this
// machine, so the calls the app makes record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
