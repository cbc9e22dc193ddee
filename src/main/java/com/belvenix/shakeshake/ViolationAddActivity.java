/*
 * Form for creating a vehicle record, or for editing and deleting one when a ViolationData arrives
 * as the "violationData" intent extra. In edit mode initData splits the stored plate into province
 * and number, maps the numeric type code back to a type name and fills the fields. onClick
 * validates the form and maps the type name forward to its code before SaveViolationTask posts
 * either a create or an update. Province and type are picked from list dialogs over the provinces
 * and carTypes arrays. A successful save or delete finishes with RESULT_OK and status "ok", which
 * the list screen uses to reload.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.DeleteCarInfoResponse;
import com.belvenix.response.SaveCarInfoResponse;
import com.belvenix.response.ViolationData;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ViolationAddActivity extends SwipeBackActivity implements
		View.OnClickListener {
	Button leftButton;
	Button rightButton;
	TextView titleView;
	Button saveButton;
	RelativeLayout provinceLayout;
	TextView provinceText;
	EditText plateEdit;
	RelativeLayout typeLayout;
	TextView typeText;
	EditText frameEdit;
	EditText engineEdit;
	EditText nameEdit;
	
	/**
	 * Null in create mode; when set, a save becomes an update that sends its pid, and the right
	 * button deletes instead of closing.
	 */
	ViolationData violationData;
	
	String [] provinces = new String[]{"粤","京","津","冀","晋","蒙","辽","吉","黑","沪","苏","浙","皖","闽","赣","鲁","豫","鄂","湘","桂","琼","渝","川","贵","云","藏","陕","甘","青","宁","新","港","澳"};
	/**
	 * Order matters: changeCarType2Index and initData turn positions in this array into type codes
	 * and back, so inserting or reordering entries changes the codes sent to the server.
	 */
	String [] carTypes = new String[]{"大型汽车","小型汽车","使馆汽车","领馆汽车","境外汽车","外籍汽车","两、三轮摩托车","轻便摩托车","使馆摩托车","领馆摩托车","境外摩托车","外籍摩托车 ","农用运输车","拖拉机","挂车","教练汽车","教练摩托车","试验汽车","试验摩托车","临时入境汽车","临时入境摩托车","临时行驶车","警用汽车","警用摩托车","香港入出境车","澳门入出境车"};
	
	/**
	 * Returns "" for a null or empty type or for text not found in carTypes, such as the field's
	 * text before any type is picked; otherwise a two-digit code. Examples: index 1 gives "02",
	 * index 23 gives "24", index 24 gives "26", index 25 gives "27".
	 */
	public String changeCarType2Index(String type) {
		String result = "";
		if(type == null || "".equals(type)) {
			return result;
		}
		
		// Two-digit, 1-based type code; the last two types skip code 25
		for(int i=0;i<carTypes.length;i++) {
			if(carTypes[i].equals(type)) {
				if(i == 24 || i == 25) {
					result = (i+2) < 10 ? "0"+(i+2) : ""+(i+2);
				} else {
					result = (i+1) < 10 ? "0"+(i+1) : ""+(i+1);
				}
				break;
			}
		}
		return result;
	}
	
	/**
	 * Must run after initView because it writes into the views that initView looks up. Expects a
	 * non-empty vehicle string, whose first character becomes the province, and a numeric
	 * vehicle_type, since parseInt throws on anything else.
	 */
	public void initData() {
		violationData = (ViolationData) getIntent().getSerializableExtra("violationData");
		if(violationData != null) {
			String carProvince = violationData.vehicle.substring(0, 1);
			plateNumber = violationData.vehicle.substring(1, violationData.vehicle.length());
			vehicleTypeCode = violationData.vehicle_type;
			int typeIndex = Integer.parseInt(vehicleTypeCode);
			// Inverse of changeCarType2Index: code "26" becomes index 24 and "02" becomes index 1.
			// A code outside the array, such as "00" giving index -1, falls back to index 1.
			if(typeIndex > 24) {
				typeIndex -= 2;
			} else {
				typeIndex -= 1;
			}
			if(typeIndex < 0 || typeIndex >= carTypes.length) {
				typeIndex = 1;
			}
			String carType = carTypes[typeIndex];
			frameNo = violationData.frame_no;
			engineNo = violationData.engine_no;
			ownerName = violationData.owner_name;
			
			provinceText.setText(carProvince);
			plateEdit.setText(plateNumber);
			typeText.setText(carType);
			frameEdit.setText(frameNo);
			engineEdit.setText(engineNo);
			nameEdit.setText(ownerName);
		}
	}
	
	public void initView() {
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		rightButton = (Button)findViewById(R.id.buttonright);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setBackgroundResource(R.drawable.rubbish_btn);
		rightButton.setText(R.string.delete);
		rightButton.setOnClickListener(this);
		titleView = (TextView)findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_violationadd);
		
		saveButton = (Button)findViewById(R.id.buttonSave);
		saveButton.setOnClickListener(this);
		
		provinceLayout = (RelativeLayout) findViewById(R.id.relativeLayoutCarNumFirst);
		provinceLayout.setOnClickListener(this);
		provinceText = (TextView) findViewById(R.id.textViewCarNumFirst);
		plateEdit = (EditText) findViewById(R.id.editTextCarNumLast);
		
		typeLayout = (RelativeLayout) findViewById(R.id.relativeLayoutCarType);
		typeLayout.setOnClickListener(this);
		typeText = (TextView) findViewById(R.id.textViewCarType);
		frameEdit = (EditText) findViewById(R.id.editTextCarBodyNum);
		engineEdit = (EditText) findViewById(R.id.editTextEngineNum);
		nameEdit = (EditText) findViewById(R.id.editTextName);
	}
	

	/**
	 * Form values captured by onClick or initData and read later by SaveViolationTask on its
	 * background thread.
	 */
	String vehicleTypeCode;
	String frameNo;
	String engineNo;
	String ownerName;
	String plateNumber;
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if(id == R.id.buttonright) {
			// In create mode there is nothing to delete, so this button only closes the form; in
			// edit mode the deletion is first confirmed in a dialog.
			if(violationData == null) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else {
				new AlertDialog.Builder(this).setTitle("确定删除？").setMessage("删除此条车辆信息").setPositiveButton("确定", new ViolationDeleteConfirmListener(this)).setNegativeButton("取消", null).show();
			}
		} else if(id == R.id.buttonSave) {
			// Fields are checked in screen order, and the first empty one stops the save with its
			// own toast and a shake; trim makes whitespace-only input count as empty.
			plateNumber = plateEdit.getText().toString().trim();
			if("".equals(plateNumber) || plateNumber == null) {
				ToastUtil.show(this, R.string.entercarnum);
				
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				saveButton.startAnimation(shake);
				
				return;
			}
			
			// The type is not validated: a type that was never picked, or is unknown, yields an
			// empty code that is still sent.
			vehicleTypeCode = changeCarType2Index(typeText.getText().toString());
			
			frameNo = frameEdit.getText().toString().trim();
			if("".equals(frameNo) || frameNo == null) {
				ToastUtil.show(this, R.string.entercarbodynum);
				
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				saveButton.startAnimation(shake);
				
				return;
			}
			
			engineNo = engineEdit.getText().toString().trim();
			if("".equals(engineNo) || engineNo == null) {
				ToastUtil.show(this, R.string.entercarenginenum);
				
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				saveButton.startAnimation(shake);
				
				return;
			}
			
			ownerName = nameEdit.getText().toString().trim();
			if("".equals(ownerName) || ownerName == null) {
				ToastUtil.show(this, R.string.entercarhostname);
				
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				saveButton.startAnimation(shake);
				
				return;
			}
			
			new SaveViolationTask().execute();
		} else if(id == R.id.relativeLayoutCarNumFirst) {
			// Each choice is applied by the listener object, which is handed this activity; Cancel
			// just closes the dialog.
			new AlertDialog.Builder(this).setTitle("省份").setItems(provinces, new ViolationProvinceSelectListener(this)).setNegativeButton("取消", null).show();
		} else if(id == R.id.relativeLayoutCarType) {
			new AlertDialog.Builder(this).setTitle("车辆类型").setItems(carTypes, new ViolationCarTypeSelectListener(this)).setNegativeButton("取消", null).show();
		}
	}

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_violationadd);
		initView();
		initData();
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



	private class SaveViolationTask extends AsyncTask<Object,Void,Void> {
		Dialog progressDialog = null;
		
		/** 保存返回结果*/
		SaveCarInfoResponse saveResponse;
		
		/**
		 * 任务开始前，初始化界面、数据等等
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			saveResponse = new SaveCarInfoResponse();
			progressDialog = LoadingDialogs.create(ViolationAddActivity.this);
			progressDialog.show();
		}
		
		/**
		 * 执行后台服务
		 */
		@Override
		protected Void doInBackground(Object... params) {
			String url;
			StringBuffer sb = new StringBuffer();
			sb.append("&source=yaoyiyao");
			sb.append("&cflag="+UserSession.getCflag(ViolationAddActivity.this));
			sb.append("&uid="+UserSession.getUid(ViolationAddActivity.this));
			sb.append("&time_str="+System.currentTimeMillis());
			
			// The endpoint depends on the mode, and only an update carries the existing record's
			// pid.
			if(violationData == null) {
				url = "http://api.shake.example/plugin.php?id=cutv_shake:api_wz_create_plate";
			} else {
				url = "http://api.shake.example/plugin.php?id=cutv_shake:api_wz_update_plate";
				sb.append("&pid="+violationData.pid);
			}
			// The vehicle sent is the chosen province text followed by the plate in upper case, so
			// an entry of "ab123" is sent as the province character plus "AB123".
			sb.append("&vehicle="+provinceText.getText().toString()+plateNumber.toUpperCase());
			sb.append("&vehicle_type="+vehicleTypeCode);
			sb.append("&frame_no="+frameNo);
			sb.append("&engine_no="+engineNo);
			sb.append("&owner_name="+ownerName);
			
			String query = sb.toString();
			String jsonText = WapiUtil.postQuery(url, query);
			WapiUtil.jsonToObject(saveResponse, jsonText);
			
			return null;
		}
		
		/**
		 * 任务完成后，处理结果
		 */
		protected void onPostExecute(Void v) {
			showSaveResult(v);
		}
		
		protected void showSaveResult(Void v) {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			// On "ok" the result intent carries status "ok" back to the caller; "no" shows the
			// server message and keeps the form open for correction; any other status only closes
			// the dialog.
			if(saveResponse != null && "ok".equals(saveResponse.status)) {
				ToastUtil.show(ViolationAddActivity.this, saveResponse.message);
				Intent intent = new Intent();
				intent.putExtra("status", "ok");
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else if(saveResponse != null && "no".equals(saveResponse.status)) {
				ToastUtil.show(ViolationAddActivity.this, saveResponse.message);
			}
		}
	}
	
	class DeleteViolationTask extends AsyncTask<Object,Void,Void> {
		/** 删除返回结果*/
		DeleteCarInfoResponse deleteResponse;
		
		Dialog progressDialog = null;
		
		/**
		 * 任务开始前，初始化界面、数据等等
		 */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			deleteResponse = new DeleteCarInfoResponse();
			progressDialog = LoadingDialogs.create(ViolationAddActivity.this);
			progressDialog.show();
		}
		
		/**
		 * 执行后台服务
		 */
		@Override
		protected Void doInBackground(Object... params) {
			// With no record no request is made, and deleteResponse stays as it was constructed in
			// onPreExecute.
			if(violationData != null) {
				String url = "http://api.shake.example/plugin.php?id=cutv_shake:api_wz_delete_plate";
				StringBuffer sb = new StringBuffer();
				sb.append("&source=yaoyiyao");
				sb.append("&cflag="+UserSession.getCflag(ViolationAddActivity.this));
				sb.append("&uid="+UserSession.getUid(ViolationAddActivity.this));
				sb.append("&time_str="+System.currentTimeMillis());
				sb.append("&pid="+violationData.pid);
				String query = sb.toString();
				String jsonText = WapiUtil.postQuery(url, query);
				WapiUtil.jsonToObject(deleteResponse, jsonText);
				
			}
			return null;
		}
		
		/**
		 * 任务完成后，处理结果
		 */
		protected void onPostExecute(Void v) {
			showDeleteResult(v);
		}
		
		protected void showDeleteResult(Void v) {
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			// Success shows a fixed message rather than the server's, then returns the same "ok"
			// result as a save so the list screen reloads.
			if(deleteResponse != null && "ok".equals(deleteResponse.status)) {
				ToastUtil.show(ViolationAddActivity.this, "删除成功！");
				Intent intent = new Intent();
				intent.putExtra("status", "ok");
				setResult(RESULT_OK, intent);
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else if(deleteResponse != null && "no".equals(deleteResponse.status)) {
				ToastUtil.show(ViolationAddActivity.this, deleteResponse.message);
			}
		}
	}
}
