// Stand-in for the QQ SDK (com.tencent), a sign-in and share service not rebuilt here: there is no QQ
// account on this machine. The answer to a login or share.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
