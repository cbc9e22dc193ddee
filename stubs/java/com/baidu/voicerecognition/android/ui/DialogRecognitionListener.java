/*
 * Stand-in for the voice recognition SDK's dialog listener: told the recognised texts
 * (Bundle key "results_recognition", a list of strings, best first). The app feeds it from the
 * platform's speech recogniser.
 */
package com.baidu.voicerecognition.android.ui;

import android.os.Bundle;

public interface DialogRecognitionListener {
	void onResults(Bundle results);
}
