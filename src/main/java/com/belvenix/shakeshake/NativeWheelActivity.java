package com.belvenix.shakeshake;

import android.os.Bundle;

import com.belvenix.shakeshakehz.R;

/** The prize wheel: the scratch card's play, drawn by the server as a wheel turn. */
public class NativeWheelActivity extends ScratchActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		lotteryType = "wheel";
		super.onCreate(savedInstanceState);
		titleView.setText(R.string.title_activity_wheel);
	}
}
