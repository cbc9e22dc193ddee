/*
 * Loads the saved address when the screen opens and posts the edited one on Save; both go through
 * AddressTask, which sends a form body to one endpoint with op "get" or "save" and maps the reply
 * into an AddressResponse. A loading dialog covers each request. A status of "ok" fills the fields
 * after a get, or shows the message after a save; "no" shows the server's message; any other
 * status, null included, only closes the dialog.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.AddressResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * The user's delivery address, read from and saved to the server; with extra "type" 1 it
 * returns to the screen that asked once saved.
 */
public class AddressActivity extends SwipeBackActivity implements View.OnClickListener {
	Button backButton;
	TextView titleView;
	EditText zoneEdit;
	EditText streetEdit;
	Button saveButton;
	/**
	 * Read from the intent extra with 0 as the default; only the value 1 changes what happens
	 * after a successful save.
	 */
	int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);
		type = getIntent().getIntExtra("type", 0);
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_address);
		zoneEdit = (EditText) findViewById(R.id.editTextZone);
		streetEdit = (EditText) findViewById(R.id.editTextStreet);
		saveButton = (Button) findViewById(R.id.buttonSave);
		saveButton.setOnClickListener(this);
		// The fetch starts at once, and its loading dialog covers the empty fields until the reply
		// arrives.
		new AddressTask().execute("get");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			finish();
			// overridePendingTransition must come right after finish to apply to this closing.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (v.getId() == R.id.buttonSave) {
			// Both fields must be filled; the check uses the untrimmed text, while the request
			// later trims each value.
			if (ToastUtil.isEmpty(zoneEdit.getText().toString()) || ToastUtil.isEmpty(streetEdit.getText().toString())) {
				ToastUtil.showToast(this, R.string.address_empty);
				return;
			}
			new AddressTask().execute("save");
		}
	}

	// op "get" fills the fields with the saved address; op "save" stores the typed one.
	class AddressTask extends AsyncTask<String, Void, String> {
		AddressResponse response;
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			// Each task makes its own response here, so one request never reads another request's
			// answer, and status stays null unless this reply fills it.
			response = new AddressResponse();
			dialog = LoadingDialogs.create(AddressActivity.this);
			dialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			// uid is the int from UserSession, source is fixed, and op is the string passed to
			// execute, either "get" or "save".
			String body = "uid=" + Integer.toString(UserSession.getUid(AddressActivity.this))
					+ "&source=yaoyiyao&op=" + params[0];
			// Only a save adds the trimmed zone and street; a get sends no address fields.
			if ("save".equals(params[0])) {
				body += "&zone=" + zoneEdit.getText().toString().trim()
						+ "&street=" + streetEdit.getText().toString().trim();
			}
			// The current time in milliseconds is appended for every op, so no two request bodies
			// are the same.
			body += "&time_str=" + Long.toString(System.currentTimeMillis());
			WapiUtil.jsonToObject(response, WapiUtil.postQuery(
					"http://portal.example/plugin.php?id=cutv_shake:api_auction_mail_addr", body));
			// Returning op lets onPostExecute choose between the get branch and the save branch.
			return params[0];
		}

		@Override
		protected void onPostExecute(String op) {
			dialog.dismiss();
			if ("ok".equals(response.status)) {
				if ("get".equals(op)) {
					// A missing or empty data array leaves the fields as they are, and only the
					// first entry is ever used.
					if (response.data != null && response.data.length > 0) {
						zoneEdit.setText(response.data[0].zone);
						streetEdit.setText(response.data[0].street);
					}
				} else {
					ToastUtil.showToast(AddressActivity.this, response.message);
					// With the default type 0 the screen stays open after saving and only the
					// message appears.
					if (type == 1) {
						setResult(RESULT_OK);
						finish();
					}
				}
			} else if ("no".equals(response.status)) {
				ToastUtil.showToast(AddressActivity.this, response.message);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This call pairs with StatService.onPause below, so each visible span of the screen is
		// reported to the statistics library.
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
		ToastUtil.cancel();
	}
}
