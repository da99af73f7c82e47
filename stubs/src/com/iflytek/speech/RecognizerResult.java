/*
 * Stand-in for the speech SDK (a plain replacement, no recognition engine): one recognised phrase.
 */
package com.iflytek.speech;

import java.util.ArrayList;
import java.util.HashMap;

public class RecognizerResult {
	public String text;
	public int confidence;
	public ArrayList<HashMap<String, String>> semanteme = new ArrayList<HashMap<String, String>>();
}
