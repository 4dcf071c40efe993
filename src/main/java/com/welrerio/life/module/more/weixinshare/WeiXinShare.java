/*
 * Shares a web page as plain text through an ACTION_SEND intent aimed at a named WeChat screen,
 * one for a friend and one for the timeline. If no activity matches the intent, a toast says
 * WeChat is not installed instead of starting it.
 */
package com.welrerio.life.module.more.weixinshare;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.welrerio.life.module.utils.MainToast;

/**
 * 分享网页到微信好友或朋友圈：通过系统分享交给微信，未安装微信时提示
 */
public class WeiXinShare {

	private static final String WEIXIN = "com.tencent.mm";

	/** 分享给微信好友 */
	public static void shareWebPageToWeiXin(Context context, String webUrl, String title, String desc,
			String imgUrl) {
		share(context, "com.tencent.mm.ui.tools.ShareImgUI", webUrl, title, desc);
	}

	/** 分享到微信朋友圈 */
	public static void shareWebPageToWXPY(Context context, String webUrl, String title, String desc,
			String imgUrl) {
		share(context, "com.tencent.mm.ui.tools.ShareToTimeLineUI", webUrl, title, desc);
	}

	private static void share(Context context, String screen, String webUrl, String title, String desc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// Naming the component skips the chooser and goes straight to that WeChat screen.
		intent.setComponent(new ComponentName(WEIXIN, screen));
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		// The shared text is the title, the description and the url, one per line.
		intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + desc + "\n" + webUrl);
		// NEW_TASK is needed because the given context may not be an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Resolving first means a missing package or screen gets the toast instead of a failed
		// startActivity.
		if (context.getPackageManager().resolveActivity(intent, 0) == null) {
			MainToast.show(context, "您还未安装微信", Toast.LENGTH_SHORT);
		} else {
			context.startActivity(intent);
		}
	}
}
