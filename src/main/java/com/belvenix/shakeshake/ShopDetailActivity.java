/*
 * Shows one shop item passed in by the previous screen and lets the user exchange points for it.
 * onCreate reads the item and its list index from the Intent, and initView fills the views and
 * starts a one-second countdown to the item's end time. A Timer thread posts ticks to the
 * main-thread Handler, which redraws the remaining time and stops the timer once it reaches zero.
 * Confirming an exchange runs ExchangeTask, which posts the order off the main thread, then
 * updates the stock count, tells the shop list by broadcast and shows a share dialog, or shows an
 * error message.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.AlwaysMarqueeTextView;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.Exchangeresponse;
import com.belvenix.response.ShopListItemInfo;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ShopDetailActivity extends SwipeBackActivity implements OnClickListener 
{

	Button leftButton;
	TextView titleView;
	ShopListItemInfo shopItem;
	/**
	 * Quantity to exchange; initView sets it to 1 and the minus button never lets it go below 1.
	 */
	int count; 
	TextView nameView;
	TextView scoreView;
	TextView realPriceView;
	TextView numberView;
	TextView fetchModeView;
	TextView fetchAddress1View;
	TextView fetchAddress2View;
	TextView fetchTimeView;
	TextView endTimeView;
	TextView leftTimeView;
	TextView detailView;
	TextView moreDetailView;
	TextView sumView;
	Button exchangeButton;
	Button addButton;
	Button desButton;
	
	ImageView picView;
	Timer timer;
	CountdownTask countdownTask;
	private final int initialDelay = 1;
	private final int period = 1000; 
	/**
	 * Written by every getDistanceTime call; false once the end time has passed, which tells the
	 * Handler to stop the timer.
	 */
	boolean hasTimeLeft = true;
	
	/**
	 * End time in milliseconds since the epoch, built from the item's seconds value in initView.
	 */
	long endTimeMillis;
	Dialog shareDialog; // 兑换成功后的分享对话框
	/**
	 * The item's index in the shop list, sent back in the stock-update broadcast so the list can
	 * update the right row.
	 */
	int position;
		
	private ImageLoader imageLoader;
	
	// 错误提示信息
	String errorMessages[] = 
		{"未登录！", "不能购买自己的商品！",
		 "交易尚未开始，您不能参与！", "交易不存在或者已到期！", 
		 "交易已结束！", "未绑定手机号码！",
		 "积分不够！", "已经兑换！", 
		 "请绑定收货地址！"};

	
	/**
	 * Runs on the main thread, so the view update for each tick happens here and not on the Timer
	 * thread.
	 */
	Handler handler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if(msg.what == 1)
			{	
				// Also refreshes hasTimeLeft, so the check below sees the state from this tick.
				leftTimeView.setText(getDistanceTime(endTimeMillis));			
				if(hasTimeLeft == false)
				{
					stopTimer();
					timer = null;
					countdownTask = null;
				}
			}						
		}
	};
	
	/**
	 * Runs on the Timer's own thread, which must not touch views, so it only posts message 1 to
	 * the handler.
	 */
	public class CountdownTask extends TimerTask 
	{
		@Override
		public void run() 
		{	
			Message message = handler.obtainMessage(1);
			handler.sendMessage(message);
		}		
	}
	

	/**
	 * First tick comes one period after the call, then one per period. Call only while no task is
	 * scheduled: a TimerTask already scheduled or cancelled can't be scheduled again, which is why
	 * stopTimer clears both fields.
	 */
	public void startTimer() 
	{
    	if (timer == null) 
    	{
        	timer = new Timer();
    	}
    	if (countdownTask == null) 
    	{
    		countdownTask = new CountdownTask();
    	}
    	timer.schedule(countdownTask, period, period);
	}
	
	public void stopTimer()
	{	
		// A cancelled Timer can't be reused, so the field is cleared and startTimer builds a new
		// one.
		if (timer != null) 
		{
            timer.cancel();
            timer = null;
        }
        // 定时器进程
        if (countdownTask != null) 
        {
        	countdownTask.cancel();
        	countdownTask = null;
        }	
	}

    /**
     * Besides returning the text, this sets hasTimeLeft, and the Handler and initView both read
     * it. Example: diff 90061000 ms gives 1 day, 25-24=1 hour, 1501-1440-60=1 minute and
     * 90061-86400-3600-60=1 second, shown as 01天01小时01分钟01秒.
     */
    public String getDistanceTime(long endTime)
    {
        long diff;
        long days;
        long hours;
        long minutes;
        long seconds;        
        String textShow = "";
        
        long now = System.currentTimeMillis();
        if(now >= endTime)
        {
        	hasTimeLeft = false;
        	textShow = "剩余时间：已经过期";
        }
        else
        {
        	hasTimeLeft = true;
        	diff = endTime - now;

            days = diff / (1000 * 60 * 60 * 24);

            // Each unit subtracts the larger units already counted, leaving the remainder within
            // that unit.
            hours = (diff / (1000 * 60 * 60)) - (days * 24);

            minutes = (diff / (1000 * 60)) - (days * 24 * 60)
                    - (hours * 60);

            seconds = (diff / 1000) - (days * 24 * 60 * 60) - (hours * 60 * 60)
                    - (minutes * 60);
            
            textShow = String.format("剩余时间：%02d天%02d小时%02d分钟%02d秒", days, hours, minutes, seconds);        	
        }  
        
        return textShow;
    }
    
    /**
     * All views except the title bar and back button are found and filled only when shopItem is
     * non-null; otherwise they stay null and the exchange, quantity and picture buttons get no
     * listeners.
     */
    public void initView()
    {   	
        count = 1;
        imageLoader = new ImageLoader();
        leftButton = (Button)findViewById(R.id.buttonleft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        
        titleView = (TextView)findViewById(R.id.textviewtitle);
        titleView.setText(R.string.title_activity_shop_detail);
        if(shopItem != null)
        {
            nameView = (AlwaysMarqueeTextView)findViewById(R.id.textViewName);
            nameView.setText(shopItem.name);
            
            scoreView = (TextView)findViewById(R.id.textViewScore);
            scoreView.setText(shopItem.ext_price);
            
            realPriceView = (TextView)findViewById(R.id.textViewRealPrice);
            realPriceView.setText("市场价格：" + shopItem.real_price + "元");
            
            numberView = (TextView)findViewById(R.id.textViewNumber);
            numberView.setText("物品数量：共" + shopItem.number + "件");
            
            fetchModeView = (TextView)findViewById(R.id.textViewFetchMode);
            fetchAddress1View = (TextView)findViewById(R.id.textViewFetchAddress1);
            fetchAddress2View = (TextView)findViewById(R.id.textViewFetchAddress2);
            fetchTimeView = (TextView)findViewById(R.id.textViewFetchTime);
            
            // Only type "1" is self-pickup with address and time shown; any other value, including
            // null, is treated as delivery.
            if("1".equals(shopItem.gettype))
            {
            	fetchModeView.setText("领取方式：自取");
            	fetchModeView.setTextColor(Color.RED);
            	
            	fetchAddress1View.setText("领取地址：");
            	fetchAddress1View.setVisibility(View.VISIBLE);
            	fetchAddress2View.setText(shopItem.getaddr);
            	fetchAddress2View.setVisibility(View.VISIBLE);
            	
            	fetchTimeView.setText("领取时间：" + shopItem.gettime);
            	fetchTimeView.setVisibility(View.VISIBLE);
            }
            else
            {
            	fetchModeView.setText("领取方式：快递");
            	fetchTimeView.setVisibility(View.GONE);
            	
            	// For delivery the address row is optional and is hidden when the item has no
            	// address.
            	if(shopItem.getaddr == null || "".equals(shopItem.getaddr))
            	{
            		fetchAddress1View.setVisibility(View.GONE);
            		fetchAddress2View.setVisibility(View.GONE);
            	}
            	else
            	{
                	fetchAddress1View.setText("快递范围：");
                	fetchAddress1View.setVisibility(View.VISIBLE);
                	fetchAddress2View.setText(shopItem.getaddr);
                	fetchAddress2View.setVisibility(View.VISIBLE);               		
            	}
            }
            
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // starttimeto holds seconds; appending "000" turns it into milliseconds, so "5"
            // becomes 5000. A non-numeric value throws NumberFormatException here.
            String time = sdf.format(Long.valueOf(shopItem.starttimeto + "000"));
            endTimeView = (TextView)findViewById(R.id.textViewEndTime);
            endTimeView.setText("结束时间：" + time);
            
            leftTimeView = (TextView)findViewById(R.id.textViewLeftTime);
            endTimeMillis = Long.valueOf(shopItem.starttimeto + "000");
            // Draws the first value at once, since the timer's first tick is a full period later,
            // and sets hasTimeLeft for the check below.
            leftTimeView.setText(getDistanceTime(endTimeMillis));
            if(hasTimeLeft)
            {
                startTimer();            	
            }
            
            // 礼品图片
            picView = (ImageView)findViewById(R.id.imageViewPic);
            picView.setOnClickListener(this);
            imageLoader.displayImage(shopItem.att, picView);

            exchangeButton = (Button)findViewById(R.id.buttonExchange);
            exchangeButton.setOnClickListener(this);
            
            addButton = (Button)findViewById(R.id.buttonAdd);
            addButton.setOnClickListener(this);
            
            desButton = (Button)findViewById(R.id.buttonDes);
            desButton.setOnClickListener(this);
            
            sumView = (TextView)findViewById(R.id.textViewSum);
            
            detailView = (TextView)findViewById(R.id.textViewDetail);
            if(shopItem.post_info != null && !"".equals(shopItem.post_info))
            {
                detailView.setVisibility(View.VISIBLE);
                String detailString = "商品详情：\n";
                detailView.setText(detailString + shopItem.post_info);            	
            }
            else
            {
                detailView.setVisibility(View.GONE);
            }
            
            moreDetailView = (TextView)findViewById(R.id.textViewMoreDetail);
            if(shopItem.detail_url != null && !"".equals(shopItem.detail_url))
            {
                moreDetailView.setVisibility(View.VISIBLE);
                moreDetailView.setOnClickListener(this);            	
            }
            else
            {
                moreDetailView.setVisibility(View.GONE);
            }
        }
    }
    
	/**
	 * The cost shown is quantity times unit price: count 3 at price "20" gives 60. ext_price must
	 * parse as an integer or Integer.valueOf throws.
	 */
	private void showExchangeConfirm() 
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exchange_title);
		builder.setMessage("本次兑换将消费" + count * Integer.valueOf(shopItem.ext_price) + "积分！");
		
		builder.setPositiveButton(R.string.exchange_yes, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
                // Each confirmation starts a new task; nothing stops a second exchange while one
                // is still running.
                new ExchangeTask().execute();	            
	        }
	    });
	    
	    // Empty handler: the negative button only closes the dialog.
	    builder.setNegativeButton(R.string.exchange_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) 
			{
	            
	        }
	    });
		Dialog exchangeDialog = builder.create();
		exchangeDialog.show();		
	}

	
	/**
	 * The loading dialog is shown in onPreExecute and closed in onExchangeResult, both on the main
	 * thread; the network call runs in between on a worker thread.
	 */
	class ExchangeTask extends AsyncTask<Object, Void, Void>
	{
		Dialog progressDialog;
		/**
		 * Written by doExchange on the worker thread and read in onExchangeResult after AsyncTask
		 * hands the result to the main thread.
		 */
		Exchangeresponse response;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			progressDialog = LoadingDialogs.create(ShopDetailActivity.this);
			progressDialog.show();
		}
		
		/**
		 * Builds a form-style body of uid, tid, quantity, source, cflag and current time, joined
		 * by "&", and posts it; the reply JSON is copied into a new Exchangeresponse.
		 */
		protected Void doExchange(Object...params)
		{
			StringBuilder parameterBuilder = new StringBuilder();
			parameterBuilder.append("uid=").append(Integer.toString(UserSession.getUid(ShopDetailActivity.this))).append("&");
			parameterBuilder.append("tid=").append(shopItem.tid).append("&");
			parameterBuilder.append("num=").append(count).append("&");
			parameterBuilder.append("source=yaoyiyao&");
			parameterBuilder.append("cflag=").append(UserSession.getCflag(ShopDetailActivity.this)).append("&");
			parameterBuilder.append("time_str=").append(Long.toString(System.currentTimeMillis()));
			
			String json = WapiUtil.postQuery("http://shop.example/plugin.php?id=cutv_shake:buy", parameterBuilder.toString());
			
			response = new Exchangeresponse();
			WapiUtil.jsonToObject(response, json);
			
			return null;
		}

		@Override
		protected Void doInBackground(Object... params) 
		{
			return doExchange(params);
		}

		/**
		 * Runs on the main thread from onPostExecute. On status "ok" it updates stock and shows
		 * the share dialog; otherwise it maps the error code to a message.
		 */
		protected void onExchangeResult(Void result)
		{		
			// A screen already gone can show or dismiss no dialog.
			if (isDestroyed()) return;
			progressDialog.dismiss();
			if(response != null && "ok".equals(response.status))
			{	
				// rest_num is the stock left after the exchange as reported by the server.
				shopItem.number = response.rest_num + "";
				numberView.setText("物品数量：共" + shopItem.number + "件");      
				
				// The order token and item id are kept in static ToastUtil fields so later screens
				// can read them.
				ToastUtil.opToken = response.op_token;
				ToastUtil.opTid = shopItem.tid;
				
				// 通知商店界面设置新的物品总数
				Intent intent = new Intent("resetTotalNum");
				intent.putExtra("totalnum", shopItem.number);
				intent.putExtra("index", position);
				sendBroadcast(intent);
				
                View shareView = LayoutInflater.from(ShopDetailActivity.this).inflate(R.layout.sharecontent, null);
                
                AlertDialog.Builder builder = new AlertDialog.Builder(ShopDetailActivity.this);
                builder.setView(shareView);
                shareDialog = builder.create();            
                shareDialog.show();
                // Set after show, so back presses and outside touches don't close it; only its two
                // buttons do.
                shareDialog.setCancelable(false);
                
                shareView.findViewById(R.id.buttonCancel).setOnClickListener(new OnClickListener() {
                
					@Override
					public void onClick(View v) 
					{
						shareDialog.dismiss();	
					}
                });
                
                shareView.findViewById(R.id.buttonShare).setOnClickListener(new OnClickListener() {
                    
					@Override
					public void onClick(View v) 
					{
						Intent intent = new Intent(ShopDetailActivity.this, ShareActivity.class);
						startActivity(intent);
						shareDialog.dismiss();
					}
                });
				
			}
			else if(response != null)
			{
				// Codes 0 to -7 give a message and shake the exchange button; codes outside 0 to
				// -8 give no feedback at all.
				if(response.code >= -7 && response.code <= 0)
				{
					ToastUtil.show(ShopDetailActivity.this, 
							errorMessages[Math.abs(response.code)]);
					
					Animation shake = AnimationUtils.loadAnimation(ShopDetailActivity.this, R.anim.shake);
					exchangeButton.startAnimation(shake);
				}
				
				// Code -8 means the user must set a delivery address, so after the message the
				// address screen opens.
				if(response.code == -8)
		        {
		        	ToastUtil.show(ShopDetailActivity.this, 
		        			errorMessages[Math.abs(response.code)]);		        	
		            Intent intent = new Intent(ShopDetailActivity.this, AddressActivity.class);
		            startActivity(intent);
		        }
			}	

		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			onExchangeResult(result);
		}				
	};
	
	/**
	 * Handles clicks from every view that initView registers, telling them apart by view id.
	 */
	@Override
	public void onClick(View v) 
	{
		int id = v.getId();
		if(id == R.id.buttonleft)
		{
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);          
		}
		else if(id == R.id.buttonExchange)
		{
			// A negative uid means no logged-in user, so the login screen opens instead of the
			// confirm dialog.
			if(UserSession.getUid(this) < 0)
			{
				ToastUtil.show(ShopDetailActivity.this, "请先登录才能兑换商品！");
				Intent intent = new Intent(ShopDetailActivity.this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			else
			{			
				showExchangeConfirm();
			}
		}
		else if(id == R.id.imageViewPic)
		{
			// The picture is clickable even when the item has no image, so a click without one is
			// ignored.
			if(shopItem == null || shopItem.att == null || "".equals(shopItem.att)) 
				return;
			
			Intent intent = new Intent(this, ShopDetailPicActivity.class);
			intent.putExtra("type", "shop");
			intent.putExtra("pic", shopItem.att);
			startActivity(intent);			
		}
		else if(id == R.id.buttonAdd)
		{
			// No upper limit here; the server decides whether the quantity is allowed.
			count++;
			sumView.setText(count + "");
		}
		else if(id == R.id.buttonDes)
		{	
			if(count > 1)
			{
				count--;
				sumView.setText(count + "");
			}
		}
        else if(id == R.id.textViewMoreDetail)
        {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", shopItem.detail_url);
            intent.putExtra("title", "礼品简介");
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);        	
        }
	}
	
	 /**
	  * shopItem and position must be set before initView, which reads both. A missing "id" extra
	  * gives index 0.
	  */
	 @Override
	    protected void onCreate(Bundle savedInstanceState) 
	 	{
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_shop_detail);
	        
	        final Intent intent = this.getIntent();
	        
	        shopItem = (ShopListItemInfo)intent.getSerializableExtra("detail");
	        
	        position = intent.getIntExtra("id", 0);
	        
	        initView();
	    }
	 
	 @Override
	 protected void onDestroy()
	 {
	 	super.onDestroy();
	 	// Stops further ticks so the Timer thread doesn't keep posting to a screen that is gone.
	 	stopTimer();
	 	ToastUtil.cancel();
	 }

	/**
	 * StatService onPause and onResume are called in pairs so page time is measured per visit.
	 */
	@Override
	protected void onPause() 
	{
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		StatService.onResume(this);
	}
}
