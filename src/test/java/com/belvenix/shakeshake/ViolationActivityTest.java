/*
 * Exercises the vehicle list, its search, and the add/edit screen with a seeded logged-in user.
 * setUp waits until the list holds two vehicles. row() builds a fresh row through the adapter for
 * each call and returns the holder's selectImage view, which toggles the adapter's selection.
 * open() builds the add/edit screen from an intent the list started and keeps its controller for
 * tearDown. returnResult waits for that screen to finish with RESULT_OK and delivers its result
 * intent to the list.
 */
package com.belvenix.shakeshake;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.belvenix.TestServer;
import com.belvenix.response.ViolationData;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UserSession;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

@RunWith(RobolectricTestRunner.class)
public class ViolationActivityTest {
	Context context;
	ActivityController<ViolationActivity> controller;
	ViolationActivity activity;
	/**
	 * Stays null in tests that never open the add screen, so tearDown checks it before destroying.
	 */
	ActivityController<ViolationAddActivity> addController;

	@Before
	public void setUp() throws Exception {
		TestServer.start();
		context = RuntimeEnvironment.getApplication();
		UserSession.setCflag(context, "zhhz");
		TestServer.seededUser(context);
		controller = Robolectric.buildActivity(ViolationActivity.class).setup();
		activity = controller.get();
		TestServer.waitFor(() -> activity.violations.size() == 2);
	}

	@After
	public void tearDown() {
		if (addController != null) {
			addController.destroy();
		}
		controller.destroy();
	}

	View row(int position) {
		View row = activity.adapter.getView(position, null, activity.listView);
		// With no convertView a new row is inflated on every call. Selection state therefore lives
		// in the adapter, not in the view.
		return ((ViolationActivity.ViolationListAdapter.ViewHolder) row.getTag()).selectImage;
	}

	/** Opens the add screen the way the list screen launches it, and returns its result to the list. */
	ViolationAddActivity open(Intent intent) {
		assertEquals(ViolationAddActivity.class.getName(), intent.getComponent().getClassName());
		addController = Robolectric.buildActivity(ViolationAddActivity.class, intent).setup();
		return addController.get();
	}

	void returnResult(ViolationAddActivity add) throws Exception {
		TestServer.waitFor(() -> add.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		// Callers only peek at the list's for-result request, so it is still queued here.
		// getNextStartedActivityForResult consumes it and pairs the result with it.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, shadowOf(add).getResultIntent());
	}

	@Test
	public void selectsAVehicleAndLooksUpItsViolations() throws Exception {
		activity.searchButton.performClick();
		// Searching with no vehicle selected shows the enterselectcarinfo toast and opens nothing.
		assertEquals(context.getString(R.string.enterselectcarinfo), ShadowToast.getTextOfLatestToast());
		row(0).performClick();
		assertEquals(0, activity.adapter.getSelectedIndex());
		// Clicking the same row twice clears the selection back to -1.
		row(1).performClick();
		row(1).performClick();
		assertEquals(-1, activity.adapter.getSelectedIndex());
		row(0).performClick();
		activity.searchButton.performClick();
		// The lookup is asynchronous, so the test waits for the web activity to be started.
		TestServer.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(ServiceWebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("粤B12345", web.getStringExtra("title"));
		// Fetches the page URL handed to the web screen and checks the violation text inside it.
		try (InputStream in = new URL(web.getStringExtra("url")).openStream()) {
			assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("闯红灯 罚款200元 扣6分"));
		}
	}

	@Test
	public void addsAVehicleAndTheListReloads() throws Exception {
		assertEquals("", activity.rightButton.getText().toString());
		activity.rightButton.performClick();
		ViolationAddActivity add = open(shadowOf(activity).peekNextStartedActivityForResult().intent);
		// An empty form stops at the entercarnum toast.
		add.saveButton.performClick();
		assertEquals(context.getString(R.string.entercarnum), ShadowToast.getTextOfLatestToast());
		add.provinceLayout.performClick();
		// Province item 15 and type item 24 produce the saved vehicle "鲁R66666" with vehicle_type
		// "26". The plate typed as "r66666" comes back upper-cased behind the province.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(15);
		add.typeLayout.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(24);
		add.plateEdit.setText("r66666");
		add.frameEdit.setText("F1");
		// With a plate and frame number but no engine number, save stops at the entercarenginenum
		// toast.
		add.saveButton.performClick();
		assertEquals(context.getString(R.string.entercarenginenum), ShadowToast.getTextOfLatestToast());
		add.engineEdit.setText("E1");
		add.nameEdit.setText("张三");
		add.saveButton.performClick();
		returnResult(add);
		TestServer.waitFor(() -> activity.violations.size() == 3);
		ViolationData added = activity.violations.get(2);
		assertEquals("鲁R66666", added.vehicle);
		assertEquals("26", added.vehicle_type);
		// After the reload adds the third vehicle, the selection is reset to -1.
		assertEquals(-1, activity.adapter.getSelectedIndex());
	}

	@Test
	public void editsAndDeletesAVehicle() throws Exception {
		// Clicking the row itself (position 1) opens the edit screen prefilled with the second
		// vehicle.
		activity.listView.performItemClick(null, 1, 1);
		Intent edit = shadowOf(activity).peekNextStartedActivityForResult().intent;
		ViolationAddActivity add = open(edit);
		assertEquals("鲁", add.provinceText.getText().toString());
		assertEquals("R88888", add.plateEdit.getText().toString());
		assertEquals("香港入出境车", add.typeText.getText().toString());
		// Changing the plate to the first vehicle's plate makes the save hit the duplicate toast,
		// and the screen stays open.
		add.plateEdit.setText("B12345");
		add.provinceText.setText("粤");
		add.saveButton.performClick();
		TestServer.waitFor(() -> "该车辆已添加".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		// In edit mode the right button deletes, after a confirmation dialog.
		assertEquals("删除", add.rightButton.getText().toString());
		add.rightButton.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		returnResult(add);
		// the list drops the deleted row at once, not only once the reload is in
		assertEquals(0, activity.listView.getCount());
		TestServer.waitFor(() -> activity.violations.size() == 1);
		assertEquals("粤B12345", activity.violations.get(0).vehicle);
	}
}
