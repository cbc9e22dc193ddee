/*
 * Adds the first speech recognition result to the end of the activity's comment input and moves
 * the cursor after it.
 */
package com.belvenix.shakeshake;

import android.os.Bundle;

import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;

import java.util.ArrayList;

class MyShowDetailVoiceRecognitionListener implements DialogRecognitionListener {

	final MyShowDetailActivity activity;

	MyShowDetailVoiceRecognitionListener(MyShowDetailActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onResults(Bundle results) {
		// A null bundle or a missing results_recognition list leaves rs null, so the input is left
		// as it was.
		ArrayList<String> rs = results != null ? results
        .getStringArrayList("results_recognition") : null;
        // append the best recognition result to the comment input
        if (rs != null && rs.size() > 0) {
        	String current = activity.commentInput.getText().toString();
        	activity.commentInput.setText(current+rs.get(0));
        	// Moving the cursor to the end lets typing continue after the appended words.
        	activity.commentInput.setSelection(activity.commentInput.getText().length());

        }
	}

}
