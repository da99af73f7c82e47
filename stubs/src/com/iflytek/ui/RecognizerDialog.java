/*
 * Stand-in for the speech SDK's recognition dialog (a plain replacement, no microphone): the phrase
 * is typed into a small dialog. One of the keywords uploaded for the grammar id given to setEngine
 * comes back as the result; anything else ends with a SpeechError.
 */
package com.iflytek.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;

import java.util.ArrayList;

public class RecognizerDialog {
	private Context mContext;
	private RecognizerDialogListener mListener;
	private String mGrammarId;

	public RecognizerDialog(Context context, String params) {
		mContext = context;
	}

	public void setListener(RecognizerDialogListener listener) {
		mListener = listener;
	}

	// no audio is recorded here
	public void setSampleRate(SpeechConfig.RATE rate) {
	}

	public void setEngine(String engine, String params, String grammarId) {
		mGrammarId = grammarId;
	}

	public void show() {
		final EditText input = new EditText(mContext);
		new AlertDialog.Builder(mContext)
			.setView(input)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					recognize(input.getText().toString().trim());
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					mListener.onEnd(new SpeechError("cancelled"));
				}
			})
			.show();
	}

	private void recognize(String phrase) {
		if (!UploadDialog.keywords(mContext, mGrammarId).contains(phrase)) {
			mListener.onEnd(new SpeechError("not recognised: " + phrase));
			return;
		}
		RecognizerResult result = new RecognizerResult();
		result.text = phrase;
		result.confidence = 100;
		ArrayList<RecognizerResult> results = new ArrayList<RecognizerResult>();
		results.add(result);
		mListener.onResults(results, true);
		mListener.onEnd(null);
	}
}
