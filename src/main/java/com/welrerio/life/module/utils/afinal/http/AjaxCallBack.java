package com.welrerio.life.module.utils.afinal.http;

/** the callbacks of one request, all run on the main thread */
public abstract class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}
}
