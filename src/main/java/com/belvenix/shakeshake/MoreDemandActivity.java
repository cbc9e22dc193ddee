/*
 * Shows every on-demand TV column, grouped, in one scrolling layout built by hand rather than
 * through an adapter. LoadDataTask posts op=tvcolumns with the session cflag and time and shows a
 * loading dialog meanwhile. On an ok reply it adds, for each group, a coloured title label
 * followed by one inflated cell per programme. Each cell's tag records its group and programme
 * position for the one shared click listener.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.MoreDemandResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/** All on-demand TV columns in their groups; a column opens its programme list. */
public class MoreDemandActivity extends SwipeBackActivity implements View.OnClickListener {
	Button backButton;
	TextView titleView;
	LinearLayout demandLayout;

	MoreDemandResponse response;
	List<MoreDemandResponse.DemandGroup> groups;
	/**
	 * One listener instance serves every programme cell; the cells are told apart only by their
	 * tags.
	 */
	View.OnClickListener itemClickListener = new MoreDemandItemClickListener(this);
	private ImageLoader imageLoader;

	public void initView() {
		imageLoader = new ImageLoader();
		groups = new ArrayList<MoreDemandResponse.DemandGroup>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_moredemand);
		demandLayout = (LinearLayout) findViewById(R.id.ll_moredemand);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_moredemand);
		initView();
		new LoadDataTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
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

	class LoadDataTask extends AsyncTask<Object, Void, Void> {
		Dialog loadingDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new MoreDemandResponse();
			loadingDialog = LoadingDialogs.create(MoreDemandActivity.this);
			loadingDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String query = "&source=yaoyiyao&op=tvcolumns&cflag="
					+ UserSession.getCflag(MoreDemandActivity.this)
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			WapiUtil.jsonToObject(response, WapiUtil.postQuery("http://stapp.shakeapp.example/plugin.php?id=cutv_shake:api_get_tv", query));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed before the status check, so it also closes on failure.
			loadingDialog.dismiss();
			if ("ok".equals(response.status) && response.data != null) {
				// groups keeps the parsed groups in server order, and the loops index it with the
				// same i and j that go into the tags.
				groups.addAll(Arrays.asList(response.data));
				LayoutInflater inflater = LayoutInflater.from(MoreDemandActivity.this);
				for (int i = 0; i < groups.size(); i++) {
					// Each group starts with a plain TextView label made in code and added before
					// its cells, so the layout reads label, then programmes.
					TextView label = new TextView(MoreDemandActivity.this);
					label.setText(groups.get(i).title);
					label.setTextColor(getResources().getColor(R.color.theme_color));
					demandLayout.addView(label);
					for (int j = 0; j < groups.get(i).program.length; j++) {
						View cell = inflater.inflate(R.layout.tvnews_list_item, null);
						imageLoader.displayImage(groups.get(i).program[j].image, (ImageView) cell.findViewById(R.id.imageViewPic));
						((TextView) cell.findViewById(R.id.textViewTitle)).setText(groups.get(i).program[j].title);
						// The tag is the group index and programme index joined by #, e.g. "1#2"
						// for the third programme of the second group.
						cell.setTag(i + "#" + j);
						cell.setOnClickListener(itemClickListener);
						demandLayout.addView(cell);
					}
				}
			} else if ("no".equals(response.status)) {
				// A "no" status shows the server message and builds nothing; other statuses leave
				// the layout empty.
				ToastUtil.showToast(MoreDemandActivity.this, response.message);
			}
		}
	}
}
