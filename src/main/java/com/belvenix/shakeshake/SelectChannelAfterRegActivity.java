/*
 * Loads the channel list once in the background, flattens its groups into two parallel lists of
 * names and flags, and shows the names. A tap saves the chosen channel and moves on, carrying over
 * the extras of the intent that opened this screen. No loading dialog is shown, so the list stays
 * empty until the reply arrives.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.response.ChannelInfoResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 注册后选择频道：选中的频道保存为用户的频道，然后进入注册成功页面
 */
public class SelectChannelAfterRegActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

	/**
	 * Parallel to channelFlags: index i in both lists describes the same channel, and the adapter
	 * displays this one.
	 */
	List<String> channelNames = new ArrayList<String>();
	List<String> channelFlags = new ArrayList<String>();
	ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_channel);
		((TextView) findViewById(R.id.textviewtitle)).setText(R.string.title_activity_select_channel);
		ListView list = (ListView) findViewById(R.id.listView);
		// The adapter wraps channelNames, so adding to that list and then calling
		// notifyDataSetChanged is enough to show the new rows.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, channelNames);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		new LoadDataTask().execute();
	}

	/** The server's channels, all groups in one list. */
	class LoadDataTask extends AsyncTask<Object, Object, Void> {
		ChannelInfoResponse response;

		@Override
		protected void onPreExecute() {
			response = new ChannelInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url = "http://api.shake.example/plugin.php?id=cutv_shake:api_get_channel";
			String body = "source=yaoyiyao&cflag=" + UserSession.getCflag(SelectChannelAfterRegActivity.this) + "&time_str=" + Long.toString(System.currentTimeMillis());
			WapiUtil.jsonToObject(response, WapiUtil.postQuery(url, body));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A reply with status "ok" but no data also falls through to the failure toast.
			if ("ok".equals(response.status) && response.data != null) {
				// Groups are flattened in order: groups of 2 and 3 channels give rows 0 to 4, with
				// the second group starting at row 2.
				for (ChannelInfoResponse.ChannelGroup group : response.data) {
					for (ChannelInfoResponse.Channel channel : group.child) {
						channelNames.add(channel.name);
						channelFlags.add(channel.cflag);
					}
				}
				adapter.notifyDataSetChanged();
			} else {
				ToastUtil.showToast(SelectChannelAfterRegActivity.this, R.string.no_channelinfo);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes both lists, because they were filled together.
		UserSession.saveChannelFlag(this, channelFlags.get(position));
		UserSession.saveChannelName(this, channelNames.get(position));
		// Records in a shared ToastUtil flag that a channel was picked.
		ToastUtil.channelSelected = true;
		// Copying the current intent keeps its extras for CheckSucceedActivity.
		Intent intent = new Intent(getIntent());
		intent.setClass(this, CheckSucceedActivity.class);
		startActivity(intent);
		// This screen is closed, so pressing back does not return to it.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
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
