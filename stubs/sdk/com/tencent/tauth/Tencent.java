// Stand-in for the QQ SDK (com.tencent), a sign-in and share service not rebuilt here: there is no QQ
// account on this machine, so a login or a share answers onCancel, the session is never valid, and
// an open-API request fails with onUnknowException.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return false;
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		listener.onCancel();
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		listener.onCancel();
	}

	public void logout(Context context) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void setOpenId(String openId) {
	}

	public void setAccessToken(String token, String expiresIn) {
	}

	public void requestAsync(String graphPath, Bundle params, String httpMethod, IRequestListener listener,
			Object state) {
		listener.onUnknowException(new IllegalStateException("no QQ session on this machine"), state);
	}
}
