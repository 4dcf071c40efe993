// Stand-in for the iFlytek speech SDK (com.iflytek), a speech service not rebuilt here: the recogniser's settings.
package com.iflytek.speech;

public class SpeechConfig {

	public enum RATE {
		rate16k
	}
}
