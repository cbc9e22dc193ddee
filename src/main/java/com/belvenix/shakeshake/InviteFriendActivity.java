/*
 * Collects up to five phone numbers, fetches the user's invitation code from a web endpoint and
 * texts it to each entered number, with a second button that fetches the same code for a
 * WeChat-style invite. Numbers come from typed input or from the system contact picker, which
 * reports back through onActivityResult into the matching slot. Pressing invite validates every
 * non-empty field, copies the trimmed text into the phoneNNumber fields, and then runs
 * InviteSmsTask. That task reads those fields later, on the UI thread, to send the messages.
 * Sending is blocked unless onCreate obtained a non-empty IMEI.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.telephony.gsm.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.InviteFriendResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Activity with swipe-back support; it handles clicks for all its buttons itself, so onClick
 * dispatches on the view id.
 */
public class InviteFriendActivity extends SwipeBackActivity implements
		View.OnClickListener {
	Button backButton;
	TextView titleView;
	Button inviteButton;
	ImageView addButton1;
	ImageView addButton2;
	ImageView addButton3;
	ImageView addButton4;
	ImageView addButton5;
	ImageView clearButton1;
	ImageView clearButton2;
	ImageView clearButton3;
	ImageView clearButton4;
	ImageView clearButton5;
	EditText phoneInput1;
	EditText phoneInput2;
	EditText phoneInput3;
	EditText phoneInput4;
	EditText phoneInput5;
	Button wxInviteButton;
	/**
	 * Slot 1..5 whose contact pick is in progress; -1 means none. onActivityResult sets it from
	 * the request code and resets it to -1 once the field is filled.
	 */
	int selectedSlot=-1;
	/**
	 * Offset added to slot numbers to form request codes. It is 0, so the request code for slot 3
	 * is 3, which is why onActivityResult can compare requestCode directly with 1..5.
	 */
	int requestBase=0;
	/**
	 * Device id set in onCreate. It is sent with every invitation-code request, and the SMS invite
	 * refuses to start while it is null or empty.
	 */
	String imei;
	/**
	 * Trimmed, validated contents of the five inputs, written by the invite click. An empty string
	 * means the slot is skipped when messages are sent.
	 */
	String phone1Number="";
	String phone2Number="";
	String phone3Number="";
	String phone4Number="";
	String phone5Number="";
	
	
	/**
	 * Sends one plain SMS with no sent or delivery callbacks. A failure inside SmsManager is not
	 * reported back to the caller.
	 */
	public void SendSMS(String number, String text) {
		SmsManager.getDefault().sendTextMessage(number, null, text, null, null);
	}
	
	/**
	 * Fetches the invite code off the UI thread, then sends one SMS per filled slot and closes the
	 * activity on success. The progress dialog is shown in onPreExecute and dismissed at the end
	 * of sendInviteMessages on every path.
	 */
	private class InviteSmsTask extends AsyncTask<Object, Object, Object> {
        /**
         * Created in onPreExecute on the UI thread, so it is never null when the background
         * request fills it or when onPostExecute reads it.
         */
        InviteFriendResponse response;
        Dialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            response = new InviteFriendResponse();
            progressDialog = LoadingDialogs.create(InviteFriendActivity.this);
            progressDialog.show();
        }
        
        /**
         * Builds the form body from the session uid, the current time in milliseconds and the
         * IMEI, for example "&uid=42&time_str=1700000000000&imei=..." for uid 42. It posts that
         * body and hands the reply text to WapiUtil.jsonToObject together with response. Always
         * returns null, so the result passed on is unused.
         */
        protected Void fetchInviteCode(Object... params) {
			String urlString = "http://api.example/uc_yaoyiyao/synchronous.php?action=invitation_code";
			String postData = "&uid=" + Integer.toString(UserSession.getUid(InviteFriendActivity.this))
					+ "&time_str=" + Long.toString(System.currentTimeMillis()) + "&imei=" + imei;
			String resultString = WapiUtil.postQuery(urlString, postData);
			WapiUtil.jsonToObject(response, resultString);
            return null;
        }
        
		/**
		 * Runs on the UI thread via onPostExecute. Each non-empty number gets the same text: the
		 * chosen prefix, then response.data.invitation_code, then a download line picked by the
		 * same version flags.
		 */
		protected void sendInviteMessages(Void result) {
			String inviteMessage = "";
			// Version flags select the prefix: Sz with St gives the first variant, Sz without St
			// the second, Hn the third, and anything else the default.
			if (ToastUtil.isSzVersion == true) {
				if (ToastUtil.isStVersion == true) {
					inviteMessage = "\"示例一台 送欢乐\",摇手机抢积分兑大礼，邀请您试玩，我的邀请码是：";
				} else {
					inviteMessage = "\"摇一摇 送欢乐\",示例二台\"摇一摇\",摇手机抢积分兑大礼，邀请您试玩，我的邀请码是：";
				}
			} else if (ToastUtil.isHnVersion == true) {
				inviteMessage = "\"示例三台 送欢乐\",摇手机抢积分兑大礼，邀请您试玩，我的邀请码是：";
			} else {
				inviteMessage = "\"摇看 送欢乐\",摇手机抢积分兑大礼，邀请您试玩，我的邀请码是：";
			}
			// Only an "ok" status sends messages. A "no" status shows the server message and
			// leaves the user on the screen to retry, and any other status just closes the dialog.
			if (response != null && "ok".equals(response.status)){
				if (!"".equals(phone1Number)) {
					if (ToastUtil.isSzVersion == true) {
						SendSMS(phone1Number, inviteMessage + response.data.invitation_code + (ToastUtil.isStVersion == true ? "下载请点http://app-one.example/app/" : "下载请点http://app-two.example"));
					} else {
						if (ToastUtil.isHnVersion == true) {
							SendSMS(phone1Number, inviteMessage + response.data.invitation_code + "下载请点http://app-three.example");
						} else {
							SendSMS(phone1Number, inviteMessage + response.data.invitation_code + "下载请点http://app-four.example");
						}
					}
				}
				if (!"".equals(phone2Number)) {
					if (ToastUtil.isSzVersion == true) {
						SendSMS(phone2Number, inviteMessage + response.data.invitation_code + (ToastUtil.isStVersion == true ? "下载请点http://app-one.example/app/" : "下载请点http://app-two.example"));
					} else {
						if (ToastUtil.isHnVersion == true) {
							SendSMS(phone2Number, inviteMessage + response.data.invitation_code + "下载请点http://app-three.example");
						} else {
							SendSMS(phone2Number, inviteMessage + response.data.invitation_code + "下载请点http://app-four.example");
						}
					}
				}
				if (!"".equals(phone3Number)) {
					if (ToastUtil.isSzVersion == true) {
						SendSMS(phone3Number, inviteMessage + response.data.invitation_code + (ToastUtil.isStVersion == true ? "下载请点http://app-one.example/app/" : "下载请点http://app-two.example"));
					} else {
						if (ToastUtil.isHnVersion == true) {
							SendSMS(phone3Number, inviteMessage + response.data.invitation_code + "下载请点http://app-three.example");
						} else {
							SendSMS(phone3Number, inviteMessage + response.data.invitation_code + "下载请点http://app-four.example");
						}
					}
				}
				if (!"".equals(phone4Number)) {
					if (ToastUtil.isSzVersion == true) {
						SendSMS(phone4Number, inviteMessage + response.data.invitation_code + (ToastUtil.isStVersion == true ? "下载请点http://app-one.example/app/" : "下载请点http://app-two.example"));
					} else {
						if (ToastUtil.isHnVersion == true) {
							SendSMS(phone4Number, inviteMessage + response.data.invitation_code + "下载请点http://app-three.example");
						} else {
							SendSMS(phone4Number, inviteMessage + response.data.invitation_code + "下载请点http://app-four.example");
						}
					}
				}
				if (!"".equals(phone5Number)) {
					if (ToastUtil.isSzVersion == true) {
						SendSMS(phone5Number, inviteMessage + response.data.invitation_code + (ToastUtil.isStVersion == true ? "下载请点http://app-one.example/app/" : "下载请点http://app-two.example"));
					} else {
						if (ToastUtil.isHnVersion == true) {
							SendSMS(phone5Number, inviteMessage + response.data.invitation_code + "下载请点http://app-three.example");
						} else {
							SendSMS(phone5Number, inviteMessage + response.data.invitation_code + "下载请点http://app-four.example");
						}
					}
				}
				// The dialog is dismissed below even though finish() has already been requested;
				// finish only schedules the teardown.
				ToastUtil.showToast(InviteFriendActivity.this, "邀请好友信息已发送！");
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(InviteFriendActivity.this, response.message);
			}
			progressDialog.dismiss();
		}

		@Override
		protected Object doInBackground(Object... params) {
			return fetchInviteCode(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			sendInviteMessages((Void) result);
		}
	}
	/**
	 * Must run after setContentView, because every findViewById here expects the invite layout.
	 * Add buttons open the contact picker, delete buttons clear their field, and each input gets
	 * its own watcher instance.
	 */
	public void initView() {
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_invitefriend);
		inviteButton = (Button) findViewById(R.id.buttonInvite);
		inviteButton.setOnClickListener(this);
		wxInviteButton = (Button) findViewById(R.id.buttonWXInvite);
		wxInviteButton.setOnClickListener(this);
		addButton1 = (ImageView) findViewById(R.id.imageViewAdd1);
		addButton1.setOnClickListener(this);
		addButton2 = (ImageView) findViewById(R.id.imageViewAdd2);
		addButton2.setOnClickListener(this);
		addButton3 = (ImageView) findViewById(R.id.imageViewAdd3);
		addButton3.setOnClickListener(this);
		addButton4 = (ImageView) findViewById(R.id.imageViewAdd4);
		addButton4.setOnClickListener(this);
		addButton5 = (ImageView) findViewById(R.id.imageViewAdd5);
		addButton5.setOnClickListener(this);
		clearButton1 = (ImageView) findViewById(R.id.imageViewDel1);
		clearButton1.setOnClickListener(this);
		clearButton2 = (ImageView) findViewById(R.id.imageViewDel2);
		clearButton2.setOnClickListener(this);
		clearButton3 = (ImageView) findViewById(R.id.imageViewDel3);
		clearButton3.setOnClickListener(this);
		clearButton4 = (ImageView) findViewById(R.id.imageViewDel4);
		clearButton4.setOnClickListener(this);
		clearButton5 = (ImageView) findViewById(R.id.imageViewDel5);
		clearButton5.setOnClickListener(this);
		phoneInput1=(EditText) findViewById(R.id.editTextPhone1);
		phoneInput1.addTextChangedListener(new PhoneTextWatcher1(this));
		phoneInput2=(EditText) findViewById(R.id.editTextPhone2);
		phoneInput2.addTextChangedListener(new PhoneTextWatcher2(this));
		phoneInput3=(EditText) findViewById(R.id.editTextPhone3);
		phoneInput3.addTextChangedListener(new PhoneTextWatcher3(this));
		phoneInput4=(EditText) findViewById(R.id.editTextPhone4);
		phoneInput4.addTextChangedListener(new PhoneTextWatcher4(this));
		phoneInput5=(EditText) findViewById(R.id.editTextPhone5);
		phoneInput5.addTextChangedListener(new PhoneTextWatcher5(this));
	}
	
	
	/**
	 * Fills the slot's input from the picked contact. The first phone row of that contact is used,
	 * and any exception, for example a contact with no phone row, is swallowed so that nothing
	 * changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// request codes requestBase+1 .. requestBase+5 belong to the five phone slots
		if(requestCode > requestBase && requestCode <= requestBase + 5){
			if(data!=null){  
				Uri contactData = data.getData();  
				if(contactData!=null){
					try{
						ContentResolver contentResolver = getContentResolver();  
					    @SuppressWarnings("deprecation")
						Cursor cursor = managedQuery(contactData, null, null, null, null);  
					    cursor.moveToFirst();
					    String username = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));  
					    String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));  
					    // Looks up the phone rows of the picked contact by its _ID. Only the first
					    // row is read, so a contact with several numbers contributes just one.
					    Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);  
					    phone.moveToNext();  
					    String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
					    // Picker numbers often contain spaces or hyphens, which would fail
					    // isValidPhone at invite time, so they are stripped here.
					    usernumber=replaceBlank(usernumber);
					    // Because requestBase is 0, the request code equals the slot number, which
					    // selects the input below.
					    selectedSlot=requestCode;
					    Log.i("InviteFriendActivity", "测试返回 username="+username+"--phone="+usernumber+"--arg0="+requestCode);
					    if(selectedSlot==1){
					    	phoneInput1.setText(usernumber);
					    }else if(selectedSlot==2){
					    	phoneInput2.setText(usernumber);
					    }else if(selectedSlot==3){
					    	phoneInput3.setText(usernumber);
					    }else if(selectedSlot==4){
					    	phoneInput4.setText(usernumber);
					    }else if(selectedSlot==5){
					    	phoneInput5.setText(usernumber);
					    }
					    selectedSlot=-1;
					}catch(Exception e){
					}
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		// Add buttons record the slot and launch ACTION_PICK on contacts with request code
		// requestBase+slot. Delete buttons only clear the text; the phoneNNumber fields are
		// refreshed on the next invite click.
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.imageViewAdd1:
			selectedSlot=1;
			startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI),requestBase+selectedSlot);
			break;
		case R.id.imageViewAdd2:
			selectedSlot=2;
			startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI),requestBase+selectedSlot);
			break;
		case R.id.imageViewAdd3:
			selectedSlot=3;
			startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI),requestBase+selectedSlot);
			break;
		case R.id.imageViewAdd4:
			selectedSlot=4;
			startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI),requestBase+selectedSlot);
			break;
		case R.id.imageViewAdd5:
			selectedSlot=5;
			startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI),requestBase+selectedSlot);
			break;
		case R.id.imageViewDel1:
			phoneInput1.setText("");
			break;
		case R.id.imageViewDel2:
			phoneInput2.setText("");
			break;
		case R.id.imageViewDel3:
			phoneInput3.setText("");
			break;
		case R.id.imageViewDel4:
			phoneInput4.setText("");
			break;
		case R.id.imageViewDel5:
			phoneInput5.setText("");
			break;
		// Validation runs slot by slot. The first invalid non-empty number shows a slot-specific
		// toast, shakes the button and breaks out of the switch, so no task starts. Later fields
		// then keep whatever values they held before.
		case R.id.buttonInvite:
			if (imei != null && !"".equals(imei)) {
				phone1Number=phoneInput1.getText().toString().trim();
				if(!"".equals(phone1Number)){
					if(!ToastUtil.isValidPhone(phone1Number)){
						ToastUtil.showToast(InviteFriendActivity.this, "邀请好友第一栏手机号码有误！");
						inviteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
						break;
					}
				}
				phone2Number=phoneInput2.getText().toString().trim();
				if(!"".equals(phone2Number)){
					if(!ToastUtil.isValidPhone(phone2Number)){
						ToastUtil.showToast(InviteFriendActivity.this, "邀请好友第二栏手机号码有误！");
						inviteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
						break;
					}
				}

				phone3Number=phoneInput3.getText().toString().trim();
				if(!"".equals(phone3Number)){
					if(!ToastUtil.isValidPhone(phone3Number)){
						ToastUtil.showToast(InviteFriendActivity.this, "邀请好友第三栏手机号码有误！");
						inviteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
						break;
					}
				}
				phone4Number=phoneInput4.getText().toString().trim();
				if(!"".equals(phone4Number)){
					if(!ToastUtil.isValidPhone(phone4Number)){
						ToastUtil.showToast(InviteFriendActivity.this, "邀请好友第四栏手机号码有误！");
						inviteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
						break;
					}
				}
				phone5Number=phoneInput5.getText().toString().trim();
				if(!"".equals(phone5Number)){
					if(!ToastUtil.isValidPhone(phone5Number)){
						ToastUtil.showToast(InviteFriendActivity.this, "邀请好友第五栏手机号码有误！");
						inviteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
						break;
					}
				}
				// All five empty is treated like an input error. At least one valid number is
				// needed before the network request runs.
				if("".equals(phone1Number)&&"".equals(phone2Number)&&"".equals(phone3Number)&&"".equals(phone4Number)&&"".equals(phone5Number)){
					ToastUtil.showToast(InviteFriendActivity.this, "请输入邀请好友的手机号码！");
					inviteButton.startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
				}else{
					new InviteSmsTask().execute();
				}
			}
			else {
				ToastUtil.showToast(InviteFriendActivity.this, "获取手机IMEI号异常！");
			}
			break;
		// Starts the code fetch without reading the phone fields or checking the IMEI. Control
		// then falls into default, which only breaks.
		case R.id.buttonWXInvite:
			new InviteWxTask().execute();
		default:
			break;
		}
	}

	
	/**
	 * Same request as InviteSmsTask, but no messages are sent and the activity is not finished. On
	 * "ok" it only clears ToastUtil.pendingDialog, and on "no" it shows the server message.
	 */
	private class InviteWxTask extends AsyncTask<Object, Object, Object> {
        InviteFriendResponse response;
        Dialog progressDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            response = new InviteFriendResponse();
            progressDialog = LoadingDialogs.create(InviteFriendActivity.this);
            progressDialog.show();
        }
        
        /**
         * Identical body and request to InviteSmsTask.fetchInviteCode; the reply fills this task's
         * own response object.
         */
        protected Void fetchInviteCode(Object... params) {
			String urlString = "http://api.example/uc_yaoyiyao/synchronous.php?action=invitation_code";
			String postData = "&uid=" + Integer.toString(UserSession.getUid(InviteFriendActivity.this))
					+ "&time_str=" + Long.toString(System.currentTimeMillis()) + "&imei=" + imei;
			String resultString = WapiUtil.postQuery(urlString, postData);
			WapiUtil.jsonToObject(response, resultString);
            return null;
        }
        
		/**
		 * Closes the dialog first, so the toast below is shown with no progress dialog in front of
		 * it.
		 */
		protected void finishWxInvite(Void result) {
			progressDialog.dismiss();
			if (response != null && "ok".equals(response.status)){
				ToastUtil.pendingDialog = null;
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(InviteFriendActivity.this, response.message);
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			return fetchInviteCode(params);
		}

		@Override
		protected void onPostExecute(Object result) {
			finishWxInvite((Void) result);
		}
	}
	
	/**
	 * Returns "" for null input; otherwise it removes hyphens and whitespace, so "138-0000 0000"
	 * becomes "13800000000". The \s* alternative also matches empty spans, which replaceAll turns
	 * into empty replacements without changing the text.
	 */
	public String replaceBlank(String str) {  
        String dest = "";  
        if (str!=null) {  
            Pattern p = Pattern.compile("-|\\s*|\t|\r|\n");  
            Matcher m = p.matcher(str);  
            dest = m.replaceAll("");  
        }  
        return dest;  
    } 
	
	/**
	 * The IMEI is read before initView. When the telephony manager returns an empty id,
	 * UserSession.fallbackImei supplies one, so the invite check in onClick only fails if that
	 * also returns empty.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriend);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		imei = tm.getDeviceId();
		if (ToastUtil.isEmpty(imei)) {
			imei = UserSession.fallbackImei(this);
		}
		initView();
	}
	/**
	 * Cancels any toast still showing when the screen is destroyed, for example the confirmation
	 * shown just before finish().
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancel();
	}

	/**
	 * The StatService resume and pause calls are paired, so each visible period of this screen is
	 * recorded.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
}
