// Stand-in for the iFlytek speech SDK (com.iflytek), a speech service not rebuilt here: one recognised text.
package com.iflytek.speech;

public class RecognizerResult {

	public String text;
}
