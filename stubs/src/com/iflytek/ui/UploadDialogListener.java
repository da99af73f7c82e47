/*
 * Stand-in for the speech SDK (a plain replacement, no recognition engine): keyword upload callbacks.
 */
package com.iflytek.ui;

import com.iflytek.speech.SpeechError;

public interface UploadDialogListener {
	void onDataUploaded(String contentID, String extendID);

	void onEnd(SpeechError error);
}
