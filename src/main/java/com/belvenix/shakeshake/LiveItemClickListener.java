/*
 * Channel list click handler: only position 0 reacts, playing a fixed HLS stream address through
 * ToastUtil.playVideo, and every other row is ignored.
 */
package com.belvenix.shakeshake;

import android.view.View;
import android.widget.AdapterView;

import com.belvenix.util.ToastUtil;

/***
 *直播频道列表点击事件
 *
 */
class LiveItemClickListener implements AdapterView.OnItemClickListener {
	final LiveActivity owner;

	LiveItemClickListener(LiveActivity owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (position==0) {
			ToastUtil.playVideo(
					owner,
					"http://stream.example/live/channel/hls/stream_sd.m3u8");
		}
	}

}
