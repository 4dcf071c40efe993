// Stand-in for the iFlytek speech SDK (com.iflytek), a speech service not rebuilt here: there is no recogniser on this
// machine, so show() reports at once, through onEnd and with no results, that none is there.
package com.iflytek.ui;

import android.content.Context;

import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

public class RecognizerDialog {

	private RecognizerDialogListener listener;

	public RecognizerDialog(Context context, String params) {
	}

	public void setListener(RecognizerDialogListener listener) {
		this.listener = listener;
	}

	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void setEngine(String engine, String params, String grammar) {
	}

	public void show() {
		if (listener != null) {
			listener.onEnd(new SpeechError("no speech recogniser on this machine"));
		}
	}
}
