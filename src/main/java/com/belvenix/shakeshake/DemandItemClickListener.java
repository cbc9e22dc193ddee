package com.belvenix.shakeshake;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.belvenix.util.ToastUtil;
import com.belvenix.util.WapiUtil;

/**
 * Plays the tapped programme: reads its master playlist and plays the high bitrate stream, or the
 * low one when there is no high one, or the playlist itself when it names neither.
 */
class DemandItemClickListener implements AdapterView.OnItemClickListener {
	final DemandListActivity activity;

	DemandItemClickListener(DemandListActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		new PlayTask().execute(activity.demandList.get(position).video_info.url);
	}

	class PlayTask extends AsyncTask<String, Object, String> {

		@Override
		protected String doInBackground(String... params) {
			String master = params[0];
			String playlist = WapiUtil.httpGet(master);
			String stream = streamAfter(playlist, activity.highBitrateTag);
			if (stream == null) {
				stream = streamAfter(playlist, activity.lowBitrateTag);
			}
			if (stream == null) {
				return master;
			}
			return stream.startsWith("http") ? stream : master.substring(0, master.lastIndexOf('/') + 1) + stream;
		}

		@Override
		protected void onPostExecute(String url) {
			ToastUtil.playVideo(activity, url);
		}
	}

	/** The line that follows the tag in the playlist, or null. */
	static String streamAfter(String playlist, String tag) {
		String[] lines = playlist.split("\n");
		for (int i = 0; i < lines.length - 1; i++) {
			if (lines[i].trim().equals(tag)) {
				return lines[i + 1].trim();
			}
		}
		return null;
	}
}
