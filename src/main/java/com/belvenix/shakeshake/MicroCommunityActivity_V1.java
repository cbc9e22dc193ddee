/*
 * Shows a community screen whose programs are laid out in rows of four thumbnails, built from a
 * list fetched from the server on a background task. onCreate calls initView first, which sets up
 * the views, the image loader and the list, and then starts CommunityListTask. Its onPostExecute
 * fills demandLayout row by row and tags each image with its community and program position for
 * the shared item click listener. For a user whose uid is not negative, NoticeTask also checks for
 * new replies and switches the right button's background.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.MicroCommunityData_V1;
import com.belvenix.response.MicroCommunityResponse_V1;
import com.belvenix.response.MyReplyResponse;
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
 * 新版微社区类
 * 
 */
public class MicroCommunityActivity_V1 extends SwipeBackActivity implements
		OnClickListener {

	/** 每行节目数 */
	private static final int SEG_NUM = 4;

	/**
	 * 左上角区域的按钮
	 */
	Button leftButton;

	/**
	 * 标题
	 */
	TextView titleView;

	/**
	 * 右上角区域的按钮
	 */
	Button rightButton;

	/** 外层Layout */
	LinearLayout demandLayout;

	/** 布局填充器 */
	LayoutInflater inflater;

	/** 图片加载类 */
	private ImageLoader imageLoader;

	/** 返回的数据列表 */
	List<MicroCommunityData_V1> communities;

	/** 返回的结果代码信息 */
	MicroCommunityResponse_V1 communityResponse;

	/** 标题背景色数组 */
	int backgroundColors[] = { R.drawable.mctitle_bg_green,
			R.drawable.mctitle_bg_blue, R.drawable.mctitle_bg_red,
			R.drawable.mctitle_bg_purple, R.drawable.mctitle_bg_yellow };

	/**
	 * 初始化主界面UI
	 */
	public void initView() {
		// communities and imageLoader must exist before CommunityListTask.onPostExecute runs,
		// which is why onCreate calls this method before starting that task.
		communities = new ArrayList<MicroCommunityData_V1>();
		imageLoader = new ImageLoader();

		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.buttonright);
		rightButton.setBackgroundResource(R.drawable.myugc_btn);
		rightButton.setText(R.string.title_activity_mycontent);
		rightButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_microcommunity);

		demandLayout = (LinearLayout) this.findViewById(R.id.ll_moredemand);
		inflater = LayoutInflater.from(this);

		// Only a non-negative uid counts as a user here: the right button and the reply check
		// appear only then, and otherwise the button is removed from the layout.
		if (UserSession.getUid(this) >= 0) {
			rightButton.setVisibility(View.VISIBLE);
			new NoticeTask().execute();
		} else {
			rightButton.setVisibility(View.GONE);
		}

	}

	/**
	 * 单击事件
	 */
	@Override
	public void onClick(View v) {
		// Left closes the screen with a slide toward the right, while right opens
		// MyContentActivity with the opposite slide.
		switch (v.getId()) {
		case R.id.buttonleft:
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.buttonright:
			startActivity(new Intent(this, MyContentActivity.class));
			this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * 查询红点
	 * 
	 */
	private class NoticeTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Created empty on the UI thread in onPreExecute, filled in doInBackground, and read back
		 * in onPostExecute.
		 */
		MyReplyResponse noticeResponse;

		@Override
		protected Void doInBackground(Object... params) {
			// The query holds the stored cflag and uid plus the current time in milliseconds as
			// time_str.
			final String query = "&source=yaoyiyao&cflag="
					+ UserSession.getCflag(MicroCommunityActivity_V1.this)
					+ "&uid="
					+ Integer.toString(UserSession
							.getUid(MicroCommunityActivity_V1.this))
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String url = "http://yao.belvenix.com/plugin.php?id=cutv_shake:api_get_wb_notice_v2";
			String result = WapiUtil.postQuery(url, query);

			Log.i("MicroCommunityActivity_V1", result + "=================");

			// Parses the reply into the object made in onPreExecute; without that step this call
			// would receive null.
			WapiUtil.jsonToObject(noticeResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only the status "ok" changes the button: a newcomment of "0" keeps the normal
			// background, while any other value, or missing data, shows the highlighted one.
			if (noticeResponse != null && "ok".equals(noticeResponse.status)) {
				if (noticeResponse.data != null
						&& "0".equals(noticeResponse.data.newcomment)) {
					// 0表示没有新回复
					rightButton.setBackgroundResource(R.drawable.myugc_btn);
				} else {
					// 有新回复
					rightButton
							.setBackgroundResource(R.drawable.myugc_p_btn);
				}
			} else if (noticeResponse != null
					&& "no".equals(noticeResponse.status)) {
				// The status "no" shows the server's message; any other status leaves the screen
				// unchanged.
				ToastUtil.showToast(MicroCommunityActivity_V1.this,
						noticeResponse.message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs before doInBackground, so the response object always exists when parsing
			// begins.
			noticeResponse = new MyReplyResponse();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunity_v1);

		initView();
		// Runs after initView, because onPostExecute relies on demandLayout, inflater, imageLoader
		// and communities being set.
		new CommunityListTask().execute();
	}

	/**
	 * 请求微社区列表的异步任务 内部类
	 */
	private class CommunityListTask extends AsyncTask<Object, Void, Void> {

		/**
		 * Set in onPreExecute and dismissed in onPostExecute before the status is checked, so it
		 * closes whatever the reply was.
		 */
		Dialog loadingDialog = null;

		@Override
		protected Void doInBackground(Object... params) {
			final String query = "&source=yaoyiyao&op=listforum&cflag="
					+ UserSession.getCflag(MicroCommunityActivity_V1.this)
					+ "&time_str=" + Long.toString(System.currentTimeMillis());
			String url = "http://yao.belvenix.com/plugin.php?id=cutv_shake:api_get_weishequ";
			String result = WapiUtil.postQuery(url, query);
			// The field is replaced on the worker thread and then read by onPostExecute on the UI
			// thread.
			communityResponse = new MicroCommunityResponse_V1();
			WapiUtil.jsonToObject(communityResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (null != loadingDialog) {
				loadingDialog.dismiss();
			}
			if (communityResponse != null
					&& "ok".equals(communityResponse.status)) {
				// 添加到列表中
				communities.addAll(Arrays.asList(communityResponse.data));

				// 开始添加节目
				int comSize = communities.size();
				// For each community, rowNum is the last row index and leftNum the count in the
				// last row. For example, 6 programs give rowNum (6-1)/4 = 1 and leftNum 2, so row
				// 0 shows four and row 1 shows two; 4 programs give rowNum 0 and leftNum 0, a
				// single full row.
				for (int i = 0; i < comSize; i++) {

					// 节目数量
					int programCount = communities.get(i).program.length;
					// 计算获取列表行数（从0开始）
					int rowNum = (programCount - 1) / SEG_NUM;
					// 计算最后一行的节目数
					int leftNum = programCount % SEG_NUM;

					// With no programs, no label or row is added for that community.
					if (programCount == 0) {
						continue;
					}

					// 每个间距
					int distance = ToastUtil.dipToPx(
							MicroCommunityActivity_V1.this, 10);

					// 社区标题
					LinearLayout.LayoutParams labelParams = new LinearLayout.LayoutParams(
							18 * distance, LinearLayout.LayoutParams.MATCH_PARENT);
					// With distance equal to 10dp in pixels, the label is 180dp wide, with a 15dp
					// top margin and a 10dp bottom margin.
					labelParams.setMargins(0, distance + distance / 2, 0,
							distance);
					labelParams.gravity = Gravity.CENTER;

					TextView labelView = new TextView(
							MicroCommunityActivity_V1.this);
					labelView.setText(communities.get(i).title);
					labelView.setGravity(Gravity.CENTER);
					labelView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
					labelView.setTextColor(Color.parseColor("#FFFFFF"));
					// The community index picks the colour, e.g. i = 6 uses backgroundColors[1].
					labelView.setBackgroundResource(backgroundColors[i % 5]);
					labelView.setPadding(0, distance / 4, 0, distance / 4);
					// The label is still added to demandLayout, but as GONE it takes no space.
					labelView.setVisibility(View.GONE); // 去掉更多需求标签
					demandLayout.addView(labelView, labelParams);

					for (int j = 0; j <= rowNum; j++) {
						// 加载节目列表
						View linearLayout = inflater.inflate(
								R.layout.microcommunitygridviewitem, null);
						ImageView iv1 = ((ImageView) linearLayout
								.findViewById(R.id.imageViewDemand1));
						TextView tv1 = ((TextView) linearLayout
								.findViewById(R.id.textViewDemand1));
						// The tag joins the community index and the program index with '#', e.g.
						// community 2, row 1, first slot gives "2#4"; the other three slots add 1
						// to 3 to that program index.
						iv1.setTag(i + "#" + (SEG_NUM * j));
						iv1.setOnClickListener(itemClickListener);
						ImageView iv2 = ((ImageView) linearLayout
								.findViewById(R.id.imageViewDemand2));
						TextView tv2 = ((TextView) linearLayout
								.findViewById(R.id.textViewDemand2));
						iv2.setTag(i + "#" + (SEG_NUM * j + 1));
						iv2.setOnClickListener(itemClickListener);
						ImageView iv3 = ((ImageView) linearLayout
								.findViewById(R.id.imageViewDemand3));
						TextView tv3 = ((TextView) linearLayout
								.findViewById(R.id.textViewDemand3));
						iv3.setTag(i + "#" + (SEG_NUM * j + 2));
						iv3.setOnClickListener(itemClickListener);
						ImageView iv4 = ((ImageView) linearLayout
								.findViewById(R.id.imageViewDemand4));
						TextView tv4 = ((TextView) linearLayout
								.findViewById(R.id.textViewDemand4));
						iv4.setTag(i + "#" + (SEG_NUM * j + 3));
						iv4.setOnClickListener(itemClickListener);
						// Only the last row can be partial: leftNum 1 to 3 fills that many slots
						// and hides the rest with INVISIBLE, keeping their space. leftNum 0 means
						// the row is full and all four slots are filled.
						if (j == rowNum) {
							// Only the last row makes imageView1 visible, in each of the four
							// leftNum cases.
							if (leftNum == 3) {
								((ImageView) linearLayout
										.findViewById(R.id.imageView1))
										.setVisibility(View.VISIBLE);
								iv4.setVisibility(View.INVISIBLE);
								tv4.setVisibility(View.INVISIBLE);
								tv1.setText(communities.get(i).program[SEG_NUM
										* j].title);
								tv2.setText(communities.get(i).program[SEG_NUM
										* j + 1].title);
								tv3.setText(communities.get(i).program[SEG_NUM
										* j + 2].title);
								imageLoader.displayImage(
										communities.get(i).program[SEG_NUM * j].image,
										iv1);
								imageLoader
										.displayImage(
												communities.get(i).program[SEG_NUM
														* j + 1].image, iv2);
								imageLoader
										.displayImage(
												communities.get(i).program[SEG_NUM
														* j + 2].image, iv3);
							} else if (leftNum == 2) {
								((ImageView) linearLayout
										.findViewById(R.id.imageView1))
										.setVisibility(View.VISIBLE);
								iv4.setVisibility(View.INVISIBLE);
								tv4.setVisibility(View.INVISIBLE);
								iv3.setVisibility(View.INVISIBLE);
								tv3.setVisibility(View.INVISIBLE);
								tv1.setText(communities.get(i).program[SEG_NUM
										* j].title);
								tv2.setText(communities.get(i).program[SEG_NUM
										* j + 1].title);
								imageLoader.displayImage(
										communities.get(i).program[SEG_NUM * j].image,
										iv1);
								imageLoader
										.displayImage(
												communities.get(i).program[SEG_NUM
														* j + 1].image, iv2);
							} else if (leftNum == 1) {
								((ImageView) linearLayout
										.findViewById(R.id.imageView1))
										.setVisibility(View.VISIBLE);
								iv4.setVisibility(View.INVISIBLE);
								tv4.setVisibility(View.INVISIBLE);
								iv3.setVisibility(View.INVISIBLE);
								tv3.setVisibility(View.INVISIBLE);
								iv2.setVisibility(View.INVISIBLE);
								tv2.setVisibility(View.INVISIBLE);
								tv1.setText(communities.get(i).program[SEG_NUM
										* j].title);
								imageLoader.displayImage(
										communities.get(i).program[SEG_NUM * j].image,
										iv1);
							} else if (leftNum == 0) {
								((ImageView) linearLayout
										.findViewById(R.id.imageView1))
										.setVisibility(View.VISIBLE);
								tv1.setText(communities.get(i).program[SEG_NUM
										* j].title);
								tv2.setText(communities.get(i).program[SEG_NUM
										* j + 1].title);
								tv3.setText(communities.get(i).program[SEG_NUM
										* j + 2].title);
								tv4.setText(communities.get(i).program[SEG_NUM
										* j + 3].title);
								imageLoader.displayImage(
										communities.get(i).program[SEG_NUM * j].image,
										iv1);
								imageLoader
										.displayImage(
												communities.get(i).program[SEG_NUM
														* j + 1].image, iv2);
								imageLoader
										.displayImage(
												communities.get(i).program[SEG_NUM
														* j + 2].image, iv3);
								imageLoader
										.displayImage(
												communities.get(i).program[SEG_NUM
														* j + 3].image, iv4);
							}
						} else {
							// Rows before the last always hold exactly four programs, at indices
							// SEG_NUM*j to SEG_NUM*j+3.
							tv1.setText(communities.get(i).program[SEG_NUM * j].title);
							tv2.setText(communities.get(i).program[SEG_NUM * j +1].title);
							tv3.setText(communities.get(i).program[SEG_NUM * j +2].title);
							tv4.setText(communities.get(i).program[SEG_NUM * j +3].title);
							imageLoader.displayImage(
									communities.get(i).program[SEG_NUM * j].image, iv1);
							imageLoader.displayImage(
									communities.get(i).program[SEG_NUM * j + 1].image,
									iv2);
							imageLoader.displayImage(
									communities.get(i).program[SEG_NUM * j + 2].image,
									iv3);
							imageLoader.displayImage(
									communities.get(i).program[SEG_NUM * j + 3].image,
									iv4);
						}
						// Rows are appended in order after the community's label, so the layout
						// lists each community's programs top to bottom.
						demandLayout.addView(linearLayout);
					}
				}
				return;
			} else if (communityResponse != null
					&& "no".equals(communityResponse.status)) {
				// With the status "no" the server message is shown as a toast; for other statuses
				// nothing is drawn.
				ToastUtil.showToast(MicroCommunityActivity_V1.this,
						communityResponse.message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown before the request starts and stays up until onPostExecute
			// dismisses it.
			loadingDialog = LoadingDialogs
					.create(MicroCommunityActivity_V1.this);
			loadingDialog.show();
		}

	}

	/**
	 * item点击事件
	 */
	OnClickListener itemClickListener = new MicroCommunityItemClickListener(
			this);

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases any toast held by ToastUtil when the screen is destroyed.
		ToastUtil.cancelToast();
	}

	@Override
	protected void onPause() {
		// The pause and resume hooks report page visits to StatService, paired so each visit has a
		// start and an end.
		super.onPause();
		// 百度统计机制用来统计页面流程的方法
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 百度统计机制用来统计页面流程的方法
		StatService.onResume(this);
	}
}
