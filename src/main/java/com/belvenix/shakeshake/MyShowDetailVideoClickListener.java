package com.belvenix.shakeshake;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;

class MyShowDetailVideoClickListener implements View.OnClickListener {

	final MyShowDetailActivity activity;
	MyShowDetailVideoClickListener(MyShowDetailActivity paramMyShowDetailActivity)
	  {
	    this.activity = paramMyShowDetailActivity;
	    
	  }
	
	public void onClick(View paramView)
	  {
	    Log.i("MyShowDetailActivity", "视频地址 = " + paramView.getTag());
	    Intent intent = new Intent(this.activity, VideoViewPlayingActivity.class);
	    // The tag is the video's address, passed on unchecked, so a bad address fails only when
	    // played.
	    intent.putExtra("url", (String)paramView.getTag());
	    this.activity.startActivity(intent);
	  }
}
