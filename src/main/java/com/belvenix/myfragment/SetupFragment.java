/*
 * Builds the settings screen, whose rows check for updates, open the about screen and clear the
 * cache, and shows the app's version name. Each row click goes through onClick, keyed by view id.
 * The update check runs on its own thread while a loading dialog is shown. A cache clear runs
 * through CacheClearTask, and the cleaning flag blocks a second clear until CacheClearedListener
 * resets it.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.service.CacheClearTask;
import com.belvenix.shakeshake.AboutActivity;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.UpdateChecker;
import com.belvenix.util.ToastUtil;

public class SetupFragment extends Fragment implements View.OnClickListener{

	Activity activity=null;
	
	Button leftButton;
	TextView titleView;
	
	RelativeLayout checkUpdateRow,aboutRow,cleanRow,recommendRow;
	TextView versionView;
	/**
	 * True from the start of a clear until CacheClearedListener.onCacheCleared; initViews resets
	 * it each time the view is created.
	 */
	boolean cleaning;
	
	private CharSequence[] shareItems={"微信","朋友圈","取消"};
	
	public void initViews(View view){
		cleaning=false;
		activity=getActivity();
		leftButton=(Button)view.findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.INVISIBLE);
		leftButton.setOnClickListener(this);
		titleView=(TextView)view.findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_setup);
		
		checkUpdateRow=(RelativeLayout)view.findViewById(R.id.rl_checkupdate);
		checkUpdateRow.setOnClickListener(this);
		aboutRow=(RelativeLayout)view.findViewById(R.id.rl_about);
		aboutRow.setOnClickListener(this);
		cleanRow=(RelativeLayout)view.findViewById(R.id.rl_clean);
		cleanRow.setOnClickListener(this);
		recommendRow=(RelativeLayout)view.findViewById(R.id.rl_recommend);
		recommendRow.setOnClickListener(this);
		
		versionView=(TextView)view.findViewById(R.id.textviewversioncode);
		PackageManager packageManager=activity.getPackageManager();
		PackageInfo packageInfo;
		// If the package lookup fails, the stack trace is printed and versionView keeps its layout
		// text.
		try {
			packageInfo = packageManager.getPackageInfo(activity.getPackageName(),0);
			versionView.setText("版本号：V"+packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View view) {
		switch(view.getId()){
			case R.id.buttonleft:
				break;
			// Each tap makes a new checker and runnable, so repeated taps start parallel checks,
			// each with its own dialog.
			case R.id.rl_checkupdate:
				final UpdateChecker checker=new UpdateChecker(activity);
				UpdateRunnable updateRunnable=new UpdateRunnable(checker,activity);
				new Thread(updateRunnable).start();
				break;
			case R.id.rl_about:
				Intent intent=new Intent(activity,AboutActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.rl_clean:
				// Taps during a clear are ignored; CacheClearedListener resets the flag when
				// CacheClearTask reports that it is done.
				if(!cleaning){
					cleaning=true;
					CacheClearTask task=new CacheClearTask(this.getActivity(),new CacheClearedListener(this),true);
		    		task.execute();
				}
				break;
			case R.id.rl_recommend:
				BitmapFactory.decodeResource(getResources(), com.widget.x5web.me.R.drawable.ic_launcher);  
				break;
		}
	}
	
	/**
	 * Shows a loading dialog when it is constructed on the UI thread, then on its worker thread
	 * runs the update check and dismisses the dialog once checkUpdate returns.
	 */
	private class UpdateRunnable implements Runnable{
		UpdateChecker checker;
		Dialog dialog;
		
		public UpdateRunnable(UpdateChecker checker,Context context){
			this.checker=checker;
			dialog=LoadingDialogs.createDialog(context);
			dialog.show();
		}
		
		@Override
		public void run(){
			checker.checkUpdate();
			dialog.dismiss();
		}
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_setup, container, false);
		initViews(view);
		return view;
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		ToastUtil.cancelToast();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	public void onPause(){
		super.onPause();
		StatService.onPause(this);
	}
	
}
