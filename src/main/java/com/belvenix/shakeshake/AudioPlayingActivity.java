/*
 * Shows an audio topic screen with playback, comments, likes and shake rewards. It starts and
 * binds an audio service whose binder is driven by the play, replay, pause and stop buttons. It
 * loads paged comments and like counts from a web endpoint into a list, and lets the user post
 * comments and like or dislike. Each network call is an AsyncTask: it creates its response object
 * in onPreExecute, builds a query string and parses the reply in doInBackground, then updates
 * views in onPostExecute. The tasks and listeners share the fields page, loading, comments and
 * playingList, and shake detection runs only between onResume and onPause.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.CommentData;
import com.belvenix.response.LikeResponse;
import com.belvenix.response.ReplyResponse;
import com.belvenix.response.ShakeScoreResponse;
import com.belvenix.response.VideoPlayingListResponse;
import com.belvenix.service.AudioService;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AudioPlayingActivity extends SwipeBackActivity implements
        SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Topic and forum ids from the launching intent; every request sends them as tid and fid.
     */
    String topicId;
    String forumId;
    boolean isHw;
    String audioSource;
    SoundPool soundPool;
    Button sendButton;
    EditText commentInput;
    String title;
	String type;
    ProgressBar loadingBar;
    int soundId;
    private ImageView noReplyIcon;
    private SwipeRefreshLayout swipeRefresh;
    private List<CommentData> comments;
    private Button leftButton;
    private TextView titleView;
    /**
     * Text of the comment being posted; it must be set before SendCommentTask runs, because
     * doInBackground appends it to the request.
     */
    String commentMessage = null;
    private TextView likeCountView;
    private TextView disLikeCountView;
    ImageView likeIcon;
    private RelativeLayout noticeLayout;
    private TextView noticeText;
    Button pauseButton,playButton;
    Button btnReplay,btnStop;
    /**
     * Comment page to fetch next, starting at 1. Each load compares it with the server's page
     * count to decide whether the load-more footer stays.
     */
    int page;
    /**
     * True while a comment load or refresh is in flight. onRefresh checks it so a second pull gets
     * no new request, and both load tasks clear it when they finish.
     */
    boolean loading;
    private Vibrator vibrator;
    Animation horizontalAnim,verticalAnim;
    ShakeListener shakeListener;
    ImageView goldIcon;
    View animView;
    /**
     * Set for the whole life of a ShakeScoreTask, from onPreExecute to onPostExecute.
     */
    boolean isRequesting;
    RelativeLayout shakeBackground;
    AnimationDrawable shakeAnimation;
    /**
     * Last comment-list reply. The load tasks replace it, and LikeTask reads its like counts to
     * update them in place.
     */
    VideoPlayingListResponse playingList;
    ListView commentList;
    private CommentAdapter commentAdapter;
    View footerView;
    private TextView commentCountView;
    private ImageView disLikeIcon;
    private ReplyResponse replyResponse;
    
 	/**
 	 * Binder handed over by the service connection. It stays null until the bind completes, and
 	 * onClick calls it without a null check.
 	 */
 	AudioService.AudioBinder serviceBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audioplaying);
        initViews();
        // Fetches the first page of comments as soon as the views exist, because the task writes
        // into them.
        new LoadCommentsTask().execute();
    }

    private void initViews() {
        Intent intent = getIntent();
        topicId = intent.getStringExtra("tid");
        forumId = intent.getStringExtra("fid");
        isHw = intent.getBooleanExtra("isHW",false);
        audioSource = intent.getStringExtra("audiosource");
        title = intent.getStringExtra("title");
        type = intent.getStringExtra("type");
        // Paging starts at page 1 with no load running and an empty list, which the adapter reads
        // through the outer field.
        page = 1;
        loading = false;
        comments = new ArrayList<CommentData>();
        leftButton = (Button)findViewById(R.id.buttonleft);
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(this);
        titleView = (TextView)findViewById(R.id.textviewtitle);
        // With a non-empty title, the right button is hidden and the title is centred between both
        // buttons. With a null or empty title, a fixed string resource is shown instead.
        if(title!=null&&!"".equals(title)){
        	titleView.setText(title);
        	findViewById(R.id.buttonright).setVisibility(View.INVISIBLE);
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)titleView.getLayoutParams();
        	params.addRule(RelativeLayout.LEFT_OF, R.id.buttonright);
        	params.addRule(RelativeLayout.RIGHT_OF, R.id.buttonleft);
        	titleView.setLayoutParams(params);
        	titleView.setGravity(Gravity.CENTER);
        }else{
        	titleView.setText(R.string.title_activity_videoplay);
        }
        footerView = LayoutInflater.from(AudioPlayingActivity.this).inflate(
                R.layout.message_foot_more, null);
        commentAdapter = new CommentAdapter();
        pauseButton = (Button) findViewById(R.id.btn_pausing);
        playButton = (Button) findViewById(R.id.btn_playing);
        btnStop = (Button) findViewById(R.id.btn_stop);
        btnReplay = (Button) findViewById(R.id.btn_replay);
        pauseButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        btnStop.setOnClickListener(this);
        btnReplay.setOnClickListener(this);
        loadingBar = (ProgressBar) findViewById(R.id.progressbar);
        commentCountView = (TextView) findViewById(R.id.textViewCommentNum);
        disLikeCountView = (TextView) findViewById(R.id.textViewZaNum);
        likeCountView = (TextView) findViewById(R.id.textViewZanNum);
        likeIcon = (ImageView) findViewById(R.id.imageViewZanIcon);
        likeIcon.setOnClickListener(likeClickListener);
        disLikeIcon = (ImageView) findViewById(R.id.imageViewZaIcon);
        disLikeIcon.setOnClickListener(likeClickListener);
        noticeLayout = (RelativeLayout) findViewById(R.id.rl_Notice);
        noticeLayout.setVisibility(View.GONE);
        noticeText = (TextView) findViewById(R.id.textViewNotice);
        commentInput = (EditText) findViewById(R.id.et_comment);
        sendButton = (Button) findViewById(R.id.btn_comment);
        sendButton.setOnClickListener(commentClickListener);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorSchemeResources(
                android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        noReplyIcon = (ImageView)findViewById(R.id.imageViewNoreply);
        commentList = (ListView) findViewById(R.id.lv_playing);
        // The footer is added as a non-selectable item before setAdapter. It is removed once the
        // last page has loaded.
        commentList.addFooterView(footerView, null, false);
        commentList.setAdapter(commentAdapter);
        commentList.setOnScrollListener(scrollListener);
        // AudioService.running and isPlaying are static flags on the service. When nothing is
        // running, the loading bar is hidden, the play or pause button is synced and stop is
        // shown.
        if (!AudioService.running) {
            loadingBar.setVisibility(View.GONE);
            updatePlayButtons();
            btnStop.setVisibility(View.VISIBLE);
        }
        
        startAudioService();
		
        vibrator = (Vibrator)getApplication().getSystemService(Service.VIBRATOR_SERVICE);
        goldIcon = (ImageView)this.findViewById(R.id.iv_shake_gold);
        animView = goldIcon;
        shakeAnimation = (AnimationDrawable)goldIcon.getBackground();
        // SoundPool with room for one stream on the music stream. If the asset cannot be opened,
        // the stack trace is printed and soundId stays 0.
        soundPool = new SoundPool(1,AudioManager.STREAM_MUSIC,0);
        AssetManager am = getAssets();
        try {
			soundId = soundPool.load(am.openFd("shake.mp3"), 1);
		} catch (IOException e) {
			e.printStackTrace();
		}
        horizontalAnim = AnimationUtils.loadAnimation(this, R.anim.shake_tree_horizontal);
        verticalAnim = AnimationUtils.loadAnimation(this, R.anim.shake_tree_vertical);
        // Only the horizontal animation gets a listener; the vertical one is loaded with none.
        horizontalAnim.setAnimationListener(new ShakeAnimationListener(this));
        shakeBackground = (RelativeLayout) findViewById(R.id.rl_shakebg);
        // The shake listener is built here, but detection starts only in onResume.
        shakeListener = new ShakeListener(this);
        shakeListener.setOnShakeListener(new ShakeDetectListener(this));
    }

    /**
     * Shows exactly one of pause and play, based on the service's static isPlaying flag. Example:
     * while playing, pause is visible and play is gone.
     */
    final void updatePlayButtons() {
        if (AudioService.isPlaying) {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
        } else {
            pauseButton.setVisibility(View.GONE);
            playButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The service is started before it is bound, so it can outlive the binding that onDestroy
     * releases. The connection receives the binder asynchronously.
     */
    private void startAudioService() {
        Intent serviceIntent = new Intent(this, AudioService.class);
        startService(serviceIntent);
        bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
    }
	
	@Override
    public void onClick(View view) {
	    switch(view.getId()){
	    case R.id.buttonleft:
	        finish();
	    	break;
	    case R.id.btn_playing:
	        loadingBar.setVisibility(View.VISIBLE);
	        // The connection object is passed as the callback cast to Runnable, so
	        // AudioServiceConnection must implement Runnable or the cast throws
	        // ClassCastException. The loading bar is shown until that callback or the service
	        // changes it.
	        serviceBinder.play(audioSource, (Runnable) connection);
	        break;
	    case R.id.btn_replay:
	        loadingBar.setVisibility(View.VISIBLE);
	        serviceBinder.replay((Runnable) connection);
	        break;
	    case R.id.btn_pausing:
	        // Pause and stop refresh the buttons at once from the service flags, without waiting
	        // for a callback.
	        serviceBinder.pause();
	        updatePlayButtons();
	        break;
	    case R.id.btn_stop:
	        serviceBinder.stop();
	        updatePlayButtons();
	        break;
	    }
    }

    /**
     * These listeners are field initializers, so they exist before onCreate runs initViews and
     * registers them.
     */
    public ServiceConnection connection = new AudioServiceConnection(this);
    View.OnClickListener likeClickListener = new LikeClickListener(this);
    public class CommentAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reads the activity's current comments field on each call, so replacing the list and
            // notifying the adapter shows the new contents.
            return comments == null ? 0 : comments.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position, not the comment. Callers that need the data must index
            // comments themselves.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentViewHolder holder;
            // Standard view-holder reuse: inflate and cache the three text views once, then fetch
            // them from the tag on recycled rows.
            if (convertView == null) {
                holder = new CommentViewHolder();
                convertView = LayoutInflater.from(AudioPlayingActivity.this).
                        inflate(R.layout.microcommunitydetail_list_item, null);
                holder.nameView = (TextView) convertView.findViewById(R.id.textViewName);
                holder.timeView = (TextView) convertView.findViewById(R.id.textViewTime);
                holder.contentView = (TextView) convertView.findViewById(R.id.textViewContent);
                convertView.setTag(holder);
            } else {
                holder = (CommentViewHolder) convertView.getTag();
            }
            String nameString;
            // The nickname is preferred, and username is used only when nickname is null. The name
            // is wrapped in HTML so Html.fromHtml can render it next to a grey label.
            if(comments.get(position).nickname != null){
                nameString = String.format("<html><head><meta http-equiv=\"content-type\" content=\"text/html\"; charset=UTF-8\" /><style type=\"text/css\"></style></head><body><font>%s</font><font color=\"#898989\">回复:</font></body></html>", comments.get(position).nickname);
            }else{
                nameString = String.format("<html><head><meta http-equiv=\"content-type\" content=\"text/html\"; charset=UTF-8\" /><style type=\"text/css\"></style></head><body><font>%s</font><font color=\"#898989\">回复:</font></body></html>", comments.get(position).username);
            }
            holder.nameView.setText(Html.fromHtml(nameString));
            holder.timeView.setText(comments.get(position).dateline);
            holder.contentView.setText(comments.get(position).content);
            return convertView;
        }

        public class CommentViewHolder {
            public TextView nameView;
            public TextView timeView;
            public TextView contentView;
        }
    }

    AbsListView.OnScrollListener scrollListener = new CommentScrollListener(this);

    class LoadCommentsTask extends AsyncTask<Object, Object, Void> {

        @Override
        protected Void doInBackground(Object... params) {
            // The query string starts with "&" and adds the current time in milliseconds plus the
            // page and topic. The uid parameter is added only for a uid above 0, meaning a
            // logged-in user.
            String inputParams = "&source=yaoyiyao&cflag=" + UserSession.getCflag(AudioPlayingActivity.this) + "&time_str="
                    + Long.toString(System.currentTimeMillis()) + "&page="+page+"&tid="
                    + topicId;
            if (UserSession.getUid(AudioPlayingActivity.this) > 0) {
                inputParams = inputParams + "&uid=" + UserSession.getUid(AudioPlayingActivity.this);
            }
            System.out.println("input=========="+inputParams);
            String data = WapiUtil.postQuery("http://app.example/plugin.php?id=cutv_shake:api_get_tv_reply_list", inputParams);
            System.out.println("dianshishuju==================="+data);
            // The parsed reply is read from the same object in onPostExecute. That object is
            // created on the UI thread in onPreExecute before this runs.
            WapiUtil.jsonToObject(playingList, data);
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loading = true;
            // A fresh response object is made for each load, so fields from an earlier reply are
            // never mixed with this one.
            playingList = new VideoPlayingListResponse();
        }

        @Override
        protected void onPostExecute(Void result) {
        	loading = false;
            // Status "ok" applies the data, and status "no" shows the server message. Any other
            // status or an unparsed reply leaves the screen unchanged.
            if (playingList != null && "ok".equals(playingList.status)) {
            	if (playingList.comment != null && playingList.comment.length > 0) {
            		noReplyIcon.setVisibility(View.GONE);
            		// The footer is dropped when this page is the last one. Example: with info.num
            		// 3, pages 1 and 2 keep it and page 3 removes it. Comments are appended, not
            		// replaced, so successive pages accumulate.
            		if(page>=playingList.info.num){
            		    commentList.removeFooterView(footerView);
            		}
            		comments.addAll(Arrays.asList(playingList.comment));
            		commentAdapter.notifyDataSetChanged();
    			}else{
    				// An empty comment array shows the no-reply icon and removes the footer, since
    				// there is nothing more to load.
    				noReplyIcon.setVisibility(View.VISIBLE);
    				commentList.removeFooterView(footerView);
    			}
            	if(playingList.info != null){
            	    commentCountView.setText(String.valueOf(playingList.info.count));
            	}
                if (playingList.like != null) {
            		disLikeCountView.setText(String.valueOf(playingList.like.za));
            		likeCountView.setText(String.valueOf(playingList.like.zan));
                    // userstatus 1 lights the like icon and 2 lights the dislike icon. Any other
                    // value turns both off.
                    if (playingList.like.userstatus == 1) {
                        likeIcon.setImageResource(R.drawable.video_zan_icon_on);
                        disLikeIcon.setImageResource(R.drawable.video_za_icon_off);
                    } else if(playingList.like.userstatus == 2){
                        likeIcon.setImageResource(R.drawable.video_zan_icon_off);
                        disLikeIcon.setImageResource(R.drawable.video_za_icon_on);
                    } else{
                        likeIcon.setImageResource(R.drawable.video_zan_icon_off);
                        disLikeIcon.setImageResource(R.drawable.video_za_icon_off);
                    }
            	}
            	// The notice banner is shown only for non-empty notice text, and hidden otherwise.
            	if (playingList.notice != null && !"".equals(playingList.notice)) {
                    noticeText.setText(playingList.notice);
                    noticeLayout.setVisibility(View.VISIBLE);
            	} else{
                    noticeLayout.setVisibility(View.GONE);
            	}
            }else if (playingList != null && "no".equals(playingList.status)) {
            	ToastUtil.show(AudioPlayingActivity.this, playingList.message);
            }

        }

    }
    
    class SendCommentTask extends AsyncTask<Object, Object, Void>{
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = LoadingDialogs.create(AudioPlayingActivity.this);
            progressDialog.show();
            // Each send starts with a new reply object, which onPostExecute then reads.
            replyResponse = new ReplyResponse();
        }

        @Override
        protected Void doInBackground(Object... params) {
            String inputParams = "&source=yaoyiyao&cflag=" + UserSession.getCflag(AudioPlayingActivity.this) + "&time_str="
                    + Long.toString(System.currentTimeMillis()) + "&username="
                    + UserSession.getUsername(AudioPlayingActivity.this) + "&fid=" + forumId + "&tid=" + topicId + "&message=" + commentMessage;
            String data = WapiUtil.postQuery("http://app.example/plugin.php?id=cutv_shake:api_get_tv_reply", inputParams);
            WapiUtil.jsonToObject(replyResponse, data);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if(replyResponse != null && "ok".equals(replyResponse.status)){
                // After a successful post, the input is cleared, paging restarts at 1 and a new
                // list replaces the old. The footer is removed then re-added so it is present
                // exactly once, and page 1 is reloaded to show the new comment.
                commentInput.setText("");
                page = 1;
                comments = new ArrayList<CommentData>();
                commentList.removeFooterView(footerView);
                commentList.addFooterView(footerView, null, false);
                new LoadCommentsTask().execute();
            }else if(replyResponse != null && "no".equals(replyResponse.status)){
                System.out.println(replyResponse.message);
                // On status "no" the input is still cleared and the server message is shown as a
                // toast.
                commentInput.setText("");
            	ToastUtil.show(AudioPlayingActivity.this, replyResponse.message);
            }
        }
    }

    class RefreshCommentsTask extends AsyncTask<Object, Object, Void>{
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            playingList = new VideoPlayingListResponse();
            progressDialog = LoadingDialogs.create(AudioPlayingActivity.this);
            progressDialog.show();
            // The page resets to 1 before doInBackground builds the query, so a refresh always
            // fetches the first page.
            page = 1;
        }

        @Override
        protected Void doInBackground(Object... params) {
            String inputParams = "&source=yaoyiyao&cflag=" + UserSession.getCflag(AudioPlayingActivity.this)
                    + "&time_str=" + Long.toString(System.currentTimeMillis())
                    + "&page="+page+"&tid=" + topicId;
            if (UserSession.getUid(AudioPlayingActivity.this) > 0) {
                inputParams = inputParams + "&uid=" + UserSession.getUid(AudioPlayingActivity.this);
            }
            String data = WapiUtil.postQuery("http://app.example/plugin.php?id=cutv_shake:api_get_tv_reply_list", inputParams);
            WapiUtil.jsonToObject(playingList, data);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        	loading = false;
        	progressDialog.dismiss();
        	swipeRefresh.setRefreshing(false);
        	// The list, adapter and footer are reset before the status is checked. Even a failed
        	// refresh therefore leaves an empty list with the footer showing.
        	comments = new ArrayList<CommentData>();
        	commentAdapter = new CommentAdapter();
            commentList.removeFooterView(footerView);
            commentList.addFooterView(footerView, null, false);
            commentList.setAdapter(commentAdapter);
            if (playingList != null && "ok".equals(playingList.status)) {
            	if (playingList.comment != null && playingList.comment.length > 0) {
            		noReplyIcon.setVisibility(View.GONE);
            		if(page>=playingList.info.num){
            		    commentList.removeFooterView(footerView);
            		}
            		comments.addAll(Arrays.asList(playingList.comment));
            		commentAdapter.notifyDataSetChanged();
    			}else{
    				noReplyIcon.setVisibility(View.VISIBLE);
    				commentList.removeFooterView(footerView);
    			}
            	if(playingList.info != null){
            	    commentCountView.setText(String.valueOf(playingList.info.count));
            	}
            	if (playingList.like != null) {
            		disLikeCountView.setText(String.valueOf(playingList.like.za));
            		likeCountView.setText(String.valueOf(playingList.like.zan));
                    if (playingList.like.userstatus == 1) {
                        likeIcon.setImageResource(R.drawable.video_zan_icon_on);
                        disLikeIcon.setImageResource(R.drawable.video_za_icon_off);
                    } else if(playingList.like.userstatus == 2){
                        likeIcon.setImageResource(R.drawable.video_zan_icon_off);
                        disLikeIcon.setImageResource(R.drawable.video_za_icon_on);
                    } else{
                        likeIcon.setImageResource(R.drawable.video_zan_icon_off);
                        disLikeIcon.setImageResource(R.drawable.video_za_icon_off);
                    }
            	}
            	if (playingList.notice != null && !"".equals(playingList.notice)) {
                    noticeText.setText(playingList.notice);
                    noticeLayout.setVisibility(View.VISIBLE);
            	} else{
                    noticeLayout.setVisibility(View.GONE);
            	}
            }else if (playingList != null && "no".equals(playingList.status)) {
                ToastUtil.show(AudioPlayingActivity.this, playingList.message);
            }
        }
    	
    }
    
    class LikeTask extends AsyncTask<Object, Object, Void>{
        Dialog progressDialog;
        LikeResponse response;
        /**
         * Like type taken from the first execute argument, which must be an Integer. A value of 1
         * is a like, and any other value is treated as a dislike in onPostExecute.
         */
        int likeType;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = LoadingDialogs.create(AudioPlayingActivity.this);
            progressDialog.show();
            response = new LikeResponse();
        }

        @Override
        protected Void doInBackground(Object... params) {
            likeType = (Integer)params[0];
            String inputParams = "&source=yaoyiyao&action=postlike&cflag=" + UserSession.getCflag(AudioPlayingActivity.this) + "&type="
                    + likeType + "&username="
                    + UserSession.getUsername(AudioPlayingActivity.this) + "&uid=" + UserSession.getUid(AudioPlayingActivity.this) + "&fid=" + forumId + "&tid=" + topicId + "&device=android";
            String data = WapiUtil.postQuery("http://city.example/plugin.php?id=cutv_shake:api_get_myshows", inputParams);
            WapiUtil.jsonToObject(response, data);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            if(response != null && "ok".equals(response.status)){
                // On success only the chosen icon is lit, and the cached count in playingList is
                // raised by one without a reload. Example: zan 4 becomes 5 and is displayed.
                if (likeType == 1) {
                    likeIcon.setImageResource(R.drawable.video_zan_icon_on);
                    System.out.println(playingList==null);
                    if (playingList.like != null) {
                        likeCountView.setText(String.valueOf(++playingList.like.zan));
                    }
                } else {
                    disLikeIcon.setImageResource(R.drawable.video_za_icon_on);
                    if (playingList.like != null) {
                        disLikeCountView.setText(String.valueOf(++playingList.like.za));
                    }
                }
            } else if(response != null && "no".equals(response.status)){
                System.out.println(response.message);
                ToastUtil.show(AudioPlayingActivity.this, response.message);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the connection made in startAudioService and releases the binder if one arrived.
        // Any toast still showing is then cancelled.
        unbindService(connection);
        if (serviceBinder != null) {
            serviceBinder.release();
        }
    	ToastUtil.cancel();
    }    
	
	@Override
    protected void onPause() {
        super.onPause();
        // Shake detection and the stats session stop when the screen leaves the foreground. The
        // paused flag makes a running ShakeScoreTask skip its network call and results.
        paused = true;
        shakeListener.stop();
        StatService.onPause(this);
    }

    boolean paused = false;
    @Override
    public void onRefresh() {
        // The refresh runs after a 300 ms delay on the main looper. Setting loading here makes
        // further pulls during that time do nothing.
        if(!loading){
            loading = true;
            new Handler().postDelayed(new RefreshDelayRunnable(this), 300);            
        }
    }

    View.OnClickListener commentClickListener = new CommentClickListener(this);

    @Override
    protected void onResume() {
        // paused is cleared before super.onResume, so shake tasks started from here on run fully.
        paused = false;
        super.onResume();
        shakeListener.start();
        StatService.onResume(this);
    }
    
    public void startVibrato(){ 
        // Android vibration pattern of alternating off and on times: wait 500 ms, vibrate 200 ms,
        // wait 500 ms, vibrate 200 ms. The -1 means the pattern does not repeat.
        vibrator.vibrate(new long[]{500,200,500,200}, -1);
    }
    
    class ShakeScoreTask extends AsyncTask<Object, Object, Void>{
        Dialog progressDialog;
        /**
         * Created in the initializer so it is never null, even when onPreExecute skips making a
         * new one while paused.
         */
        ShakeScoreResponse result = new ShakeScoreResponse();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isRequesting = true;
            // No dialog is shown while paused, so progressDialog may be null later and is checked
            // before dismiss.
            if (!paused) {
            	progressDialog = LoadingDialogs.create(AudioPlayingActivity.this);
            	if(progressDialog != null){
            		progressDialog.show();
            	}
            	result = new ShakeScoreResponse();
            }
        }

        @Override
        protected Void doInBackground(Object... args) {
            if (!paused) {
                try {
                    // The uid is always sent here, even when it is 0. Any exception from the
                    // request or parsing is caught and printed, which leaves status null.
                    String params = "uid=" + Integer.toString(UserSession.getUid(AudioPlayingActivity.this))
                            + "&source=yaoyiyao&cflag=" + UserSession.getCflag(AudioPlayingActivity.this) + "&time_str=" + Long.toString(System.currentTimeMillis());
                    String data = WapiUtil.postQuery("http://score.example/shake.php?", params);
                    WapiUtil.jsonToObject(result, data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }	

        @Override
        protected void onPostExecute(Void result) {
            // The dialog is dismissed and isRequesting cleared even when the screen has paused
            // meanwhile. Only the rest is skipped.
            isRequesting = false;
            if(progressDialog != null){
            	progressDialog.dismiss();
            }
            if(!paused){
                // Records when the last shake result arrived, before the toast is chosen.
                lastShakeTime = System.currentTimeMillis();
            	if (this.result.status != null && "ok".equals(this.result.status)) {
            		// A zero score shows one toast. A positive score shows another that also
            		// includes total_score, and status "no" shows the server message.
            		if (this.result.add_score == 0) {
            			ToastUtil.show(AudioPlayingActivity.this,"哎呀！摇得" + this.result.add_score + "点积分，再接再厉！");
            		}else{
            			ToastUtil.show(AudioPlayingActivity.this,"恭喜！摇得" + this.result.add_score + "点积分，继续加油！累计摇得积分"+ this.result.total_score);
            		}
            	}else if(this.result.status != null && "no".equals(this.result.status)){
            		ToastUtil.show(AudioPlayingActivity.this, this.result.message);
            	}else{
                	System.out.println("获取积分超时");
                }
                // Stops any ongoing vibration and resets the shake listener so the next shake can
                // be detected.
                vibrator.cancel();
                shakeListener.reset();
            }
        }
        
    }

    /**
     * Starts at the activity's creation time and is updated after each completed shake request.
     */
    long lastShakeTime = System.currentTimeMillis();
    long lastPlayTime = 0;
}
