/*
 * Shows one post, whose thread id comes from the "tid" extra, as a list header above its paged
 * comments, and lets the user reply, dictate a reply by speech, or ask an author for friendship.
 * LoadDataTask fetches the post with page 1 of comments and LoadMoreTask fetches later pages; both
 * parse into the shared commentListResponse and finish through showComments. ReplyTask posts a
 * reply, then reruns LoadDataTask to rebuild the list from page 1, and AddFriendTask sends a
 * friend request for a given uid. Clicks, scrolls, menu choices and voice results go to separate
 * listener classes that receive this activity.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.baidu.voicerecognition.android.ui.DialogRecognitionListener;
import com.belvenix.menu.ActionMenuItem;
import com.belvenix.menu.ActionPopupMenu;
import com.belvenix.menu.ShareMenu;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.AddFriendEachother;
import com.belvenix.response.MicroCommunityDetailComment;
import com.belvenix.response.MicroCommunityDetailResponse;
import com.belvenix.response.ReplyResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 麦秀作品详情（extra: tid）：作品、视频、评论分页，发表评论（可语音输入），点名字加好友
 */
public class MyShowDetailActivity extends SwipeBackActivity implements View.OnClickListener {
	/**
	 * One endpoint serves detail, paging and reply; the action parameter selects which.
	 */
	static final String API = "http://city.example/plugin.php?id=cutv_shake:api_get_myshows";
	/**
	 * Request code for the speech recognizer, matched in onActivityResult.
	 */
	static final int REQUEST_VOICE = 2;

	String threadId;
	/** 作者 id，作品加载后才有 */
	String userId;
	TextView userNameView;
	EditText commentInput;
	Button commitButton;
	/**
	 * Set while a first-page load runs and cleared when any load ends.
	 */
	boolean loading;
	MicroCommunityDetailResponse commentListResponse;
	/**
	 * 1-based comment page read by load() when a task runs; LoadDataTask resets it to 1.
	 */
	int page;
	ListView listView;
	View footerView;
	View headerView;
	ImageView videoView;
	List<MicroCommunityDetailComment> comments;
	CommentAdapter adapter;
	/**
	 * Holds the last menu built by showAddFriendMenu.
	 */
	ShareMenu popupMenu;

	/**
	 * Recognizer results from onActivityResult are handed to this listener as a Bundle.
	 */
	DialogRecognitionListener voiceListener = new MyShowDetailVoiceRecognitionListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myshowdetail);
		threadId = getIntent().getStringExtra("tid");
		page = 1;
		comments = new ArrayList<MicroCommunityDetailComment>();
		Button leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		((TextView) findViewById(R.id.textviewtitle)).setText(R.string.title_activity_myshow);
		commentInput = (EditText) findViewById(R.id.editTextComment);
		commitButton = (Button) findViewById(R.id.buttonCommit);
		commitButton.setOnClickListener(this);
		findViewById(R.id.buttonVoice).setOnClickListener(this);

		headerView = LayoutInflater.from(this).inflate(R.layout.myshowdetail_header, null);
		userNameView = (TextView) headerView.findViewById(R.id.textViewName);
		userNameView.setOnClickListener(new MyShowDetailClickListener(this));
		videoView = (ImageView) headerView.findViewById(R.id.imageViewVideo);
		videoView.setOnClickListener(new MyShowDetailVideoClickListener(this));
		footerView = LayoutInflater.from(this).inflate(R.layout.message_foot_more, null);
		adapter = new CommentAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// The header and footer are added before setAdapter and are not selectable; positions
		// given to the item listener count the header, so comment 0 is at position 1.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new MyShowDetailItemClickListener(this));
		listView.setOnScrollListener(new MyShowDetailScrollListener(this));
		new LoadDataTask().execute();
	}

	/**
	 * Builds a one-item popup anchored to the tapped view; the uid to befriend is stored as the
	 * menu's tag, and the choice goes to MyShowDetailDialogListener.
	 */
	void showAddFriendMenu(View anchor, String uid) {
		popupMenu = new ActionPopupMenu(this);
		popupMenu.setTag(uid);
		popupMenu.addItem(new ActionMenuItem(this, R.drawable.ic_action_friend_pressed, "加好友"));
		popupMenu.setItemListener(new MyShowDetailDialogListener(this));
		popupMenu.show(anchor);
	}

	/** 显示作品（作者、标题、内容、视频） */
	void showPost() {
		MicroCommunityDetailResponse.Post post = commentListResponse.post;
		userId = post.authorid;
		// Falls back to the username only when the nickname is null; an empty nickname is still
		// shown.
		userNameView.setText(post.nickname != null ? post.nickname : post.username);
		((TextView) headerView.findViewById(R.id.textViewTitle)).setText(post.title);
		((TextView) headerView.findViewById(R.id.textViewTime)).setText(post.dateline);
		((TextView) headerView.findViewById(R.id.textViewContent)).setText(post.content);
		// The video view is shown only when the post has a non-empty video link, and its tag holds
		// that link for the video click listener.
		if (post.video != null && !"".equals(post.video)) {
			videoView.setTag(post.video);
			videoView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonVoice:
			startActivityForResult(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), REQUEST_VOICE);
			break;
		case R.id.buttonCommit:
			// A negative uid means no signed-in user, so the login screen opens instead of a reply
			// being sent.
			if (UserSession.getUid(this) < 0) {
				ToastUtil.showToast(this, "请先登录才能参与回复！");
				startActivity(new Intent(this, LoginActivity.class));
			} else if ("".equals(commentInput.getText().toString().trim())) {
				ToastUtil.showToast(this, R.string.enterreply);
			} else if (commentInput.getText().toString().trim().length() > 50) {
				ToastUtil.showToast(this, R.string.controlreplylength);
			} else {
				// The trimmed text is what gets sent.
				new ReplyTask().execute(commentInput.getText().toString().trim());
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_VOICE && resultCode == RESULT_OK && data != null) {
			// Repackages the recognizer's results under the "results_recognition" key before
			// passing them to the voice listener.
			Bundle results = new Bundle();
			results.putStringArrayList("results_recognition", data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS));
			voiceListener.onResults(results);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ToastUtil.cancelToast();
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

	/**
	 * String.valueOf turns null into the text "null" before encoding, and a space becomes "+",
	 * e.g. "a b" gives "a+b"; UTF-8 is a charset every Java platform supports.
	 */
	static String encode(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	private String load() {
		// page and threadId are read when this runs, so page must be set before the task starts.
		String query = "&source=yaoyiyao&action=detail&cflag=" + UserSession.getCflag(this) + "&page=" + page
				+ "&tid=" + encode(threadId);
		return WapiUtil.postQuery(API, query);
	}

	/** 追加一页评论；最后一页去掉底部 */
	private void showComments() {
		loading = false;
		if (commentListResponse.comment != null && commentListResponse.comment.length > 0) {
			// info.num is taken as the last page number: on page 2 with num 2 the footer is
			// removed, but that page's comments are still appended; an empty page also removes the
			// footer.
			if (commentListResponse.info != null && page >= commentListResponse.info.num) {
				listView.removeFooterView(footerView);
			}
			comments.addAll(Arrays.asList(commentListResponse.comment));
			adapter.notifyDataSetChanged();
		} else {
			listView.removeFooterView(footerView);
		}
	}

	/** 加载作品和第一页评论 */
	class LoadDataTask extends AsyncTask<Void, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = LoadingDialogs.create(MyShowDetailActivity.this);
			progressDialog.show();
			loading = true;
			// Resets paging, so a reload starts again at page 1 even after more pages were loaded.
			page = 1;
			// A fresh response for each load, so a field missing from the new JSON is not left
			// over from an earlier page.
			commentListResponse = new MicroCommunityDetailResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			WapiUtil.jsonToObject(commentListResponse, load());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			loading = false;
			if ("ok".equals(commentListResponse.status)) {
				if (commentListResponse.post != null) {
					showPost();
				}
				// The list is emptied and the footer removed and added again, so a reload such as
				// the one after a reply starts with no comments and a footer, even if the last
				// page had removed it.
				comments.clear();
				listView.removeFooterView(footerView);
				listView.addFooterView(footerView, null, false);
				showComments();
			} else if ("no".equals(commentListResponse.status)) {
				ToastUtil.showToast(MyShowDetailActivity.this, commentListResponse.message);
			}
		}
	}

	/** 加载下一页评论 */
	class LoadMoreTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// Replaces the shared response; page must already be advanced before execute.
			commentListResponse = new MicroCommunityDetailResponse();
		}

		@Override
		protected Void doInBackground(Void... params) {
			WapiUtil.jsonToObject(commentListResponse, load());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if ("ok".equals(commentListResponse.status)) {
				showComments();
			} else {
				// On failure only the flag is reset, which lets another load start.
				loading = false;
				if ("no".equals(commentListResponse.status)) {
					ToastUtil.showToast(MyShowDetailActivity.this, commentListResponse.message);
				}
			}
		}
	}

	/** 发表评论，成功后从第一页重新加载 */
	class ReplyTask extends AsyncTask<String, Void, Void> {
		Dialog progressDialog;
		ReplyResponse response;

		@Override
		protected void onPreExecute() {
			progressDialog = LoadingDialogs.create(MyShowDetailActivity.this);
			progressDialog.show();
			response = new ReplyResponse();
		}

		@Override
		protected Void doInBackground(String... messages) {
			// The user name, thread id and message are URL-encoded, and time_str carries the
			// current time in milliseconds.
			String query = "&source=yaoyiyao&action=reply&cflag=" + UserSession.getCflag(MyShowDetailActivity.this)
					+ "&time_str=" + System.currentTimeMillis() + "&username="
					+ encode(UserSession.getUserName(MyShowDetailActivity.this)) + "&tid=" + encode(threadId)
					+ "&message=" + encode(messages[0]);
			WapiUtil.jsonToObject(response, WapiUtil.postQuery(API, query));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if ("ok".equals(response.status)) {
				commentInput.setText("");
				// After a successful reply the input is emptied and the post and comments reload
				// from page 1, so the new comment is shown.
				new LoadDataTask().execute();
			} else if ("no".equals(response.status)) {
				ToastUtil.showToast(MyShowDetailActivity.this, response.message);
			}
		}
	}

	/** 申请加好友 */
	class AddFriendTask extends AsyncTask<String, Void, Void> {
		Dialog progressDialog;
		AddFriendEachother response;

		@Override
		protected void onPreExecute() {
			progressDialog = LoadingDialogs.create(MyShowDetailActivity.this);
			progressDialog.show();
			response = new AddFriendEachother();
		}

		@Override
		protected Void doInBackground(String... uids) {
			String url = "http://shake.example/plugin.php?id=cutv_shake:api_apply_friend";
			// fuid is the uid passed to execute, URL-encoded; uid is the current user's.
			String query = "&source=yaoyiyao&cflag=" + UserSession.getCflag(MyShowDetailActivity.this) + "&fuid="
					+ encode(uids[0]) + "&uid=" + UserSession.getUid(MyShowDetailActivity.this);
			WapiUtil.jsonToObject(response, WapiUtil.postQuery(url, query));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Both "ok" and "no" carry a server message that is shown; any other status shows
			// nothing.
			if ("ok".equals(response.status) || "no".equals(response.status)) {
				ToastUtil.showToast(MyShowDetailActivity.this, response.message);
			}
		}
	}

	public class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return comments.size();
		}

		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {
			if (view == null) {
				view = LayoutInflater.from(MyShowDetailActivity.this).inflate(R.layout.microcommunitydetail_list_item, null);
			}
			MicroCommunityDetailComment comment = comments.get(position);
			TextView name = (TextView) view.findViewById(R.id.textViewName);
			name.setText(comment.nickname != null ? comment.nickname : comment.username);
			// The name view's tag keeps this row's author id.
			name.setTag(comment.authorid);
			((TextView) view.findViewById(R.id.textViewTime)).setText(comment.dateline);
			((TextView) view.findViewById(R.id.textViewContent)).setText(comment.content);
			return view;
		}
	}
}
