/*
 * Fetches a version record from the update URL in the background and offers a download when it is
 * newer than the built-in version "2.3.1". The response is unicode-unescaped, parsed as JSON, and
 * its "code", "size", "info" and "url" fields are read. Both dialog buttons, and every
 * manual-check outcome, reset the shared MoreActivity.isCheckingVersion flag. An automatic check
 * (isAuto true) shows nothing unless an update exists.
 */
package com.welrerio.life.module.more.checkupdate;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.welrerio.life.module.more.MoreActivity;
import com.welrerio.life.module.net.NetUtil;
import com.welrerio.life.module.net.URLProtocol;
import com.welrerio.life.module.utils.MainToast;
import com.welrerio.life.module.utils.afinal.FinalHttp;
import com.welrerio.life.module.utils.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersionUpdate {

	public static void checkVersion(final Context context,final boolean isAuto){
		FinalHttp fh = new FinalHttp();
		fh.get(URLProtocol.VERSION_UPDATE,
				new AjaxCallBack<String>() {
					@Override
					public void onSuccess(String t) {
						try {
							if (t != null) {
								JSONObject obj = new JSONObject(
										NetUtil.unescapeUnicode(t));
								final String newVer = obj.optString("code");
								String size = obj.optString("size");
								String info = obj.optString("info");
								final String downUrl = obj.optString("url");
								// Versions are compared as integers with the dots removed
								int curCode = Integer.parseInt("2.3.1".replace(".", ""));
								Log.i("WelreRioLog---->", "curVersionCode:"+curCode);
								// For example, "2.4.0" becomes 240, which beats 231 and opens the
								// dialog; a missing or non-numeric code throws
								// NumberFormatException, handled below.
								int newCode = Integer.parseInt(newVer.replace(".", ""));
								Log.i("WelreRioLog---->", "ofcVersionCode:"+newCode);
								if (newCode > curCode) {
									// Each ";"-separated entry in info becomes its own paragraph,
									// so "a;b" appends "\n\na\n\nb" after the size line.
									String[] infos = info.split(";");
									StringBuffer sb = new StringBuffer();
									sb.append("大小"+size+"M、更新内容:");
									for (int i=0;i<infos.length;i++) {
										sb.append("\n\n");
										sb.append(infos[i]);
									}
									// The dialog cannot be cancelled, so the user must press a
									// button, and each button clears the checking flag.
									new AlertDialog.Builder(context)
											.setTitle("有新版可以更新v"+newVer)
											.setMessage(sb.toString())
											.setPositiveButton("下载新版",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															MoreActivity.isCheckingVersion = false;
															// Hands the download URL to whatever app handles
															// ACTION_VIEW for it.
															context.startActivity(new Intent(
																			Intent.ACTION_VIEW, Uri.parse(downUrl)));
														}
													})
											.setNegativeButton("以后再说",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															MoreActivity.isCheckingVersion = false;
														}
													})
											.setCancelable(false).show();
								} else {
									if(!isAuto){
										MoreActivity.isCheckingVersion = false;
										MainToast.show(context, "当前为最新版", Toast.LENGTH_SHORT);
									}
								}
							}
						} catch (JSONException | NumberFormatException e) {
							// Bad JSON or a bad version number gets the same message as a network
							// failure; an automatic check fails silently.
							if(!isAuto){
								MoreActivity.isCheckingVersion = false;
								MainToast.show(context, "网络不给力呀", Toast.LENGTH_SHORT);
							}
						}
					}

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						Log.i("WelreRioLog---->","version_check_fail...");
						// A failed request tells a manual check that it failed.
						if(!isAuto){
							MoreActivity.isCheckingVersion = false;
							MainToast.show(context, "网络不给力呀", Toast.LENGTH_SHORT);
						}
					}
				});
	}
}
