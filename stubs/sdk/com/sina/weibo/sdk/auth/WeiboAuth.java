// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk), a sign-in and share service not rebuilt here:
// there is no Weibo account on this machine, so a sign-in answers onCancel.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}

	public void authorize(WeiboAuthListener listener, int type) {
		listener.onCancel();
	}
}
