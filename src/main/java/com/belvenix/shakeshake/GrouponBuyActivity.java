/*
 * Drives the group-buy checkout screen: it reads the product, price and limits from the launching
 * Intent, loads the user's delivery address and credit balance from the server, and then lets the
 * user set a quantity and credits to spend before posting the order. AddressLoadTask runs first
 * from onCreate and again after the address screen returns; its result fills the views, sets
 * storeCount, maxBuyCount and maxUseScore, and reveals the form through setAddrVisibility. The
 * quantity buttons, the two edit fields and their watchers all update the shared buyCount and
 * usedCredits fields and then call ChangePrice to redraw the total. OrderSubmitTask sends whatever
 * values those fields hold when the user confirms the purchase.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.GrouponAddrScoreRespon;
import com.belvenix.response.GrouponBuyResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class GrouponBuyActivity extends SwipeBackActivity implements
		View.OnClickListener {
	int storeId;
	int storeCount;
	/**
	 * Zero means no purchase limit, in which case quantities are capped by storeCount instead.
	 */
	int maxBuyCount;
	/**
	 * Upper bound for usedCredits, parsed from the "credits" extra once the address has loaded.
	 */
	int maxUseScore;
	Intent intent;
	GrouponAddrScoreRespon addrScoreResponse;
	long buyCount;
	long usedCredits = 0;
	/**
	 * Request code for AddressActivity; onActivityResult matches on it to know the address screen
	 * has closed.
	 */
	int requestCode = 1;
	Button leftButton;
	TextView titleView;
	Button decButton;
	Button addButton;
	Button buyButton;
	EditText countEdit; 
	EditText useScoreEdit; 
	String groupId;
	String specName;
	String specId;
	ScrollView scrollView;
	TextView nameView;
	TextView mobileView;
	TextView addrView;
	TextView addrTipsView;
	TextView changeAddrView;
	ImageView picView;
	ImageView divider1;
	ImageView divider2;
	ImageView divider3;
	TextView productTitleView;
	TextView specView;
	TextView arrView;
	TextView decPriceView;
	TextView buyCountView;
	TextView buyPriceView;
	TextView maxBuyView;
	TextView sendModeView;
	TextView maxUseScoreView;
	RelativeLayout addrLayout;
	RelativeLayout arrLayout;
	RelativeLayout modeLayout;
	RelativeLayout buyLayout;
	private ImageLoader imageLoader;
	
	
	TextView.OnEditorActionListener buyCountActionListener = new TextView.OnEditorActionListener() { 
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
            if(actionId == EditorInfo.IME_ACTION_DONE){ 
                // Text that is empty or not above zero leaves buyCount unchanged; non-numeric text
                // makes valueOf throw NumberFormatException.
                if (v.length() > 0 && Long.valueOf(v.getText().toString())>0) {
					buyCount = Integer.valueOf(v.getText().toString());
					
					// Example with maxBuyCount 0 and storeCount 5: typing 8 sets buyCount to 5 and
					// rewrites the field. The rewrite fires buyCountWatcher again, but the second
					// pass reads 5, which is not over the cap, so it stops there.
					if (maxBuyCount != 0) {
						if (buyCount > maxBuyCount) {
							buyCount = maxBuyCount;
							v.setText(Long.toString(buyCount));
						}
					} else {
						if (buyCount > storeCount) {
							buyCount = storeCount;
							v.setText(Long.toString(buyCount));
						}
					}
					
					ChangePrice();
				}
            } 
            // Returning false leaves the event unconsumed, so the keyboard's default Done handling
            // still runs.
            return false; 
        } 
    }; 
    
    TextView.OnEditorActionListener useScoreActionListener = new TextView.OnEditorActionListener() { 
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) { 
            if(actionId == EditorInfo.IME_ACTION_DONE){ 
                String score = v.getText().toString();
    			// Clearing the field resets usedCredits to zero, so the total returns to the
    			// undiscounted price.
    			if (score != null && score.length() > 0) {
    				usedCredits = Long.valueOf(score);
    				
    				if (usedCredits > maxUseScore) {
    					usedCredits = maxUseScore;
    					v.setText(Long.toString(usedCredits));
    				}
    				
    				ChangePrice();
    			} else {
    				usedCredits = 0;
    				ChangePrice();
    			}
            } 
            return false; 
        } 
    }; 
    
    TextWatcher buyCountWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Every edit is passed through the Done handler, so typing, not only pressing Done,
			// clamps the count and refreshes the price.
			buyCountActionListener.onEditorAction(countEdit, EditorInfo.IME_ACTION_DONE, null);
			buyCountView.setText("共" + buyCount + "件商品  合计：");
			
			String spec = specView.getText().toString();
			// The unit price is taken as everything from four characters past the marker found by
			// indexOf up to the end of the spec text. If the marker is missing, indexOf returns -1
			// and the cut starts at index 3.
			String price = spec.substring(spec.indexOf("\ufffd0\ufffd6")+4, spec.length());
			
			String creditStr = decPriceView.getText().toString();
			
			float totalPrice = Float.valueOf(price) * buyCount;
			float creditPrice = 0;
			if (decPriceView.getVisibility() == View.VISIBLE && creditStr.length() > 0) {
				// The deduction is the number after the first "?" in decPriceView. It only applies
				// while that view is visible and not empty, and initView starts it as GONE.
				creditPrice = Float.valueOf(creditStr.substring(creditStr.indexOf("?")+1, creditStr.length()));
			}
			
			// Example: unit price 12.50, buyCount 3 and deduction 5 give 37.50 - 5, displayed as
			// "¥32.50".
			buyPriceView.setText(String.format("¥%.2f", totalPrice - creditPrice));
		}
	};
	
	TextWatcher useScoreWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			String score = useScoreEdit.getText().toString();
			if (score != null && score.length() > 0) {
				usedCredits = Long.valueOf(score);
				
				if (usedCredits > maxUseScore) {
					usedCredits = maxUseScore;
					// Writing the clamped value back re-enters this watcher. The second pass sees
					// exactly maxUseScore, so it does not set the text again and the recursion
					// ends.
					useScoreEdit.setText(Long.toString(usedCredits));
				}
				
				ChangePrice();
			} else {
				usedCredits = 0;
				ChangePrice();
			}
		}
	};
	
	/**
	 * Recomputes the total in the same way as buyCountWatcher. It depends on specView already
	 * holding the price text, so onAddressLoaded calls it only after filling specView.
	 */
	public void ChangePrice() {
		buyCountView.setText("共" + buyCount + "件商品  合计：");
		
		String spec = specView.getText().toString();
		String price = spec.substring(spec.indexOf("\ufffd0\ufffd6")+4, spec.length());
		
		String creditStr = decPriceView.getText().toString();
		
		float totalPrice = Float.valueOf(price) * buyCount;
		
		float creditPrice = 0;
		if (decPriceView.getVisibility() == View.VISIBLE && creditStr.length() > 0) {
			creditPrice = Float.valueOf(creditStr.substring(creditStr.indexOf("?")+1, creditStr.length()));
		}
		
		buyPriceView.setText(String.format("¥%.2f", totalPrice - creditPrice));
	}
	
	private void showBuyConfirm() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.buy_title);
		// The message shows usedCredits as it stands now. OrderSubmitTask reads the field again
		// when it runs.
		builder.setMessage("本次购买将抵扣" + usedCredits + "积分！");
		builder.setPositiveButton(R.string.exchange_yes,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						new OrderSubmitTask().execute();
					}
				});
		
		// The negative button has an empty handler, so pressing it only closes the dialog.
		builder.setNegativeButton(R.string.exchange_no,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				});
		
		builder.create().show();
	}

	public void initView() {
		imageLoader = new ImageLoader();
		
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_grouponbuy);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// The form stays hidden until setAddrVisibility runs after the first address load.
		scrollView.setVisibility(View.INVISIBLE);
		nameView = (TextView) findViewById(R.id.textViewName);
		mobileView = (TextView) findViewById(R.id.textViewMobil);
		addrView = (TextView) findViewById(R.id.textViewAddr);
		changeAddrView = (TextView) findViewById(R.id.textViewChangeAddr);
		changeAddrView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
		changeAddrView.setOnClickListener(this);
		picView = (ImageView) findViewById(R.id.imageViewPic);
		productTitleView = (TextView) findViewById(R.id.textViewTitle);
		specView = (TextView) findViewById(R.id.textViewSpec);
		arrView = (TextView) findViewById(R.id.textViewArr);
		maxBuyView = (TextView) findViewById(R.id.textViewMaxBuy);
		
		decButton = (Button) findViewById(R.id.buttonDec);
		decButton.setOnClickListener(this);
		addButton = (Button) findViewById(R.id.buttonAdd);
		addButton.setOnClickListener(this);
		countEdit = (EditText) findViewById(R.id.editTextCount);
		// The text is set before the watcher is attached, so this initial "1" does not trigger a
		// price calculation while the price views are still empty.
		buyCount = 1;
		countEdit.setText(Long.toString(buyCount));
		countEdit.addTextChangedListener(buyCountWatcher);
		countEdit.setOnEditorActionListener(buyCountActionListener);
		sendModeView = (TextView) findViewById(R.id.textViewSendMode);
		
		maxUseScoreView = (TextView) findViewById(R.id.textViewMaxUseScore);
		useScoreEdit = (EditText) findViewById(R.id.editTextUseScore);
		useScoreEdit.addTextChangedListener(useScoreWatcher);
		useScoreEdit.setOnEditorActionListener(useScoreActionListener);
		decPriceView = (TextView) findViewById(R.id.textViewDecPrice);
		decPriceView.setVisibility(View.GONE);
		buyCountView = (TextView) findViewById(R.id.textViewBuyCount);
		buyPriceView = (TextView) findViewById(R.id.textViewBuyPrice);
		buyButton = (Button) findViewById(R.id.buttonBuy);
		buyButton.setOnClickListener(this);
		
		addrLayout = (RelativeLayout) findViewById(R.id.rl_ItemAddr);
		arrLayout = (RelativeLayout) findViewById(R.id.rl_ItemArr);
		modeLayout = (RelativeLayout) findViewById(R.id.rl_ItemMode);
		buyLayout = (RelativeLayout) findViewById(R.id.rl_ItemBuy);
		
		divider1 = (ImageView) findViewById(R.id.imageViewDivider1);
		divider2 = (ImageView) findViewById(R.id.imageViewDivider2);
		divider3 = (ImageView) findViewById(R.id.imageViewDivider3);
		addrTipsView = (TextView) findViewById(R.id.textViewAddrTips);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == this.requestCode) {
			// Passing false stops the reload from reopening the address screen if the address is
			// still missing, so the user is not sent back in a loop.
			new AddressLoadTask().execute(false);
		}
	}
    
    @Override  
    public void onClick(View view) {
		if (view.getId() == R.id.buttonleft) {
			// overridePendingTransition is called after finish so that the given animation applies
			// to this exit.
			finish();
			//注意切换动画方向默认设置的是　向右挤出  
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			
		} else if (view.getId() == R.id.textViewChangeAddr) {//设置地址
		
			Intent address_intent = new Intent(this, AddressActivity.class);  
			address_intent.putExtra("type", 1);
			// The result comes back to onActivityResult under requestCode, which reloads the
			// address.
			GrouponBuyActivity.this.startActivityForResult(address_intent, requestCode);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out); 
		} else if (view.getId() == R.id.buttonDec) {
			buyCount--;
			// Example: at buyCount 1, pressing minus gives 0, which is reset to 1, so the count
			// never drops below one.
			if (buyCount <= 0 ) {
				buyCount = 1;
			}
			// setText fires buyCountWatcher, which clamps and reprices. The explicit ChangePrice
			// call that follows repeats the same calculation.
			countEdit.setText(Long.toString(buyCount));
			ChangePrice();
		} else if (view.getId() == R.id.buttonAdd) {
			// Example with maxBuyCount 3: at buyCount 3, pressing plus gives 4, which is clamped
			// back to 3. With maxBuyCount 0 the cap is storeCount instead.
			if (maxBuyCount != 0) {
				buyCount++;
				if (buyCount > maxBuyCount) {
					buyCount = maxBuyCount;
				}
				countEdit.setText(Long.toString(buyCount));
			} else {
				buyCount++;
				if (buyCount > storeCount) {
					buyCount = storeCount;
				}
				countEdit.setText(Long.toString(buyCount));
			}
			ChangePrice();
		} else if (view.getId() == R.id.buttonBuy) {
			showBuyConfirm();
		}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouponbuy);
        
        intent = getIntent();
        // The extras are read before initView and the first load, because both background tasks
        // build their POST data from storeId, groupId, specId and specName.
        groupId = intent.getStringExtra("groupID");
        specName = intent.getStringExtra("Spec");
		specId = intent.getStringExtra("SpecID");
		// The "type" extra becomes the store id, defaulting to 2 when it is absent.
		storeId = intent.getIntExtra("type", 2);
        
        initView();
        
        // Passing true lets a missing address send the user straight to the address screen on
        // first entry.
        new AddressLoadTask().execute(true);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
       // Reports the resume to the statistics service; onPause reports the matching pause.
       StatService.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	
    	// Cancels pending toasts so none are shown after the screen is gone.
    	ToastUtil.cancelAll();
    }

    public void setAddrVisibility(boolean isVisible) {
    	int visibility = View.INVISIBLE;
    	if (isVisible) {
    		visibility = View.VISIBLE;
    	}
    	
    	// The address row itself is always shown. Only its contents and the purchase sections
    	// toggle, and the scroll view is revealed in both cases.
    	addrLayout.setVisibility(View.VISIBLE);
    	
    	nameView.setVisibility(visibility);
    	mobileView.setVisibility(visibility);
    	addrView.setVisibility(visibility);
    	divider1.setVisibility(visibility);
    	addrTipsView.setVisibility(visibility);
    	arrLayout.setVisibility(visibility);
    	divider2.setVisibility(visibility);
    	modeLayout.setVisibility(visibility);
    	divider3.setVisibility(visibility);
    	buyLayout.setVisibility(visibility);
    	
    	scrollView.setVisibility(View.VISIBLE);
    }
    
	/**
	 * Fetches the address and credit balance. The Boolean in params[0] decides whether an
	 * "addressfail" reply opens the address screen.
	 */
	private class AddressLoadTask extends AsyncTask<Object, Void, Void> {
		
		Dialog progressDialog = null;
		
		boolean redirectToAddr = false;
		
		@Override
		protected Void doInBackground(Object... params) {
			// A missing or non-Boolean first argument throws here, so callers must always pass one
			// Boolean.
			redirectToAddr = (Boolean) params[0];
			
			String url = "http://shop.example/groupbuy/plugin.php?app=shop_groupbuy";
    		String postData = "&store_id=" + storeId + "&action=getaddressandcredids&device=android&uid="+ Integer.toString(UserSession.getUserId(GrouponBuyActivity.this));
    		String jsonStr = WapiUtil.postQuery(url, postData);
    		// The reply is handed to jsonToObject along with addrScoreResponse. onAddressLoaded
    		// later reads the status from that same field.
    		WapiUtil.jsonToObject(addrScoreResponse, jsonStr);
    		
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// A new response object is created on the UI thread before each run, so a reload never
			// reads the previous reply's fields.
			addrScoreResponse = new GrouponAddrScoreRespon();
			
			progressDialog = LoadingDialogs.create(GrouponBuyActivity.this);
			progressDialog.show();
		}
		
		@Override
		protected void onPostExecute(Void result) {

			onAddressLoaded(result);
		}

		protected void onAddressLoaded(Void result) {
			// Skips all view and dialog work once the activity has been destroyed, because the
			// task can finish after the user has left.
			if (isDestroyed()) return;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// A reply whose status is neither "ok" nor "no" only dismisses the loading dialog and
			// changes nothing else.
			if (addrScoreResponse != null && "ok".equals(addrScoreResponse.status)) {
				if (addrScoreResponse.data != null) {
					nameView.setText("收货人："+addrScoreResponse.data.realname);
    				mobileView.setText("电话："+addrScoreResponse.data.mobile);
    				addrView.setText(""+addrScoreResponse.data.address_zone+addrScoreResponse.data.address_street);
    				
    				String imgUrl = intent.getStringExtra("imgurl");
    				if (imgUrl != null) {
    					imageLoader.displayImage(imgUrl, picView);
					}
    				productTitleView.setText(intent.getStringExtra("name"));
    				specView.setText(intent.getStringExtra("price"));
    				
    				String spec = intent.getStringExtra("spec");
					if (spec != null) {
						arrView.setText(spec);
						arrView.setVisibility(View.VISIBLE);
					} else {
						arrView.setVisibility(View.GONE);
					}
					
					// The "storecount", "maxbuy" and "credits" extras must be numeric strings; a
					// missing or non-numeric value makes Integer.valueOf throw.
					storeCount = Integer.valueOf(intent.getStringExtra("storecount"));
					
					maxBuyCount = Integer.valueOf(intent.getStringExtra("maxbuy"));
					if (maxBuyCount == 0) {
						maxBuyView.setText("不限购,库存"+storeCount+"件");
					} else {
						maxBuyView.setText("(最多限购"+maxBuyCount+"件)");
					}
					
					sendModeView.setText(intent.getStringExtra("sendmode"));
					
					maxUseScore = Integer.valueOf(intent.getStringExtra("credits"));
					// The cap comes from the Intent, while the shown available balance comes from
					// the server reply.
					maxUseScoreView.setText("最多抵扣"+maxUseScore+"积分\n(可用"+addrScoreResponse.data.credits+"积分)");
					
					// Called after specView and the limits are set, so the first total uses the
					// real unit price.
					ChangePrice();
					
					setAddrVisibility(true);
				}
				
			} else if (addrScoreResponse != null && "no".equals(addrScoreResponse.status)) {
				// Only the "addressfail" case hides the form and may redirect; any other "no"
				// reply just shows the server message.
				if (addrScoreResponse.address != null && "addressfail".equals(addrScoreResponse.address)) {
					
					setAddrVisibility(false);
					
					ToastUtil.show(GrouponBuyActivity.this, addrScoreResponse.message);
					
					if (redirectToAddr) {
						Intent address_intent = new Intent(GrouponBuyActivity.this, AddressActivity.class);  
						address_intent.putExtra("type", 1);
						GrouponBuyActivity.this.startActivityForResult(address_intent, requestCode);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out); 
					}
				} else {
					ToastUtil.show(GrouponBuyActivity.this, addrScoreResponse.message);
				}
			}
		}

	}
	
	/**
	 * Posts the order using the current buyCount and usedCredits and closes the screen on success.
	 */
	class OrderSubmitTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		GrouponBuyResponse response;
		
		@Override
		protected Void doInBackground(Object... params) {
			String url = "http://shop.example/groupbuy/plugin.php?app=shop_groupbuy";
    		// The same buyCount is sent as both qty and quantity. The values are read on the
    		// background thread when the task runs, not when the dialog was shown.
    		String postData = "&store_id=" + storeId + "&action=ordersbuy&device=android&groupid="+ groupId 
    				+ "&uid="+ Integer.toString(UserSession.getUserId(GrouponBuyActivity.this)) + "&spec_id=" + specId
    				+ "&spec=" + specName + "&qty=" + buyCount + "&quantity=" + buyCount + "&credits=" + usedCredits;
    		String jsonStr = WapiUtil.postQuery(url, postData);
    		WapiUtil.jsonToObject(response, jsonStr);
    		
			return null;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// A fresh response object is prepared before the background call fills it, as in
			// AddressLoadTask.
			response = new GrouponBuyResponse();
			
			progressDialog = LoadingDialogs.create(GrouponBuyActivity.this);
			progressDialog.show();
		}

		@Override
		protected void onPostExecute(Void result) {
			onOrderSubmitted(result);
		}

		protected void onOrderSubmitted(Void result) {
			// Returns early if the activity is already destroyed, so no dialog dismissal or finish
			// is attempted on a dead screen.
			if (isDestroyed()) return;
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (response != null && "ok".equals(response.status)) {
				
				if (response.data != null) {
					// The order number is only logged; the user sees the server's message.
					Log.e("GrouponBuyActivity", "订单号："+response.data.order_no);
					
					ToastUtil.show(GrouponBuyActivity.this, response.message);
					
					// The screen closes only when the status is "ok" and data is present; a "no"
					// reply keeps the form open so the user can retry.
					finish();
				}
			} else if (response != null && "no".equals(response.status)) {
					
				ToastUtil.show(GrouponBuyActivity.this, response.message);
			}
		}

	}
}
