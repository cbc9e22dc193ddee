package com.belvenix.shakeshake;

import android.view.View;
import android.widget.FrameLayout;

import com.belvenix.util.ToastUtil;

class AgainstSwindleV1PicDeleteListener implements View.OnClickListener {
	final AgainstSwindleActivity_V1 activity;

	AgainstSwindleV1PicDeleteListener(AgainstSwindleActivity_V1 activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		FrameLayout item = (FrameLayout) v.getTag();
		activity.picContainer.removeView(item);
		// The row tag is a bare name: draftDir+name.jpg and its thumbnail draftDir+s_name.jpg.
		String name = (String) item.getTag();
		ToastUtil.deleteFile(activity.draftDir + name + ".jpg");
		ToastUtil.deleteFile(activity.draftDir + "s_" + name + ".jpg");
		// The last child is the add button.
		if (activity.picContainer.getChildCount() - 1 > 0) {
			activity.picScroll.setVisibility(View.VISIBLE);
		} else {
			activity.picScroll.setVisibility(View.GONE);
		}
	}
}
