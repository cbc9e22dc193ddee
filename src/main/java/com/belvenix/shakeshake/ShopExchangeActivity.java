/*
 * Shows one shop item the user is about to redeem with points and runs the redemption and address
 * refresh against the portal API. The item comes from the launching Intent's "tid" string and
 * serializable "detail" extras, which initView reads and displays right after setContentView.
 * Tapping the exchange button opens a confirm dialog whose listeners receive this activity.
 * Tapping the change-address row starts AddressActivity for a result, and its return runs
 * AddressTask to rewrite the address row. Both inner tasks share one shape: show a loading dialog,
 * POST a form body, parse the JSON into a response made beforehand, then act on status "ok" or
 * "no".
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.DotView;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.AddressResponse;
import com.belvenix.response.ExchangeReponse_V1;
import com.belvenix.response.ShopDetailBuyData;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ShopExchangeActivity extends SwipeBackActivity implements View.OnClickListener {
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Called after super so any toast this screen raised is dismissed when it closes.
		ToastUtil.cancel();
	}
	
	Button backButton;
	TextView titleView;
	
	DotView dividerView;
	TextView nameView;
	RelativeLayout exchangeNumLayout;
	TextView myScoreView;
	TextView needScoreView;

	RelativeLayout addrLayout;
	TextView addrView;
	RelativeLayout changeAddrLayout;
	
	Button exchangeButton;
	Button addButton;
	Button desButton;
	
	/**
	 * Thread id from the "tid" extra, sent as the tid field of the exchange request.
	 */
	String exchangeTid;
	/**
	 * Item details from the "detail" extra; initView dereferences this at once, so starting the
	 * activity without that extra fails inside onCreate.
	 */
	ShopDetailBuyData buyDetail;
	
	/**
	 * Request code used for AddressActivity; onActivityResult has a parameter with the same name,
	 * so it reads this field as this.requestCode.
	 */
	int requestCode =1;
	
	/**
	 * Confirmation dialog whose message embeds ext_price as the cost; both listeners are handed
	 * this activity so they can act on it when pressed.
	 */
	private void showExchangeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exchange_title);
		builder.setMessage("本次兑换将消费"+buyDetail.ext_price+"积分！");
		builder.setPositiveButton(R.string.exchange_yes, new ExchangeConfirmListener(this));
		builder.setNegativeButton(R.string.exchange_no, new ExchangeCancelListener(this));
		builder.create().show();
	}

	public void initView() {
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_shop_exchange);
		
		dividerView=(DotView) findViewById(R.id.imageViewDivider1);
		nameView=(TextView) findViewById(R.id.textViewName);
		exchangeNumLayout=(RelativeLayout) findViewById(R.id.rl_ExchangeNum);
		myScoreView=(TextView) findViewById(R.id.textViewMyScore);
		needScoreView=(TextView) findViewById(R.id.textViewNeedScore);
		addrLayout=(RelativeLayout) findViewById(R.id.rl_Addr);
		addrView=(TextView) findViewById(R.id.textViewAddr);
		
		changeAddrLayout=(RelativeLayout) findViewById(R.id.rl_ChangeAddr);
		changeAddrLayout.setOnClickListener(this);
		
		exchangeButton=(Button) findViewById(R.id.buttonExchange);
		exchangeButton.setOnClickListener(this);
		
		addButton=(Button) findViewById(R.id.buttonAdd);
		addButton.setOnClickListener(this);
		
		desButton=(Button) findViewById(R.id.buttonDes);
		desButton.setOnClickListener(this);
		
		//获取数据
		exchangeTid=getIntent().getStringExtra("tid");
		buyDetail=(ShopDetailBuyData) getIntent().getSerializableExtra("detail");
		
		nameView.setText(buyDetail.name);
		myScoreView.setText(String.valueOf(buyDetail.user_credits));
		needScoreView.setText(buyDetail.ext_price);
		// Only an empty mail_addr hides the address row; any other value, including null, leaves
		// the row visible with that text.
		if("".equals(buyDetail.mail_addr)){
			addrLayout.setVisibility(View.GONE);
		}else{
			addrLayout.setVisibility(View.VISIBLE);
			addrView.setText(buyDetail.mail_addr);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result for the address request triggers a fresh fetch, whatever resultCode is, so
		// backing out of AddressActivity also reloads the address.
		if(requestCode==this.requestCode){
			AddressTask task=new AddressTask();
			task.execute();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonExchange:
			showExchangeDialog();
			break;
		case R.id.rl_ChangeAddr:
			Intent intent=new Intent(this,AddressActivity.class);
			// Type 1 is passed to AddressActivity, and whatever it returns arrives in
			// onActivityResult under requestCode.
			intent.putExtra("type", 1);
			startActivityForResult(intent, this.requestCode);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopexchange);
		initView();
	}

	/**
	 * Posts the redemption for exchangeTid on a background thread and, back on the main thread,
	 * either closes the screen on success or shows the server's message.
	 */
	class ExchangeTask extends AsyncTask<Object, Object, Void>{
		ExchangeReponse_V1 response;
		
		Dialog loadingDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog=LoadingDialogs.create(ShopExchangeActivity.this);
			loadingDialog.show();
			// Created here so doInBackground can fill the same object in place through
			// jsonToObject.
			response=new ExchangeReponse_V1();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String url="http://portal.example/plugin.php?id=cutv_shake:api_auction_buy_v2";
			// Form body built by plain concatenation, so values go out unescaped; time_str is the
			// current epoch time in milliseconds.
			String body="uid="+Integer.toString(UserSession.getUid(ShopExchangeActivity.this))+
					"&tid="+exchangeTid+
					"&username="+UserSession.getUsername(ShopExchangeActivity.this)+
					"&source=yaoyiyao"+
					"&cflag="+UserSession.getCflag(ShopExchangeActivity.this)+
					"&time_str="+Long.toString(System.currentTimeMillis());
			String json=WapiUtil.postQuery(url, body);
			WapiUtil.jsonToObject(response, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onExchangeResult(result);
		}
		
		/**
		 * Dismisses the loading dialog first; status "ok" toasts, finishes and plays the back
		 * animation, "no" shows response.message, and any other status closes only the dialog.
		 */
		protected void onExchangeResult(Void result){
			loadingDialog.dismiss();
			if(response!=null&&"ok".equals(response.status)){
				ToastUtil.show(ShopExchangeActivity.this, "恭喜兑奖成功！");
				ShopExchangeActivity.this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}else if(response!=null&&"no".equals(response.status)){
				ToastUtil.show(ShopExchangeActivity.this, response.message);
			}
		}
	}
	
	/**
	 * Reloads the user's mailing address from the server after AddressActivity returns and shows
	 * the first entry in the address row.
	 */
	private class AddressTask extends AsyncTask<Object, Object, Void>{
		AddressResponse addressResponse;
		
		Dialog loadingDialog;

		@Override
		protected Void doInBackground(Object... params) {
			String url="http://portal.example/plugin.php?id=cutv_shake:api_auction_mail_addr";
			String body="uid="+Integer.toString(UserSession.getUid(ShopExchangeActivity.this))+
					"&source=yaoyiyao"+
					"&op=get"+
					"&time_str="+Long.toString(System.currentTimeMillis());
			String json=WapiUtil.postQuery(url, body);
			// Fills the addressResponse created in onPreExecute, which must run first or this
			// would get null.
			WapiUtil.jsonToObject(addressResponse, json);
			return null;
		}

		protected void onAddressResult(Void result){
			if(loadingDialog!=null)loadingDialog.dismiss();
			if(addressResponse!=null&&"ok".equals(addressResponse.status)){
				// Only the first address is shown, as zone followed by street with no separator; a
				// missing or empty data array leaves the row as it was.
				if(addressResponse.data!=null&&addressResponse.data.length>0){
					addrLayout.setVisibility(View.VISIBLE);
					addrView.setText(addressResponse.data[0].zone + addressResponse.data[0].street);
				}
			}else if(addressResponse!=null&&"no".equals(addressResponse.status)){
				ToastUtil.show(ShopExchangeActivity.this, addressResponse.message);
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			onAddressResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loadingDialog=LoadingDialogs.create(ShopExchangeActivity.this);
			loadingDialog.show();
			addressResponse=new AddressResponse();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Paired with StatService.onResume below so the stats library can time each visit to this
		// screen.
		StatService.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
