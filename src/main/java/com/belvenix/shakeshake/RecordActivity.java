/*
 * One button both starts and stops the recording. The first press calls startRecord, which
 * prepares a MediaRecorder that writes AMR narrow-band audio to a new file. The second press calls
 * stopRecord and finishes with RESULT_OK. A non-null recorder field marks a recording in progress.
 * If the screen is destroyed mid-recording, onDestroy stops it and no result is set.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

// 录音界面：录一段AMR语音，把文件路径作为"audioname"交回调用者
public class RecordActivity extends SwipeBackActivity implements View.OnClickListener {
	Button leftButton;
	TextView titleView;
	Button recordButton;
	MediaRecorder recorder;
	String audioPath;

	public void initView() {
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_record);
		recordButton = (Button) findViewById(R.id.buttonRecord);
		recordButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (id == R.id.buttonRecord) {
			if (recorder == null) {
				startRecord();
			} else {
				stopRecord();
				Intent data = new Intent();
				data.putExtra("audioname", audioPath);
				setResult(RESULT_OK, data);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
		}
	}

	// 报料草稿的语音放在草稿目录，恢复草稿时按.amr找回
	void startRecord() {
		// The "against" type keeps clips under rootPath per channel flag, and any other type keeps
		// them under rootDir per user key.
		String dir = "against".equals(getIntent().getStringExtra("type"))
				? ToastUtil.rootPath + "/against/" + UserSession.getCflag(this) + "/"
				: ToastUtil.rootDir + "/ugc/" + UserSession.getUserKey(this) + "/";
		ToastUtil.makeDir(dir);
		// The file is named after the start time in milliseconds, so each recording gets a new
		// file.
		audioPath = dir + System.currentTimeMillis() + ".amr";
		recorder = new MediaRecorder();
		try {
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(audioPath);
			recorder.prepare();
			recorder.start();
			recordButton.setText(R.string.stoprecord);
		} catch (Exception e) {
			// On any failure the recorder is released and cleared, so the next press starts over
			// in startRecord.
			e.printStackTrace();
			recorder.release();
			recorder = null;
			ToastUtil.showToast(this, R.string.recordfailed);
		}
	}

	void stopRecord() {
		try {
			// stop can throw, for example when called before any audio was captured; the recorder
			// is still released and cleared afterwards, so the field returns to idle.
			recorder.stop();
		} catch (Exception e) {
			e.printStackTrace();
		}
		recorder.release();
		recorder = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a recording in progress has a recorder to stop and release.
		if (recorder != null) {
			stopRecord();
		}
		ToastUtil.cancelToast();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
