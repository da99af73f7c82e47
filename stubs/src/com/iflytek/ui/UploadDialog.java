/*
 * Stand-in for the speech SDK's keyword upload (a plain replacement, no server): show() keeps the
 * comma-separated keyword list on the phone under a grammar id made from its content and hands
 * that id to the listener. RecognizerDialog reads the list back by that id.
 */
package com.iflytek.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.iflytek.speech.SpeechError;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class UploadDialog {
	private static final String PREFS = "speech_grammars";
	private Context mContext;
	private byte[] mContent;
	private String mName;
	private UploadDialogListener mListener;

	public UploadDialog(Context context, String params) {
		mContext = context;
	}

	public void setContent(byte[] content, String params, String name) {
		mContent = content;
		mName = name;
	}

	public void setListener(UploadDialogListener listener) {
		mListener = listener;
	}

	public void show() {
		if (mListener == null)
			return;
		if (mContent == null) {
			mListener.onEnd(new SpeechError("no content"));
			return;
		}
		String keys = new String(mContent, StandardCharsets.UTF_8);
		String grammarId = Integer.toHexString(keys.hashCode());
		prefs(mContext).edit().putString(grammarId, keys).commit();
		mListener.onDataUploaded(mName, grammarId);
		mListener.onEnd(null);
	}

	// the keywords uploaded under grammarId (empty when unknown)
	static List<String> keywords(Context context, String grammarId) {
		List<String> list = new ArrayList<String>();
		String keys = grammarId == null ? null : prefs(context).getString(grammarId, null);
		if (keys != null) {
			for (String key : keys.split(",")) {
				if (key.trim().length() > 0)
					list.add(key.trim());
			}
		}
		return list;
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
