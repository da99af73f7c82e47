/*
 * Stand-in for the speech SDK (a plain replacement, no recognition engine): audio settings.
 */
package com.iflytek.speech;

public class SpeechConfig {
	public enum RATE {
		rate8k
	}
}
