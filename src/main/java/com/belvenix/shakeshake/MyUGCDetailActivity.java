/*
 * Shows one user-submitted post with its comments and lets the signed-in user reply. The type
 * extra selects one of two detail endpoints. DetailTask fetches page 1 behind a loading dialog,
 * fills the list header with the post's title, time, text, recording count, images and video
 * thumbnail, and appends the first comments. CommentsTask fetches later pages from the same
 * endpoint when the list is scrolled to the bottom, and uses only the comments. ReplyTask posts
 * the trimmed input and, on success, resets page and comments and reloads page 1. Both fetch tasks
 * share the detailResponse field and the page counter.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.MicroCommunityDetailComment;
import com.belvenix.response.MyUGCDetailResponse;
import com.belvenix.response.ReplyResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MyUGCDetailActivity extends SwipeBackActivity implements View.OnClickListener {
	Button backButton;
	TextView titleView;
	Button commitButton;
	EditText commentInput;

	View headerView;
	View footerView;
	ListView listView;
	CommentAdapter commentAdapter;
	boolean loading;
	/**
	 * 1-based comment page sent with every detail request; incremented by the scroll trigger and
	 * reset to 1 after a successful reply.
	 */
	int page;

	/**
	 * 0 (also the default when the extra is absent) picks the first detail endpoint; any other
	 * value picks the second.
	 */
	int type;
	String threadId;
	String forumId;
	List<MicroCommunityDetailComment> comments;

	MyUGCDetailResponse detailResponse;
	ReplyResponse replyResponse;
	
	/**
	 * Filled on the UI thread in onClick and read by ReplyTask on its background thread.
	 */
	String replyText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myugc_detail);
		initView();
		new DetailTask().execute();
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
	
	private ImageLoader imageLoader;

	public void initView() {
		Intent intent = getIntent();
		page = 1;
		type = intent.getIntExtra("type", 0);
		threadId = intent.getStringExtra("tid");
		forumId = intent.getStringExtra("fid");
		loading = false;
		imageLoader = new ImageLoader();

		comments = new ArrayList<MicroCommunityDetailComment>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_myugcdetail);
		commitButton = (Button) findViewById(R.id.buttonCommit);
		commitButton.setOnClickListener(this);
		commentInput = (EditText) findViewById(R.id.editTextComment);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.myugcdetail_listheader, null);
		commentAdapter = new CommentAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// Header and footer are added before setAdapter and are not selectable; the header takes
		// list position 0, so comment rows start at position 1.
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(commentAdapter);
		listView.setOnScrollListener(scrollListener);
		// Kept hidden until showDetail receives an "ok" reply, so the empty header is never shown.
		listView.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (id == R.id.buttonCommit) {
			// A negative uid is treated as no session: the user is sent to LoginActivity and
			// nothing is posted.
			if(UserSession.getUid(MyUGCDetailActivity.this) < 0){
				ToastUtil.showToast(MyUGCDetailActivity.this, "请先登录才能参与回复！");
				startActivity(new Intent(MyUGCDetailActivity.this, LoginActivity.class));
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				return;
			}
			// Trimmed, so input made only of whitespace counts as empty and gets the hint toast
			// and shake animation instead of a request.
			replyText = commentInput.getText().toString().trim();
			if(!"".equals(replyText) && replyText != null)
				new ReplyTask().execute();
			else{
				ToastUtil.showToast(MyUGCDetailActivity.this, R.string.enterreply);
				Animation shakeAnimation = AnimationUtils
						.loadAnimation(MyUGCDetailActivity.this,
								R.anim.shake); 
				commitButton.startAnimation(shakeAnimation);
			}
		}
	}

	View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The count includes the header and the footer while it is present: 10 comments
				// give a count of 12, and the check passes when position 11 is visible.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!loading) {
						// Only the loading flag gates this trigger; it is raised before the task
						// starts so repeated idle events do not stack requests.
						loading = true;
						page += 1;
						new CommentsTask().execute();
					}
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	private class DetailTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object for this task; CommentsTask also writes to this field.
			detailResponse = new MyUGCDetailResponse();
			progressDialog = LoadingDialogs.createLoadingDialog(MyUGCDetailActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String q = "&source=yaoyiyao&cflag="
					+ UserSession.getCflag(MyUGCDetailActivity.this) + "&page=" + page + "&tid="
					+ threadId;
			// The same endpoint serves both the post and its comment pages; page selects which
			// comments come back.
			String url = type == 0 ? "http://api.example/plugin.php?id=cutv_shake:api_get_baoliao_detail"
					: "http://api.example/plugin.php?id=cutv_shake:api_get_anti_fraud_detail";
			String data = WapiUtil.postHtml(url, q);
			WapiUtil.jsonToObject(detailResponse, data);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showDetail(result);
		}

		protected void showDetail(Void result) {
			// The dialog is dismissed and loading is cleared before the status is checked, so a
			// failed reply leaves neither behind.
			progressDialog.dismiss();
			loading = false;
			if (detailResponse != null
					&& "ok".equals(detailResponse.status)) {
				if (detailResponse.post != null) {
					((TextView) headerView.findViewById(R.id.textViewTitle))
							.setText(detailResponse.post.title);
					((TextView) headerView.findViewById(R.id.textViewTime))
							.setText(detailResponse.post.dateline);
					((TextView) headerView.findViewById(R.id.textViewContent))
							.setText(detailResponse.post.content);
					((TextView) headerView.findViewById(R.id.textViewRecord))
							.setText("已上传" + detailResponse.post.record + "段录音");
					RelativeLayout picRow = (RelativeLayout) headerView
							.findViewById(R.id.rl_pic);
					// Entries with a null or empty url are skipped, but the row is still shown
					// whenever the array is non-empty.
					if (detailResponse.post.image != null
							&& detailResponse.post.image.length > 0) {
						LinearLayout picContainer = (LinearLayout) headerView
								.findViewById(R.id.ll_picture);
						for (int i = 0; i < detailResponse.post.image.length; i++) {
							if (detailResponse.post.image[i].url != null
									&& !"".equals(detailResponse.post.image[i].url)) {
								FrameLayout frameLayout = (FrameLayout) LayoutInflater
										.from(MyUGCDetailActivity.this).inflate(
												R.layout.myugc_pic, null);
								ImageView imageView = (ImageView) frameLayout
										.findViewById(R.id.imageViewPic);
								imageView.setTag(detailResponse.post.image[i].url);
								imageLoader.displayImageWithFlag(
										detailResponse.post.image[i].url, imageView,
										false);
								// Images are appended to the container in the order the server
								// lists them.
								picContainer.addView(frameLayout);
							}
						}
						picRow.setVisibility(View.VISIBLE);
					} else {
						picRow.setVisibility(View.GONE);
					}

					RelativeLayout videoRow = (RelativeLayout) headerView
							.findViewById(R.id.rl_video);
					if (detailResponse.post.videothumb != null
							&& !"".equals(detailResponse.post.videothumb)) {
						LinearLayout videoContainer = (LinearLayout) headerView
								.findViewById(R.id.ll_video);
						FrameLayout frameLayout = (FrameLayout) LayoutInflater
								.from(MyUGCDetailActivity.this).inflate(
										R.layout.myugc_video, null);
						ImageView imageView = (ImageView) frameLayout
								.findViewById(R.id.imageViewPic);

						imageLoader.displayImageWithFlag(
								detailResponse.post.videothumb, imageView, false);

						// Inserted at index 0, ahead of any views the container already holds.
						videoContainer.addView(frameLayout, 0);
						videoRow.setVisibility(View.VISIBLE);
					} else {
						videoRow.setVisibility(View.GONE);
					}

				}
				// This uses the same paging rule as CommentsTask: info.num is compared with page
				// as a total page count, and a reply with no comments removes the footer.
				if (detailResponse.comment != null
						&& detailResponse.comment.length > 0) {
					if (page >= detailResponse.info.num) {
						listView.removeFooterView(footerView);
					}
					comments.addAll(Arrays.asList(detailResponse.comment));
					commentAdapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(footerView);
				}
				// Shown only for an "ok" reply; with "no" only the toast appears and the list
				// stays hidden.
				listView.setVisibility(View.VISIBLE);
			} else if (detailResponse != null
					&& "no".equals(detailResponse.status)) {
				ToastUtil.showToast(MyUGCDetailActivity.this, detailResponse.message);
			}
		}
	}

	class CommentsTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Overwrites the shared response; the header was already filled, so only comment and
			// info are read from it.
			detailResponse = new MyUGCDetailResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String q = "&source=yaoyiyao&cflag="
					+ UserSession.getCflag(MyUGCDetailActivity.this) + "&page=" + page + "&tid="
					+ threadId;
			String url = type == 0 ? "http://api.example/plugin.php?id=cutv_shake:api_get_baoliao_detail"
					: "http://api.example/plugin.php?id=cutv_shake:api_get_anti_fraud_detail";
			String data = WapiUtil.postHtml(url, q);
			WapiUtil.jsonToObject(detailResponse, data);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showComments(result);
		}

		protected void showComments(Void result) {
			loading = false;
			if (detailResponse != null
					&& "ok".equals(detailResponse.status)) {
				if (detailResponse.comment != null
						&& detailResponse.comment.length > 0) {
					// For example, loading page 2 when info.num is 2 removes the footer, because
					// this is the last page.
					if (page >= detailResponse.info.num) {
						listView.removeFooterView(footerView);
					}
					comments.addAll(Arrays.asList(detailResponse.comment));
					commentAdapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(footerView);
				}
			} else if (detailResponse != null
					&& "no".equals(detailResponse.status)) {
				ToastUtil.showToast(MyUGCDetailActivity.this, detailResponse.message);
			}
		}
	}

	private class ReplyTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.createLoadingDialog(MyUGCDetailActivity.this);
			progressDialog.show();
			replyResponse = new ReplyResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Username and message go through encodeParam; fid and tid are appended as they came
			// from the intent.
			String q = "&source=yaoyiyao&cflag=" + UserSession.getCflag(MyUGCDetailActivity.this)
					+ "&time_str=" + Long.toString(System.currentTimeMillis())
					+ "&username="
					+ WapiUtil.encodeParam(UserSession.getUsername(MyUGCDetailActivity.this))
							+ "&fid=" + forumId + "&tid=" + threadId
					+ "&message=" + WapiUtil.encodeParam(replyText);
			String data = WapiUtil.postHtml("http://api.example/plugin.php?id=cutv_shake:api_get_weiba_reply", q);
			WapiUtil.jsonToObject(replyResponse, data);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			onReplyDone(result);
		}

		protected void onReplyDone(Void result) {
			progressDialog.dismiss();
			if (replyResponse != null
					&& "ok".equals(replyResponse.status)) {
				commentInput.setText("");
				// Paging restarts from the first page with a new empty list. The adapter reads the
				// comments field on every call, so it picks up the new list.
				page = 1;
				comments = new ArrayList<MicroCommunityDetailComment>();
				// Removing and re-adding leaves exactly one footer whether or not an earlier last
				// page had removed it, so paging can resume.
				listView.removeFooterView(footerView);
				listView.addFooterView(footerView, null, false);
				// Reloads page 1 into the new list, so the new reply appears without rebuilding
				// the header.
				new CommentsTask().execute();
			} else if (replyResponse != null
					&& "no".equals(replyResponse.status)) {
				ToastUtil.showToast(MyUGCDetailActivity.this, replyResponse.message);
			}
		}
	}

	// ListView 适配器
	public class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Counts only the comments; the ListView adds the header and footer rows itself.
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the comment; rows read their data straight from
			// comments.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View contentView, ViewGroup parent) {
			ViewHolder holder;
			if (contentView == null) {
				holder = new ViewHolder();
				contentView = LayoutInflater.from(MyUGCDetailActivity.this).inflate(
						R.layout.microcommunitydetail_list_item, null);
				holder.nameText = (TextView) contentView
						.findViewById(R.id.textViewName);
				holder.timeText = (TextView) contentView
						.findViewById(R.id.textViewTime);
				holder.contentText = (TextView) contentView
						.findViewById(R.id.textViewContent);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}
			// The nickname is preferred and the username is the fallback; the trailing space
			// separates the name from the grey label that follows.
			String replyName = "";
			if (comments.get(position).nickname != null) {
				replyName = comments.get(position).nickname + " ";
			} else {
				replyName = comments.get(position).username + " ";
			}
			// The name is wrapped in HTML so that Html.fromHtml renders it followed by a grey
			// label in the same TextView.
			String name = String
					.format("<html><head><meta http-equiv=\"content-type\" content=\"text/html\"; charset=UTF-8\" /><style type=\"text/css\"></style></head><body><font>%s</font>"
							+ "<font color=\"#898989\">回复:</font></body></html>", replyName);
			holder.nameText.setText(Html.fromHtml(name));
			holder.timeText.setText(comments.get(position).dateline);
			holder.contentText.setText(comments.get(position).content);
			return contentView;
		}

		/**
		 * Cached in the row's tag so recycled rows skip the findViewById lookups.
		 */
		public class ViewHolder {
			public TextView nameText;
			public TextView timeText;
			public TextView contentText;
		}
	}
}
