/*
 * Shows one community thread with its paged comment list and lets a logged-in user post a reply or
 * send a friend request to a commenter. onCreate builds the views and starts LoadDetailTask, which
 * fills the list header with the post's title, author, time, body and thumbnail grid, then appends
 * the first page of comments. Every task posts to the server and reads the answer into a shared
 * response field (detail, reply or the task's own result) that is created fresh in onPreExecute
 * and read back in onPostExecute. After a successful reply, ReplyTask resets page and comments and
 * runs RefreshCommentsTask to reload the comments from page one. Clicks, scrolling and the friend
 * menu go to separate listener objects that get this activity.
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.menu.ActionMenuItem;
import com.belvenix.menu.ActionPopupMenu;
import com.belvenix.menu.ShareMenu;
import com.belvenix.mywidgets.HtmlImageGetter;
import com.belvenix.mywidgets.LoadingDialogs;
import com.belvenix.response.AddFriendEachother;
import com.belvenix.response.MicroCommunityDetailComment;
import com.belvenix.response.MicroCommunityDetailResponse;
import com.belvenix.response.ReplyResponse;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ImageLoader;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.UserSession;
import com.belvenix.util.WapiUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class MicroCommunityDetailActivity extends SwipeBackActivity implements
		View.OnClickListener {
	ListView listView;
	TextView nameView;
	TextView titleView;
	Button leftButton;
	Button commitButton;
	CommentAdapter adapter;
	View footerView;
	View headerView;
	/**
	 * Cleared when a detail or comment load finishes; read by the scroll listener.
	 */
	boolean loading;
	/**
	 * 1-based page number sent as the page parameter; ReplyTask resets it to 1 before reloading.
	 */
	int page;
	String forumId;
	private ImageLoader imageLoader;
	LayoutInflater inflater;
	LinearLayout picLayout;
	EditText commentInput;
	/**
	 * Replaced in each load task's onPreExecute, so it holds the latest response only.
	 */
	MicroCommunityDetailResponse detail;
	/**
	 * Backing list for CommentAdapter; pages are appended to it, and a successful reply swaps in a
	 * new empty list.
	 */
	List<MicroCommunityDetailComment> comments;
	ShareMenu popupMenu;
	/**
	 * Full-size image URLs in the same order as the thumbnails, so a thumbnail's view id is its
	 * index here.
	 */
	String[] imageUrls;
	ReplyResponse reply;
	String replyText = null;

	/**
	 * URL-encodes a request parameter as UTF-8; a null value becomes the text "null", and the raw
	 * text is returned only if UTF-8 is reported as unsupported.
	 */
	private static String encodeParam(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	/**
	 * Builds a new popup each time with the user id as title and one add-friend item, whose
	 * selection goes to popupListener.
	 */
	void showFriendMenu(View v, String uid) {
		popupMenu = new ActionPopupMenu(this);
		popupMenu.setTitle(uid);
		popupMenu.addItem(new ActionMenuItem(this,
				R.drawable.ic_action_friend_pressed, "加好友"));
		popupMenu.setListener(popupListener);
		popupMenu.show(v);
	}

	/**
	 * Reads thread and forum ids from the intent and wires the views; must run after
	 * setContentView and before any load task, as the tasks use these fields.
	 */
	public void initView() {
		Intent intent = getIntent();
		page = 1;
		threadId = intent.getStringExtra("tid");
		forumId = intent.getStringExtra("fid");
		loading = false;
		comments = new ArrayList<MicroCommunityDetailComment>();
		leftButton = (Button) findViewById(R.id.buttonleft);
		leftButton.setVisibility(View.VISIBLE);
		leftButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_microcommunitydetail);
		commitButton = (Button) findViewById(R.id.buttonCommit);
		commitButton.setOnClickListener(this);
		commentInput = (EditText) findViewById(R.id.editTextComment);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.detaillistheader, null);
		nameView = (TextView) headerView.findViewById(R.id.textViewName);
		nameView.setOnClickListener(onClickHeaderListener);
		adapter = new CommentAdapter();

		listView = (ListView) findViewById(R.id.listView);
		// Header and footer are added before setAdapter and are not selectable (isSelectable
		// false).
		listView.addHeaderView(headerView, null, false);
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		// Kept invisible until LoadDetailTask has a successful response, so an empty header never
		// shows.
		listView.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(itemClickListener);
		inflater = LayoutInflater.from(this);
		imageLoader = new ImageLoader();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
			break;
		case R.id.buttonCommit:
			// A negative user id means no login; the user is sent to LoginActivity and nothing is
			// posted.
			if (UserSession.getUserId(this) < 0) {
				ToastUtil.show(this, "请先登录才能参与回复！");
				startActivity(new Intent(this, LoginActivity.class));
				this.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
				return;
			}
			replyText = commentInput.getText().toString().trim();
			// The text is already trimmed, so input of only spaces counts as empty and shakes the
			// button.
			if ("".equals(replyText) || replyText == null) {
				ToastUtil.show(this, R.string.enterreply);
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				commitButton.startAnimation(shake);
			} else if (replyText.length() > 50) {
				ToastUtil.show(this, R.string.controlreplylength);
				Animation shake = AnimationUtils.loadAnimation(this,
						R.anim.shake);
				commitButton.startAnimation(shake);
			} else {
				new ReplyTask().execute();
			}
			break;
		}
	}

	/**
	 * These listeners are field initializers, so they exist (holding this activity) before
	 * onCreate runs and before initView attaches them.
	 */
	public View.OnClickListener onClickHeaderListener = new MicroCommunityAuthorClickListener(
			this);
	ShareMenu.ActionMenuItemListener popupListener = new MicroCommunityDetailCommentListener(
			this);
	AdapterView.OnItemClickListener itemClickListener = new MicroCommunityDetailItemClickListener(
			this);
	View.OnClickListener imageClickListener = new MicroCommunityPictureClickListener(
			this);
	AbsListView.OnScrollListener scrollListener = new MicroCommunityDetailScrollListener(
			this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitydetail);
		initView();
		// The first load starts with page 1, set in initView.
		new LoadDetailTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any toast still showing so it does not outlive the screen.
		ToastUtil.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this); // 页面统计
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this); // 页面统计
	}

	public class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Stays 0 until the list is created in initView.
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the comment; callers that need the comment must
			// index comments themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			CommentViewHolder holder = null;
			if (convertView == null) {
				holder = new CommentViewHolder();
				convertView = LayoutInflater.from(
						MicroCommunityDetailActivity.this).inflate(
						R.layout.microcommunitydetail_list_item, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.textViewTime);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.textViewContent);
				convertView.setTag(holder);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}

			// The username plus a space is formatted into an HTML snippet, shown as plain name
			// followed by a grey reply label through Html.fromHtml.
			final String html = String
					.format("<html><head><meta http-equiv=\"content-type\" content=\"text/html\"; charset=UTF-8\" />"
							+ "<style type=\"text/css\"></style></head><body>"
							+ "<font>%s</font><font color=\"#898989\">回复:</font></body></html>",
							comments.get(position).username + " ");
			holder.nameView.setText(Html.fromHtml(html));
			// The author id is kept as the name view's tag so click handling can find whose name
			// was tapped.
			holder.nameView.setTag(comments.get(position).authorid);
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

	/**
	 * Initial load: shows a progress dialog, fetches the thread detail for the current page, then
	 * fills the header and the first comments.
	 */
	private class LoadDetailTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		protected Void loadDetail(Object... params) {
			StringBuilder postBuilder = new StringBuilder();
			postBuilder.append("&source=yaoyiyao&cflag="
					+ UserSession.getCflag(MicroCommunityDetailActivity.this)
					+ "&page=" + page + "&tid=" + encodeParam(threadId));

			String response = WapiUtil.postQuery(
					"http://app.example/plugin.php?id=cutv_shake:api_get_weiba_detail",
					postBuilder.toString());
			// The response is parsed into the detail instance created in onPreExecute, which is
			// why a fresh one is made before each request.
			WapiUtil.jsonToObject(detail, response);
			return null;
		}

		protected void showDetail(Void result) {
			progressDialog.dismiss();
			loading = false;
			// Status "ok" fills the views; "no" shows the server message; any other status leaves
			// the list hidden.
			if (detail != null && "ok".equals(detail.status)) {
				if (detail.post != null) {
					TextView title = (TextView) headerView
							.findViewById(R.id.textViewTitle);
					title.setText(detail.post.title);
					TextView name = (TextView) headerView
							.findViewById(R.id.textViewName);
					name.setText(detail.post.username);
					TextView time = (TextView) headerView
							.findViewById(R.id.textViewTime);
					time.setText(detail.post.dateline);
					TextView content = (TextView) headerView
							.findViewById(R.id.textViewContent);
					picLayout = (LinearLayout) headerView
							.findViewById(R.id.ll_pic);
					// Body text with no div or p tag is shown as plain text; otherwise it is
					// rendered as HTML, with inline images loaded through HtmlImageGetter into the
					// same view.
					if (detail.post.content.indexOf("<div") == -1
							&& detail.post.content.indexOf("<p") == -1) {
						content.setText(detail.post.content);
					} else {
						HtmlImageGetter imgGetter = new HtmlImageGetter(
								MicroCommunityDetailActivity.this, content);
						content.setText(Html.fromHtml(detail.post.content,
								imgGetter, null));
					}

					if (detail.post.imgs != null && detail.post.imgs.length > 0) {
						int size = detail.post.imgs.length;
						imageUrls = new String[size];
						for (int i = 0; i < size; i++) {
							imageUrls[i] = detail.post.imgs[i].orig;
						}
						// three thumbnails per row; unused slots of the last row are hidden
						int row = (size - 1) / 3;
						// Images in the last row when not full: 7 % 3 = 1 shows only image1 of row
						// 2 (imgs[6]), 5 % 3 = 2 hides image3, and 0 means the last row is full.
						int mod = size % 3;
						for (int i = 0; i <= row; i++) {
							View v = inflater.inflate(R.layout.mc_pic,
									null);
							ImageView image1 = (ImageView) v
									.findViewById(R.id.imageView1);
							// Each view id is set to the image's index (row * 3 + slot), matching
							// its position in imageUrls.
							image1.setId(i * 3);
							image1.setOnClickListener(imageClickListener);
							ImageView image2 = (ImageView) v
									.findViewById(R.id.imageView2);
							image2.setId(i * 3 + 1);
							image2.setOnClickListener(imageClickListener);
							ImageView image3 = (ImageView) v
									.findViewById(R.id.imageView3);
							image3.setId(i * 3 + 2);
							image3.setOnClickListener(imageClickListener);
							if (i == row) {
								if (mod == 2) {
									image3.setVisibility(View.INVISIBLE);
									imageLoader.displayImage(
											detail.post.imgs[i * 3].thumb,
											image1);
									imageLoader.displayImage(
											detail.post.imgs[i * 3 + 1].thumb,
											image2);
								} else if (mod == 1) {
									image3.setVisibility(View.INVISIBLE);
									image2.setVisibility(View.INVISIBLE);
									imageLoader.displayImage(
											detail.post.imgs[i * 3].thumb,
											image1);
								} else if (mod == 0) {
									imageLoader.displayImage(
											detail.post.imgs[i * 3].thumb,
											image1);
									imageLoader.displayImage(
											detail.post.imgs[i * 3 + 1].thumb,
											image2);
									imageLoader.displayImage(
											detail.post.imgs[i * 3 + 2].thumb,
											image3);
								}
							} else {
								imageLoader.displayImage(
										detail.post.imgs[i * 3].thumb, image1);
								imageLoader.displayImage(
										detail.post.imgs[i * 3 + 1].thumb,
										image2);
								imageLoader.displayImage(
										detail.post.imgs[i * 3 + 2].thumb,
										image3);
							}
							// Rows are appended to the header's picture layout in order, so
							// thumbnails read left to right, top to bottom.
							picLayout.addView(v);
						}

					} else {
						// With no images the picture area takes no space.
						picLayout.setVisibility(View.GONE);
					}
				}
				if (detail.comment != null && detail.comment.length > 0) {
					// When the current page has reached info.num the footer is removed, so no
					// further page is offered.
					if (page >= detail.info.num) {
						listView.removeFooterView(footerView);
					}
					// New comments are appended, not replacing earlier pages, and the adapter is
					// told to redraw.
					comments.addAll(Arrays.asList(detail.comment));
					adapter.notifyDataSetChanged();
				} else {
					// An empty comment page also removes the footer.
					listView.removeFooterView(footerView);
				}
				listView.setVisibility(View.VISIBLE);
			} else if (detail != null && "no".equals(detail.status)) {
				ToastUtil.show(MicroCommunityDetailActivity.this,
						detail.message);
			}
		}

		@Override
		protected Void doInBackground(Object... params) {
			return loadDetail(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showDetail(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new response object per run, so fields from an earlier response do not carry over
			// into this one.
			detail = new MicroCommunityDetailResponse();
			progressDialog = LoadingDialogs.create(
					MicroCommunityDetailActivity.this);
			progressDialog.show();
		}
	}

	/**
	 * Comment-only reload used after a reply: same request as LoadDetailTask but without a
	 * progress dialog, and it does not touch the header.
	 */
	class RefreshCommentsTask extends AsyncTask<Object, Void, Void> {

		protected Void loadComments(Object... params) {
			StringBuilder postBuilder = new StringBuilder();
			postBuilder.append("&source=yaoyiyao&cflag="
					+ UserSession.getCflag(MicroCommunityDetailActivity.this)
					+ "&page=" + page + "&tid=" + encodeParam(threadId));

			String response = WapiUtil.postQuery(
					"http://app.example/plugin.php?id=cutv_shake:api_get_weiba_detail",
					postBuilder.toString());
			WapiUtil.jsonToObject(detail, response);
			return null;
		}

		/**
		 * Same footer and append rules as LoadDetailTask; after a reply it appends into the empty
		 * list ReplyTask created.
		 */
		protected void showComments(Void result) {
			loading = false;
			if (detail != null && "ok".equals(detail.status)) {
				if (detail.comment != null && detail.comment.length > 0) {
					if (page >= detail.info.num) {
						listView.removeFooterView(footerView);
					}
					comments.addAll(Arrays.asList(detail.comment));
					adapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(footerView);
				}
			} else if (detail != null && "no".equals(detail.status)) {
				ToastUtil.show(MicroCommunityDetailActivity.this,
						detail.message);
			}
		}

		@Override
		protected Void doInBackground(Object... params) {
			return loadComments(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showComments(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			detail = new MicroCommunityDetailResponse();
		}
	}

	/**
	 * Thread id from the intent extra "tid", sent as tid in every detail and reply request.
	 */
	String threadId;

	/**
	 * Sends a friend request for the user id given as the first execute argument, with the current
	 * user's id as uid.
	 */
	class AddFriendTask extends AsyncTask<Object, Void, Void> {
		AddFriendEachother result;
		String uid;
		Dialog progressDialog;

		protected Void requestFriend(Object... params) {
			// The first parameter must be a String user id; it is URL-encoded before use.
			uid = (String) params[0];
			StringBuilder postBuilder = new StringBuilder();
			postBuilder.append("&source=yaoyiyao&cflag="
					+ UserSession
							.getCflag(MicroCommunityDetailActivity.this)
					+ "&fuid=" + encodeParam(uid) + "&uid="
					+ Integer.toString(UserSession.getUserId(MicroCommunityDetailActivity.this)));

			String response = WapiUtil.postQuery(
					"http://app.example/plugin.php?id=cutv_shake:api_apply_friend",
					postBuilder.toString());
			WapiUtil.jsonToObject(result, response);
			return null;
		}

		protected void showFriendResult(Void result) {
			progressDialog.dismiss();
			// Both "ok" and "no" show the server message; any other status shows nothing.
			if (this.result != null && "ok".equals(this.result.status)) {
				ToastUtil.show(MicroCommunityDetailActivity.this,
						this.result.message);
			} else if (this.result != null && "no".equals(this.result.status)) {
				ToastUtil.show(MicroCommunityDetailActivity.this,
						this.result.message);
			}
		}

		@Override
		protected Void doInBackground(Object... params) {
			return requestFriend(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showFriendResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			result = new AddFriendEachother();
			progressDialog = LoadingDialogs.create(
					MicroCommunityDetailActivity.this);
			progressDialog.show();
		}
	}

	/**
	 * Posts replyText to the thread and forum, with the current time in milliseconds and the
	 * logged-in username.
	 */
	private class ReplyTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		protected Void sendReply(Object... params) {
			StringBuilder postBuilder = new StringBuilder();
			postBuilder
					.append("&source=yaoyiyao&cflag="
							+ UserSession
									.getCflag(MicroCommunityDetailActivity.this)
							+ "&time_str="
							+ Long.toString(System.currentTimeMillis())
							+ "&username="
							+ encodeParam(UserSession
									.getUserName(MicroCommunityDetailActivity.this))
							+ "&fid=" + encodeParam(forumId) + "&tid=" + encodeParam(threadId)
							+ "&message=" + encodeParam(replyText));

			String response = WapiUtil.postReplyQuery(
					"http://app.example/plugin.php?id=cutv_shake:api_get_weiba_reply",
					postBuilder.toString());
			WapiUtil.jsonToObject(reply, response);

			return null;
		}

		protected void showReplyResult(Void result) {
			progressDialog.dismiss();
			// On success the input is cleared and the list state reset so the refreshed page 1
			// starts clean.
			if (reply != null && "ok".equals(reply.status)) {
				commentInput.setText("");
				page = 1;
				comments = new ArrayList<MicroCommunityDetailComment>();
				// Removing then adding the footer makes it present once, whether or not an earlier
				// load had removed it.
				listView.removeFooterView(footerView);
				listView.addFooterView(footerView, null, false);
				new RefreshCommentsTask().execute();
			} else if (reply != null && "no".equals(reply.status)) {
				ToastUtil.show(MicroCommunityDetailActivity.this,
						reply.message);
			}
		}

		@Override
		protected Void doInBackground(Object... params) {
			return sendReply(params);
		}

		@Override
		protected void onPostExecute(Void result) {
			showReplyResult(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs.create(
					MicroCommunityDetailActivity.this);
			progressDialog.show();
			// Fresh reply object per run, so a status from an earlier reply is not read again.
			reply = new ReplyResponse();
		}
	}
}
