/*
 * Loads the host list from the server once and lays it out as rows of four image-and-name cells;
 * tapping a cell opens CompereTieListActivity for that host. onCreate sets up the title bar and
 * starts LoadDataTask. The task shows a loading dialog, posts the request off the main thread,
 * then appends the hosts to comperes and inflates one row view for each group of four. Each
 * image's tag holds its index in comperes, and the shared item listener uses that index to find
 * the host again.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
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
import com.belvenix.response.CompereData;
import com.belvenix.response.GoldenProgramResponse;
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
 * 主持人：各位主持人，每行4个，点击进入该主持人的帖子列表
 */
public class CompereActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * Cells per row. IMAGE_IDS and TEXT_IDS must each hold this many ids, in cell order.
	 */
	private static final int SEG_NUM = 4;
	private static final int[] IMAGE_IDS = { R.id.imageViewDemand1, R.id.imageViewDemand2, R.id.imageViewDemand3, R.id.imageViewDemand4 };
	private static final int[] TEXT_IDS = { R.id.textViewDemand1, R.id.textViewDemand2, R.id.textViewDemand3, R.id.textViewDemand4 };

	Button leftButton;
	TextView titleView;
	LinearLayout compereLayout;
	List<CompereData> comperes;
	GoldenProgramResponse response;
	private ImageLoader imageLoader;

	View.OnClickListener itemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the index set when the row was built, so comperes must not be reordered
			// or cleared after layout.
			CompereData compere = comperes.get((Integer) v.getTag());
			Intent intent = new Intent(CompereActivity.this, CompereTieListActivity.class);
			// The host's link_content is passed on as the board id "fid".
			intent.putExtra("fid", compere.link_content);
			intent.putExtra("title", compere.title);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunity_v1);
		comperes = new ArrayList<CompereData>();
		imageLoader = new ImageLoader();
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_compere);
		compereLayout = (LinearLayout) findViewById(R.id.ll_moredemand);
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

	/** 加载主持人列表 */
	class LoadDataTask extends AsyncTask<Void, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = LoadingDialogs.create(CompereActivity.this);
			progressDialog.show();
			// A fresh response on each run, so doInBackground fills an empty object.
			response = new GoldenProgramResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			String url = "http://api.example/plugin.php?id=cutv_shake:api_get_compere";
			String query = "&source=yaoyiyao&cflag=" + UserSession.getCflag(CompereActivity.this);
			WapiUtil.jsonToObject(response, WapiUtil.postQuery(url, query));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Only status "ok" with data builds rows. "no" shows the server's message, and any
			// other status leaves the page empty.
			if (response != null && "ok".equals(response.status) && response.data != null) {
				comperes.addAll(Arrays.asList(response.data));
				LayoutInflater inflater = LayoutInflater.from(CompereActivity.this);
				// A row is made while row * 4 is below the count. With 9 hosts, rows 0, 1 and 2
				// are made, and the last row holds index 8 plus three hidden cells.
				for (int row = 0; row * SEG_NUM < comperes.size(); row++) {
					View rowView = inflater.inflate(R.layout.microcommunitygridviewitem, null);
					for (int k = 0; k < SEG_NUM; k++) {
						int index = row * SEG_NUM + k;
						ImageView image = (ImageView) rowView.findViewById(IMAGE_IDS[k]);
						TextView text = (TextView) rowView.findViewById(TEXT_IDS[k]);
						if (index < comperes.size()) {
							image.setTag(index);
							image.setOnClickListener(itemClickListener);
							imageLoader.displayImage(comperes.get(index).img, image);
							text.setText(comperes.get(index).title);
						} else {
							// INVISIBLE rather than GONE keeps the space of empty cells, so the
							// filled ones stay aligned with the full rows above.
							image.setVisibility(View.INVISIBLE);
							text.setVisibility(View.INVISIBLE);
						}
					}
					compereLayout.addView(rowView);
				}
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(CompereActivity.this, response.message);
			}
		}
	}
}
