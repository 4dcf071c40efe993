// Stand-in for the iFlytek speech SDK (com.iflytek), a speech service not rebuilt here: why recognition ended.
package com.iflytek.speech;

public class SpeechError {

	private final String description;

	public SpeechError(String description) {
		this.description = description;
	}

	public String getErrorDesc() {
		return description;
	}
}
