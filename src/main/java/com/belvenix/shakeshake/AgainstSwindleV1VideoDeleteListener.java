package com.belvenix.shakeshake;

import android.view.View;
import android.widget.FrameLayout;

import com.belvenix.util.ToastUtil;

class AgainstSwindleV1VideoDeleteListener implements View.OnClickListener {
	final AgainstSwindleActivity_V1 activity;

	AgainstSwindleV1VideoDeleteListener(AgainstSwindleActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FrameLayout item = (FrameLayout) v.getTag();
		activity.videoContainer.removeView(item);
		// The row tag is a bare name: draftDir+name.txt holds the video's path, draftDir+v_name.jpg
		// is its picture.
		String name = (String) item.getTag();
		ToastUtil.deleteFile(activity.draftDir + name + ".txt");
		ToastUtil.deleteFile(activity.draftDir + "v_" + name + ".jpg");
		// The last child is the add button.
		if (activity.videoContainer.getChildCount() - 1 > 0) {
			activity.videoScroll.setVisibility(View.VISIBLE);
		} else {
			activity.videoScroll.setVisibility(View.GONE);
		}
	}
}
