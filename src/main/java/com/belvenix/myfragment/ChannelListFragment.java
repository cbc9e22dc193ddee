/*
 * Shows the channel groups in an expandable list. LoadDataTask fetches the channel info once and
 * keeps it in WapiUtil.channelInfo. showChannels copies the group and channel names from it into
 * two parallel lists, and ChannelAdapter reads only those lists. Child clicks and group expand and
 * collapse events go to listener classes that are given this fragment.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belvenix.response.ChannelInfoResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The frame's side panel: the stations' channels by group; picking one makes it the app's channel.
 */
public class ChannelListFragment extends Fragment {
	Activity activity;
	ExpandableListView channelList;
	/**
	 * groupNames and channelNames line up by index: channelNames.get(i) holds the channel names of
	 * group i.
	 */
	List<String> groupNames = new ArrayList<String>();
	List<List<String>> channelNames = new ArrayList<List<String>>();
	/**
	 * One int per group; showChannels rebuilds it as all zeros.
	 */
	int[] groupStates = new int[0];
	ChannelAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.fragment_channel_list, container, false);
		channelList = (ExpandableListView) view.findViewById(R.id.expandableListView1);
		adapter = new ChannelAdapter();
		channelList.setAdapter(adapter);
		channelList.setOnChildClickListener(new ChildClickListener(this));
		channelList.setOnGroupExpandListener(new GroupExpandListener(this));
		channelList.setOnGroupCollapseListener(new GroupCollapseListener(this));
		// The channel info lives in a shared static field, so a newly created fragment reuses it
		// without a new request.
		if (WapiUtil.channelInfo == null) {
			new LoadDataTask().execute();
		} else {
			showChannels();
		}
		return view;
	}

	/**
	 * Rebuilds both name lists from the shared response. Both are cleared first so a second call
	 * doesn't append duplicates.
	 */
	void showChannels() {
		groupNames.clear();
		channelNames.clear();
		for (ChannelInfoResponse.ChannelGroup group : WapiUtil.channelInfo.data) {
			groupNames.add(group.name);
			List<String> names = new ArrayList<String>();
			for (ChannelInfoResponse.Channel channel : group.child) {
				names.add(channel.name);
			}
			channelNames.add(names);
		}
		// Per-group values are reset because group positions may differ after a reload.
		groupStates = new int[groupNames.size()];
		adapter.notifyDataSetChanged();
	}

	class LoadDataTask extends AsyncTask<Object, Object, Void> {
		ChannelInfoResponse response;

		@Override
		protected void onPreExecute() {
			// Created on the UI thread before the background step fills it.
			response = new ChannelInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url = "http://api.shake.example/plugin.php?id=cutv_shake:api_get_channel";
			// Form-encoded body: a fixed source, the user's cflag and the current time in
			// milliseconds.
			String body = "source=yaoyiyao&cflag=" + UserSession.getCflag(activity) + "&time_str=" + Long.toString(System.currentTimeMillis());
			WapiUtil.jsonToObject(response, WapiUtil.postQuery(url, body));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only a response with status "ok" and data is cached and shown. Otherwise the shared
			// info stays as it was, the user sees a toast, and a fragment created later asks the
			// server again if nothing is cached.
			if ("ok".equals(response.status) && response.data != null) {
				WapiUtil.channelInfo = response;
				showChannels();
			} else {
				ToastUtil.showToast(activity, R.string.no_channelinfo);
			}
		}
	}

	class ChannelAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return groupNames.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Indexes into the parallel lists, so groupNames and channelNames must always change
			// together.
			return channelNames.get(groupPosition).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupNames.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return channelNames.get(groupPosition).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Reuses a row when one is offered; otherwise inflates the group layout, whose root
			// must be a TextView.
			TextView view = convertView == null ? (TextView) LayoutInflater.from(activity).inflate(R.layout.channel_group_item, parent, false) : (TextView) convertView;
			view.setText(groupNames.get(groupPosition));
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			TextView view = convertView == null ? (TextView) LayoutInflater.from(activity).inflate(R.layout.channel_child_item, parent, false) : (TextView) convertView;
			view.setText(channelNames.get(groupPosition).get(childPosition));
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}
}
