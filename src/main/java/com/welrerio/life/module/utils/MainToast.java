/*
 * Shows a toast at once; every ComUtil toast passes through this one call.
 */
package com.welrerio.life.module.utils;

import android.content.Context;
import android.widget.Toast;

public class MainToast {

	public static void show(Context context, String msg, int duration) {
		Toast.makeText(context, msg, duration).show();
	}
}
