package com.belvenix.myfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.baidu.mobstat.StatService;
import com.belvenix.callback.LogoutListener;
import com.belvenix.response.TVResponse_V1;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

/**
 * The main frame after the splash: a content area over a row of tabs (home, TV, services, shop,
 * mine). Each tab shows its fragment in the content area.
 */
public class FrameActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener, HomePageFragment.HomeNavigationListener, LogoutListener {

	TVResponse_V1 news;
	RadioGroup tabs;
	int shownTab = -1;
	DrawerLayout drawer;

	/** A channel picked in the side panel reloads the tab on show for the new channel. */
	BroadcastReceiver channelReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			UserSession.saveLong(context, "lastRequest2", -1);
			WapiUtil.serviceResponse = null;
			Fragment fragment = tabFragment(shownTab);
			if (fragment != null) {
				switchFragment(fragment);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_frame);
		news = (TVResponse_V1) getIntent().getSerializableExtra("news");
		if (news == null) {
			news = new TVResponse_V1();
		}
		if (news.news == null) {
			news.news = new TVResponse_V1.Column[0];
		}
		drawer = (DrawerLayout) findViewById(R.id.frame);
		getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, new ChannelListFragment()).commitAllowingStateLoss();
		registerReceiver(channelReceiver, new IntentFilter("reloadChannel"));
		tabs = (RadioGroup) findViewById(R.id.rg_tabs);
		tabs.setOnCheckedChangeListener(this);
		tabs.check(R.id.rb_home);
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup reports one check up to three times; the tab's fragment is made once.
		if (checkedId == shownTab) {
			return;
		}
		if (checkedId == R.id.rb_mine && UserSession.getUid(this) < 0) {
			startActivity(new Intent(this, LoginActivity.class));
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			group.check(shownTab);
			return;
		}
		shownTab = checkedId;
		for (int i = 0; i < group.getChildCount(); i++) {
			RadioButton tab = (RadioButton) group.getChildAt(i);
			tab.setTextColor(getResources().getColor(tab.getId() == checkedId ? R.color.textColor_selected : R.color.textColor_unselected));
		}
		Fragment fragment = tabFragment(checkedId);
		if (fragment != null) {
			switchFragment(fragment);
		}
	}

	/** The fragment a tab shows. */
	Fragment tabFragment(int tabId) {
		switch (tabId) {
		case R.id.rb_home:
			return new HomePageFragment();
		case R.id.rb_tv:
			return new NewsFragment(news);
		case R.id.rb_service:
			return new ServiceFragment();
		case R.id.rb_shop:
			return new ShopFragment();
		case R.id.rb_mine:
			return new UserCenterFragment(this);
		}
		return null;
	}

	/** True while the content shows, the channel panel closed. */
	public boolean isMiddle() {
		return !drawer.isDrawerOpen(GravityCompat.START);
	}

	public void backMiddleContent() {
		drawer.closeDrawer(GravityCompat.START, false);
	}

	public void backHomePage() {
		tabs.check(R.id.rb_home);
	}

	public void startTVFragment() {
		tabs.check(R.id.rb_tv);
	}

	/** After a logout the user centre returns to the home tab itself; the frame keeps nothing of the user. */
	public void onLogout() {
	}

	/** The title bar's left button opens the channel panel. */
	public void onClickLeftBtn() {
		drawer.openDrawer(GravityCompat.START, false);
	}

	/** The title bar's right button shows the settings in the content area. */
	public void onClickRightBtn() {
		tabs.clearCheck();
		switchFragment(new SetupFragment());
	}

	public void switchFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, fragment).commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(channelReceiver);
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
