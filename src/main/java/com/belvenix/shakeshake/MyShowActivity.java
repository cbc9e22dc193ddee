/*
 * Loads the list of shows once and lays them out as rows of four image-and-name cells inside
 * ll_moredemand. onCreate starts LoadDataTask, whose onPostExecute appends the server data to
 * shows and inflates one row view for each group of four. Clicks on any image go to one shared
 * MyShowItemClickListener, and each image's tag carries its row and index as "row#index".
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
import com.belvenix.response.MyShowData;
import com.belvenix.response.MyShowResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 麦秀：各个秀场，每行4个，点击进入该秀场的作品列表
 */
public class MyShowActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Cells per row; it must equal the length of IMAGE_IDS and TEXT_IDS, since k indexes both
	 * arrays.
	 */
	private static final int SEG_NUM = 4;
	private static final int[] IMAGE_IDS = { R.id.imageViewDemand1, R.id.imageViewDemand2, R.id.imageViewDemand3, R.id.imageViewDemand4 };
	private static final int[] TEXT_IDS = { R.id.textViewDemand1, R.id.textViewDemand2, R.id.textViewDemand3, R.id.textViewDemand4 };

	Button leftButton;
	TextView titleView;
	LinearLayout showLayout;
	List<MyShowData> shows;
	MyShowResponse response;
	private ImageLoader imageLoader;
	/**
	 * One listener instance shared by every cell.
	 */
	View.OnClickListener itemClickListener = new MyShowItemClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunity_v1);
		shows = new ArrayList<MyShowData>();
		imageLoader = new ImageLoader();
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_myshow);
		showLayout = (LinearLayout) findViewById(R.id.ll_moredemand);
		new LoadDataTask().execute();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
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

	/** 加载秀场列表 */
	class LoadDataTask extends AsyncTask<Void, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = LoadingDialogs.create(MyShowActivity.this);
			progressDialog.show();
			response = new MyShowResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = "http://city.example/plugin.php?id=cutv_shake:api_get_myshows";
			String query = "&source=yaoyiyao&action=showlist&cflag=" + UserSession.getCflag(MyShowActivity.this);
			WapiUtil.jsonToObject(response, WapiUtil.postQuery(url, query));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (response != null && "ok".equals(response.status) && response.data != null) {
				// Rows are built from the whole shows list, and this task runs only from onCreate,
				// so the list holds one load's data.
				shows.addAll(Arrays.asList(response.data));
				LayoutInflater inflater = LayoutInflater.from(MyShowActivity.this);
				// Makes ceil(size/4) rows: with 10 shows, rows 0, 1 and 2 are made, and row 2
				// fills the cells for indexes 8 and 9 and hides the other two.
				for (int row = 0; row * SEG_NUM < shows.size(); row++) {
					View rowView = inflater.inflate(R.layout.microcommunitygridviewitem, null);
					for (int k = 0; k < SEG_NUM; k++) {
						int index = row * SEG_NUM + k;
						ImageView image = (ImageView) rowView.findViewById(IMAGE_IDS[k]);
						TextView text = (TextView) rowView.findViewById(TEXT_IDS[k]);
						if (index < shows.size()) {
							// The tag is "row#index", e.g. the sixth show gets "1#5".
							image.setTag(row + "#" + index);
							image.setOnClickListener(itemClickListener);
							imageLoader.displayImage(shows.get(index).image, image);
							text.setText(shows.get(index).name);
						} else {
							// INVISIBLE rather than GONE keeps the empty cells' space, so the
							// filled cells in a short last row stay in their columns.
							image.setVisibility(View.INVISIBLE);
							text.setVisibility(View.INVISIBLE);
						}
					}
					showLayout.addView(rowView);
				}
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(MyShowActivity.this, response.message);
			}
		}
	}
}
