/*
 * Stand-in for the speech SDK (a plain replacement, no recognition engine): the error a dialog
 * ends with.
 */
package com.iflytek.speech;

public class SpeechError extends Exception {
	public SpeechError(String message) {
		super(message);
	}
}
