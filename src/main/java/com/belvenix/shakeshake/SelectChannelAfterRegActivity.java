package com.belvenix.shakeshake;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 注册后选择频道：选中的频道保存为用户的频道，然后进入注册成功页面
 */
public class SelectChannelAfterRegActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

	String[] channelNames;
	String[] channelFlags;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_channel);
		((TextView) findViewById(R.id.textviewtitle)).setText(R.string.title_activity_select_channel);
		channelNames = getResources().getStringArray(R.array.channel_names);
		channelFlags = getResources().getStringArray(R.array.channel_flags);
		ListView list = (ListView) findViewById(R.id.listView);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, channelNames));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserSession.saveChannelFlag(this, channelFlags[position]);
		UserSession.saveChannelName(this, channelNames[position]);
		ToastUtil.channelSelected = true;
		Intent intent = new Intent(getIntent());
		intent.setClass(this, CheckSucceedActivity.class);
		startActivity(intent);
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
