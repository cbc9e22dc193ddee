/*
 * Shows one group-buy item fetched by group id and store type, and lets the user pick a spec and
 * go on to buy. onCreate builds the views and starts GoodsInfoTask, which posts the query off the
 * main thread, fills the shared response, then fills the page. The same pass builds one RadioGroup
 * per spec dimension into specGroups, which ChangePrice and the buy click read by position. A
 * Timer sends a message each second to the main-thread handler, which refreshes the countdown
 * until the end time passes.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.HtmlImageGetter;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.GrouponDetailResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class GrouponDetailActivity extends SwipeBackActivity implements View.OnClickListener {

	TextView titleView;
	Button leftButton;
	Button buyButton;

	TextView nameView;//商品名
	TextView specView;//规格
	TextView countView;//库存

	TextView priceView;//价格
	TextView saleView;//已售
	TextView scoreView;

	TextView endTimeView;//有效期
	TextView leftTimeView;//剩余时间
	TextView descriptionView;//简介
	TextView sendModeView;//配送方式
	TextView imageTextView;

	ScrollView scrollView;
	LinearLayout specLayout;

	Timer timer;//计时器
	CountdownTask countdownTask;
	long endTimeMillis;
	/**
	 * Starts true. getDistanceTime rewrites it on every call, and the handler stops the timer once
	 * it becomes false.
	 */
	boolean counting = true;

	String groupId;
	GrouponDetailResponse response;

	String spec;
	String stock;
	String specId = null;
	String pendingSpecId = null;

	private final int initialDelay=1;
	/**
	 * Used as both the first delay and the repeat interval, so the first refresh comes one second
	 * after the initial text is set.
	 */
	private final int period=1000;      //更新周期为1秒

	/**
	 * Each group matches one arr_spec entry that has items, in arr_spec order. A RadioButton id is
	 * its item index, so getCheckedRadioButtonId() can index item directly.
	 */
	List<RadioGroup> specGroups;

	RadioGroup.OnCheckedChangeListener checkedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Fires only on user changes. The listener is attached after the initial check(0), so
			// the first price comes from the explicit ChangePrice call after loading.
			ChangePrice();

		}
	};

	int storeType;
	LayoutInflater inflater;

	private ImageLoader imageLoader;

	//根据所选规格更新价格和库存
	public void ChangePrice(){
		// Rebuilds the spec key by joining the checked item of each group in arr_spec order with
		// no separator, then looks for an equal _specs[].spec. Each radio button's id is its item
		// index, so the checked id indexes item directly. specGroups holds one group per arr_spec
		// entry that has items, in the same order; an entry without items adds nothing to the key.
		int validnums = response.data.arr_spec == null ? 0 : response.data.arr_spec.length;
		// Example: entries {a, b} and {S, M} with checked ids 1 and 0 give the key "bS". The loop
		// does not break, so if two specs match, the last one sets the fields. If none match,
		// stock, spec and specId keep their earlier values.
		if (validnums !=0 ) {
			String targetspec = "";
			for(int j=0, g=0;j<validnums;j++) {
				if (response.data.arr_spec[j].item == null) continue;
				targetspec = targetspec + response.data.arr_spec[j].item[specGroups.get(g++).getCheckedRadioButtonId()];
			}
			if (response.data._specs != null && response.data._specs.length > 0) {
				for (int i=0;i<response.data._specs.length;i++) {
					if (response.data._specs[i].spec.equals(targetspec)) {
						stock = response.data._specs[i].stock;
						spec = response.data._specs[i].spec;
						specId = response.data._specs[i].spec_id;

						specView.setText("\ufffd0\ufffd6" + response.data._specs[i].group_price); 
						countView.setText("(库存" + stock + "件)");
					}
				}
			}
		} else {
			// With no spec dimensions, the first spec is taken as the only choice.
			if (response.data._specs != null && response.data._specs.length > 0) {
				stock = response.data._specs[0].stock;
				spec = response.data._specs[0].spec;
				specId = response.data._specs[0].spec_id;
				specView.setText("\ufffd0\ufffd6" + response.data._specs[0].group_price); 
				countView.setText("(库存" + stock + "件)");
			}
		}
	}

	public String getDistanceTime(long endTime) {

		long day = 0;
		long hour = 0;
		long min = 0;
		long sec = 0;

		long diff = 0;

		long time = System.currentTimeMillis();

		// A past or current end time turns counting off and returns the expired text instead of a
		// countdown.
		if (time >= endTime) {
			counting = false;
			return "已经过期";
		}
		else {			
			counting = true;
			diff = endTime - time;
			// Each unit subtracts the larger units already counted. Example: diff 90061000 ms
			// gives 1 day, 25-24=1 hour, 1501-1440-60=1 minute and 90061-86400-3600-60=1 second,
			// so "01天01小时01分钟01秒".
			day=diff/(24*60*60*1000);
			hour=(diff/(60*60*1000)-day*24);
			min=((diff/(60*1000))-day*24*60-hour*60);
			sec=(diff/1000-day*24*60*60-hour*60*60-min*60);
			return String.format("%02d天%02d小时%02d分钟%02d秒", day,hour,min,sec);
		}
	}

	public void initView(){

		imageLoader = new ImageLoader();
		inflater = LayoutInflater.from(this);

		specGroups = new ArrayList<RadioGroup>();

		leftButton = (Button)findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);

		titleView = (TextView)findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_groupondetail);

		topImageView = (ImageView)findViewById(R.id.imageViewTopImg);
		nameView = (TextView)findViewById(R.id.textViewName);
		specView = (TextView)findViewById(R.id.textViewSpec);
		countView = (TextView)findViewById(R.id.textViewCount);

		priceView = (TextView)findViewById(R.id.textViewPrice);
		saleView = (TextView)findViewById(R.id.textViewSale);
		scoreView = (TextView)findViewById(R.id.textViewScore);

		endTimeView = (TextView)findViewById(R.id.textViewEndTime);
		leftTimeView = (TextView)findViewById(R.id.textViewLeftTime);
		descriptionView = (TextView)findViewById(R.id.textViewDescription);
		sendModeView = (TextView)findViewById(R.id.textViewSendMode);

		buyButton = (Button)findViewById(R.id.buttonBuy);
		buyButton.setOnClickListener(this);

		imageTextView = (TextView)findViewById(R.id.textViewImg);

		scrollView = (ScrollView)findViewById(R.id.scrollView);
		// Stays hidden until onPostExecute has filled the page, so empty fields never show.
		scrollView.setVisibility(View.INVISIBLE);
		
		specLayout = (LinearLayout)findViewById(R.id.ll_Spec);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft)
		{
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}
		else if (id == R.id.buttonBuy)
		{
			// A negative user id counts as not logged in. The user is sent to LoginActivity and
			// the buy page is not opened.
			if (UserSession.getUserId(this)<0) {
				ToastUtil.showToast(this, "请先登录才能购买！");
				startActivity(new Intent(this,LoginActivity.class));
				this.overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
				return;
			}
			Intent intent = new Intent(this,GrouponBuyActivity.class);
			intent.putExtra("imgurl", response.data.default_image);
			intent.putExtra("name", response.data.goods_name);
			// Passes the group price text that ChangePrice wrote into specView, not the
			// struck-through list price.
			intent.putExtra("price", specView.getText());
			intent.putExtra("maxbuy", response.data.max_per_user);
			intent.putExtra("sendmode", response.data.paytype);
			intent.putExtra("credits", response.data.credits);
			intent.putExtra("storecount", stock);
			intent.putExtra("groupID", groupId);
			intent.putExtra("Spec", spec);
			intent.putExtra("SpecID", specId);
			intent.putExtra("type", storeType);
			
			if (response.data.arr_spec != null && response.data.arr_spec.length>0) {
				String specString = "";
				// Same walk as in ChangePrice, but it builds a readable label with two spaces
				// between groups. Example: dimension A with item x and B with y give "A：x  B：y".
				for(int j=0, g=0;j<response.data.arr_spec.length;j++) {
					if (response.data.arr_spec[j].item == null) continue;
					if (g>0) {
						specString += "  ";
					}
					specString += (response.data.arr_spec[j].name + "：" + response.data.arr_spec[j].item[specGroups.get(g++).getCheckedRadioButtonId()]);
				}
				intent.putExtra("spec", specString);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupondetail);
		
		groupId = getIntent().getStringExtra("groupid");
		// Defaults to 2 when the caller gives no type. The value is sent as store_id in the query
		// and forwarded to the buy page.
		storeType = getIntent().getIntExtra("type", 2);
		
		initView();
		new GoodsInfoTask().execute();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown so no more messages reach the handler after the views are gone.
		stopTimer();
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

	ImageView topImageView;
	/**
	 * Created on the main thread with the Activity, so the Timer thread's messages are handled
	 * where views may be touched.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				leftTimeView.setText(getDistanceTime(endTimeMillis));
				if (!counting) stopTimer();
				break;
			}
			super.handleMessage(msg);
		}
	};

	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (countdownTask == null) {
			countdownTask = new CountdownTask();
		}
		// A cancelled Timer or TimerTask cannot be scheduled again. stopTimer nulls both so that a
		// later start builds new ones.
		timer.schedule(countdownTask, period, period);
	}

	public void stopTimer(){
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (countdownTask != null) {
			countdownTask.cancel();
			countdownTask = null;
		}
	}

	public class CountdownTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer thread and only posts message 1. All view work stays in the
			// handler.
			Message message = handler.obtainMessage(1);
			handler.sendMessage(message);
		}
	}

	private class GoodsInfoTask extends AsyncTask<Object ,Object ,Void> {
		Dialog loadingDialog = null;

		@Override
		protected Void doInBackground(Object... params) {
			// Runs in the background because the network call blocks. Its result string goes to
			// WapiUtil.jsonToObject with the response object made in onPreExecute.
			String result = WapiUtil.postQuery("http://shop.example/groupbuy/plugin.php?app=cutv_groupbuy", "&store_id="+storeType+"&action=goodsinfo&groupid="+groupId);
			WapiUtil.jsonToObject(response, result);

			return null;
		}

		@Override
		protected void onPostExecute(Void v) {
			// Skips all view work if the Activity has already been destroyed while the request was
			// running.
			if (isDestroyed()) return;
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// Only status "ok" with data fills the page. "no" shows the server message, and any
			// other result just leaves the page hidden.
			if (response != null && "ok".equals(response.status))
			{
				//刷新商品信息
				if (response.data != null) {
					imageLoader.displayImage(response.data.default_image, topImageView);
					nameView.setText(response.data.goods_name);

					priceView.setText("\ufffd0\ufffd6"+response.data.price);
					// setFlags replaces the paint's whole flag set with the strike-through flag.
					priceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
					saleView.setText("已售"+response.data.ordercount);
					scoreView.setText(response.data.credits);
					
					SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss"); 
					
					// end_time is in seconds. Adding "000" to the text makes milliseconds, for
					// example "1500" becomes 1500000.
					endTimeView.setText(formatter.format(Long.valueOf(response.data.end_time+"000")));
					endTimeMillis = Long.valueOf(response.data.end_time+"000");
					leftTimeView.setText(getDistanceTime(endTimeMillis));
					// The timer starts only when the item has not already expired.
					if (counting) startTimer();
					
					sendModeView.setText(response.data.paytype);
					descriptionView.setText(response.data.description);

					if (response.data._images != null) {
						String htmlString = "";
						// Each image URL is wrapped in its own paragraph. HtmlImageGetter supplies
						// the drawables for the resulting Spanned.
						for (int i=0;i<response.data._images.length;i++) {
							htmlString += String.format("<p><img src=\"%s\" /></p>",response.data._images[i].image_url);
						}

						imageTextView.setText(Html.fromHtml(htmlString,new HtmlImageGetter(GrouponDetailActivity.this,imageTextView),null));
						
					}
					
					if (response.data.arr_spec != null &&response.data.arr_spec.length>0) {
						for (int i=0;i<response.data.arr_spec.length;i++) {
							if (response.data.arr_spec[i].item == null) continue;
							View specItemView = inflater.inflate(R.layout.groupon_spec, null);
							TextView specNameView = (TextView) specItemView.findViewById(R.id.textViewName);
							specNameView.setText(response.data.arr_spec[i].name+"：");
							
							RadioGroup radioGroup = (RadioGroup) specItemView.findViewById(R.id.radioGroup);
							RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
								RadioGroup.LayoutParams.WRAP_CONTENT,
								ToastUtil.dpToPx(GrouponDetailActivity.this, 30.0F)
							);
							int margin = ToastUtil.dpToPx(GrouponDetailActivity.this, 5.0F);
							params.setMargins(0, 0, margin, 0);
							for (int j=0;j<response.data.arr_spec[i].item.length;j++) {
								RadioButton radioButton = (RadioButton)inflater.inflate(R.layout.groupon_radiobutton,null);
								radioButton.setLayoutParams(params);
								radioButton.setGravity(Gravity.CENTER);
								radioButton.setPadding(margin, margin, margin, margin);
								radioButton.setText(response.data.arr_spec[i].item[j]);
								// The id is the item index, which is what ChangePrice and onClick
								// depend on.
								radioButton.setId(j);
								radioGroup.addView(radioButton);
							}
							specLayout.addView(specItemView);
							// Selects the first item of every group by default, so each group
							// always has a checked id when read.
							radioGroup.check(0);
							radioGroup.setOnCheckedChangeListener(checkedChangeListener);
							specGroups.add(radioGroup);
						}
					}else {
						// Hidden when there are no spec dimensions. ChangePrice then falls back to
						// the first entry of _specs.
						specLayout.setVisibility(View.GONE);
					}
					
					ChangePrice();
					scrollView.setVisibility(View.VISIBLE);
				}
			}
			else {
				if (response != null && "no".equals(response.status)) {
					ToastUtil.showToast(GrouponDetailActivity.this, response.message);
				}
			}
		};

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created fresh on the main thread before the background fill, so onPostExecute never
			// reads an earlier item's data.
			response = new GrouponDetailResponse();
			loadingDialog = LoadingDialogs.create(GrouponDetailActivity.this);
			loadingDialog.show();
		}
	}
}
