/*
 * Displays one forum thread with its comment list, and lets the user reply or send a friend
 * request to an author. onCreate calls initView, which sets up the list with a header for the post
 * and a footer for loading more, then runs LoadDetailTask to fetch page 1 and fill both the header
 * and the comments. Scrolling to the bottom while idle advances page and runs RefreshCommentsTask,
 * which appends the next page to the shared comments list. A successful ReplyTask resets page and
 * the list and reloads from page 1. Tapping an author name opens a popup menu whose item starts
 * AddFriendTask with the author id kept in the name view's tag.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CompereTieDetailActivity extends SwipeBackActivity implements
		View.OnClickListener {

	/**
	 * Read from the "tid" extra and sent with every detail and reply query, while forumId from
	 * "fid" is sent only with replies.
	 */
	String threadId;
	String forumId;
	Button leftButton;
	TextView titleView;
	Button commitButton;
	ListView listView;
	/**
	 * Holds the response of the latest detail request. Each load task replaces it in onPreExecute,
	 * and the scroll listener reads its page count.
	 */
	MicroCommunityDetailResponse detail;
	/**
	 * Backing list of CommentAdapter. The load tasks append to it, and a successful reply replaces
	 * it with an empty list.
	 */
	List<MicroCommunityDetailComment> comments;
	/**
	 * One-based number of the last comment page requested, read by the background tasks when they
	 * build the query.
	 */
	int page;
	View headerView;
	View footerView;
	LayoutInflater inflater;
	CommentAdapter commentAdapter;
	/**
	 * Stops a second page request from starting while one is still running. It is set in the
	 * scroll listener and cleared in each load task's onPostExecute.
	 */
	boolean loading;
	private ImageLoader imageLoader;
	LinearLayout picLayout;
	EditText commentInput;
	ReplyResponse reply;
	/**
	 * Captured on the UI thread in onClick and read by ReplyTask on its background thread.
	 */
	String replyText = null;
	/**
	 * Full-size image URLs, indexed by the same flat position that LoadDetailTask gives to each
	 * thumbnail view as its id.
	 */
	String[] imageUrls;
	/**
	 * Comes from the "showauthor" extra and defaults to 1; a value of 0 hides the post author's
	 * name in the header.
	 */
	int showAuthor;
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, final View view,
				int position, long id) {

			// Subtract one because the header takes list position 0. For example, tapping the
			// first comment gives position 1, which maps to comments.get(0).
			String user = comments.get(position - 1).username;
			String uid = comments.get(position - 1).authorid;
			String userInfo = String.format("%s (%s)", user, uid);
			// The row's name view is the anchor because getView stored the author id in its tag,
			// and shareListener reads it from there.
			showShareMenu(view.findViewById(R.id.textViewName), userInfo);

		}
	};

	public View.OnClickListener onClickHeaderListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// LoadDetailTask gives the header name view the author name as text and the author id
			// as tag.
			TextView tv = (TextView) v;
			String user = tv.getText().toString();
			String uid = v.getTag().toString();

			String userInfo = String.format("%s (%s)", user, uid);

			showShareMenu(v, userInfo);
		}
	};
	ShareMenu shareMenu;

	ShareMenu.ActionMenuItemListener shareListener = new ShareMenu.ActionMenuItemListener() {
		@Override
		public void onActionItemClick(ShareMenu source, ActionMenuItem item) {
			// Either index sends the anchor view's tag, which holds the author id, as the fuid of
			// a friend request.
			switch (source.getSelectedItem()) {
			case 0:
				new AddFriendTask()
						.execute(((TextView) source.getAnchor()).getTag());
				break;
			case 1:
				new AddFriendTask()
						.execute(((TextView) source.getAnchor()).getTag());
				break;
			}
			shareMenu.dismiss();
		}

	};

	View.OnClickListener imageClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CompereTieDetailActivity.this,
					PictureDetailActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArray(PictureDetailActivity.IMAGE_URLS, imageUrls);
			// The view id is the flat image index set in LoadDetailTask, so the picture screen
			// opens at the tapped image.
			bundle.putInt(PictureDetailActivity.POSITION, v.getId());
			intent.putExtras(bundle);
			startActivity(intent);
		}

	};
	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
				// The last visible position is compared with getCount, which counts the header and
				// footer too. The size check keeps a thread with no comments from paging.
				if (comments.size() > 0 && view.getLastVisiblePosition() >= view.getCount() - 1) {
					// info.num is treated as the total page count. For example, with num 3 only
					// pages 2 and 3 are requested after the first.
					if (!loading && page < detail.info.num) {
						loading = true;
						// page is raised before the task starts so that doInBackground reads the
						// new value.
						page = page + 1;
						new RefreshCommentsTask().execute();
					}
				}
			}

		}

		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}

	};

	/**
	 * Builds a fresh menu on each call, titled "name (uid)", and anchors it to the tapped view.
	 */
	private void showShareMenu(View view, String title) {
		shareMenu = new ActionPopupMenu(CompereTieDetailActivity.this);
		shareMenu.setTitle(title);
		shareMenu.addItem(new ActionMenuItem(this,
				R.drawable.ic_action_friend_pressed, "加好友"));
		shareMenu.setListener(shareListener);
		shareMenu.show(view);
	}

	public void initView() {
		Intent intent = getIntent();
		page = 1;
		threadId = intent.getStringExtra("tid");
		forumId = intent.getStringExtra("fid");
		showAuthor = intent.getIntExtra("showauthor", 1);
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
		 footerView = LayoutInflater.from(CompereTieDetailActivity.this).inflate(R.layout.message_foot_more, null);
		headerView = LayoutInflater.from(CompereTieDetailActivity.this).inflate(
						R.layout.detaillistheader, null);
		commentAdapter = new CommentAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// The header and footer are added before setAdapter, and as not selectable, so they never
		// reach itemClickListener.
		listView.addHeaderView(headerView, null, false);
		 listView.addFooterView(footerView, null, false);
		listView.setAdapter(commentAdapter);
		listView.setOnScrollListener(scrollListener);
		// The list stays invisible until LoadDetailTask has filled the header with an "ok"
		// response.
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
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonCommit:
			// A negative uid means nobody is logged in, so the user is sent to LoginActivity
			// instead of posting.
			if (UserSession.getUid(CompereTieDetailActivity.this) < 0) {
				ToastUtil.show(CompereTieDetailActivity.this, "请先登录才能参与回复！");
				startActivity(new Intent(CompereTieDetailActivity.this,
						LoginActivity.class));
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				replyText = commentInput.getText().toString().trim();
				// Empty input after trimming shows a toast and shakes the commit button, and
				// nothing is sent.
				if ("".equals(replyText) || null == replyText) {
					ToastUtil.show(CompereTieDetailActivity.this,
							R.string.enterreply);
					// 摇一摇
					Animation shake = AnimationUtils.loadAnimation(
							CompereTieDetailActivity.this, R.anim.shake);
					commitButton.startAnimation(shake);
				} else if (replyText.length() > 50) {
					ToastUtil.show(CompereTieDetailActivity.this,
							R.string.controlreplylength);
					// 摇一摇
					Animation shake = AnimationUtils.loadAnimation(
							CompereTieDetailActivity.this, R.anim.shake);
					commitButton.startAnimation(shake);
				} else {
					new ReplyTask().execute();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitydetail);
		initView();
		// Runs after initView because onPostExecute uses headerView, listView and comments, which
		// are set there.
		new LoadDetailTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels any pending toast so it does not outlive the screen.
		ToastUtil.cancel();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 统计暂停
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 统计启动
		StatService.onResume(this);
	}

	public class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The null check gives a count of 0 rather than failing if the list is not yet built.
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the comment; the click listeners read comments
			// directly.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// Inflates a row only when no recycled view is offered, and keeps its views in a
			// ViewHolder tag to skip the lookups on reuse.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(CompereTieDetailActivity.this)
						.inflate(R.layout.microcommunitydetail_list_item, null);
				holder.authorView = (TextView) convertView.findViewById(R.id.textViewName);
				holder.timeView = (TextView) convertView.findViewById(R.id.textViewTime);
				holder.contentView = (TextView) convertView.findViewById(R.id.textViewContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Username plus a space in the default color, then a grey reply suffix, rendered
			// through Html.fromHtml.
			String patternText = String
					.format("<html>"
							+ "<head>"
							+ "<meta http-equiv=\"content-type\" content=\"text/html\"; charset=UTF-8\" />"
							+ "<style type=\"text/css\"></style>"
							+ "</head>"
							+ "<body><font>%s</font><font color=\"#898989\">回复:</font></body></html>",
							comments.get(position).username+" ");
			holder.authorView.setText(Html.fromHtml(patternText));
			// The tag carries the author id for the share menu and AddFriendTask.
			holder.authorView.setTag(comments.get(position).authorid);
			holder.timeView.setText(comments.get(position).dateline);
			holder.contentView.setText(comments.get(position).content);
			return convertView;
		}

		public class ViewHolder {
			public TextView authorView;
			public TextView timeView;
			public TextView contentView;
		}

	}

	class RefreshCommentsTask extends AsyncTask<Object, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object for each request keeps fields from the previous page out of
			// what jsonToObject fills.
			detail = new MicroCommunityDetailResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String response = WapiUtil.postQuery(
					"http://api.shakeapp.example/plugin.php?id=cutv_shake:api_host_detail",
					"&source=yaoyiyao&cflag=" + UserSession.getCflag(CompereTieDetailActivity.this)
							+ "&page=" + page + "&tid=" + threadId);
			WapiUtil.jsonToObject(detail, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Cleared before the result is checked, so later scrolls can start another request
			// whatever this one returned.
			loading = false;
			// 显示数据
			if (detail != null && "ok".equals(detail.status)) {
				if (detail.comment != null && detail.comment.length > 0) {
					// Once the last page is reached (page 3 with num 3), the footer is removed so
					// no loading row shows.
					if (page >= detail.info.num) {
						listView.removeFooterView(footerView);
					}
					comments.addAll(Arrays.asList(detail.comment));
					commentAdapter.notifyDataSetChanged();
				} else {
					// 没有评论
					listView.removeFooterView(footerView);
				}

			} else if (detail != null && "no".equals(detail.status)) {
				// For status "no" the server message is shown; any other status shows nothing.
				ToastUtil.show(CompereTieDetailActivity.this, detail.message);
			}
		}

	}

	private class LoadDetailTask extends AsyncTask<Object, Void, Void> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			detail = new MicroCommunityDetailResponse();
			// The dialog blocks the screen until the first page arrives and is dismissed in
			// onPostExecute.
			dialog = LoadingDialogs.create(CompereTieDetailActivity.this);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String response = WapiUtil.postQuery(
					"http://api.shakeapp.example/plugin.php?id=cutv_shake:api_host_detail",
					"&source=yaoyiyao&cflag=" + UserSession.getCflag(CompereTieDetailActivity.this)
							+ "&page=" + page + "&tid=" + threadId);
			WapiUtil.jsonToObject(detail, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			loading = false;
			// 显示数据
			if (detail != null && "ok".equals(detail.status)) {
				if (detail.post != null) {
					((TextView) headerView.findViewById(R.id.textViewTitle)).setText(detail.post.title);
					((TextView) headerView.findViewById(R.id.textViewTime)).setText(detail.post.dateline);
					TextView nameText = (TextView) headerView.findViewById(R.id.textViewName);
					if(showAuthor==0){
						nameText.setVisibility(View.INVISIBLE);
					}else{
						nameText.setText(detail.post.username);
						nameText.setTag(detail.post.authorid);
						nameText.setOnClickListener(onClickHeaderListener);
					}
					TextView contentText = (TextView) headerView.findViewById(R.id.textViewContent);
					// Post content is HTML; HtmlImageGetter loads its inline images into
					// contentText.
					contentText.setText(Html
							.fromHtml(detail.post.content,
									new HtmlImageGetter(
											CompereTieDetailActivity.this, contentText),
									null));
					// 设置可链接的网址
					contentText.setAutoLinkMask(Linkify.WEB_URLS);
					// The LinkMovementMethod makes the auto-linked URLs respond to taps.
					contentText.setMovementMethod(LinkMovementMethod
							.getInstance());
					picLayout = (LinearLayout) headerView.findViewById(R.id.ll_pic);
					if (detail.post.imgs != null
							&& detail.post.imgs.length > 0) {
						// The full-size URLs go to imageUrls for the picture screen, and the
						// thumbnails fill a grid three per row.
						int imgLength = detail.post.imgs.length;
						imageUrls = new String[imgLength];
						for (int j = 0; j < imgLength; j++) {
							imageUrls[j] = detail.post.imgs[j].orig;
						}
						// Rows are numbered 0 to maxLineCount. For 5 images, maxLineCount is 1 and
						// lastLineCount is 2, so row 1 shows imgs[3] and imgs[4] and hides its
						// third slot. For 3 images both values are 0, so one full row is drawn.
						int maxLineCount = (imgLength - 1) / 3;
						int lastLineCount = imgLength % 3;
						for (int i = 0; i <= maxLineCount; i++) {
							View imageLayout = inflater.inflate(R.layout.mc_pic,
									null);
							ImageView imageView1 = (ImageView) imageLayout
									.findViewById(R.id.imageView1);
							// Each view's id is its flat image index, i*3+column, which
							// imageClickListener passes on as the start position.
							imageView1.setId(i * 3);
							imageView1.setOnClickListener(imageClickListener);
							ImageView imageView2 = (ImageView) imageLayout
									.findViewById(R.id.imageView2);
							imageView2.setId(i * 3 + 1);
							imageView2.setOnClickListener(imageClickListener);
							ImageView imageView3 = (ImageView) imageLayout
									.findViewById(R.id.imageView3);
							imageView3.setId(i * 3 + 2);
							imageView3.setOnClickListener(imageClickListener);
							// Only the last row can be partial; lastLineCount 0 means it is full.
							if (i == maxLineCount) {
								if (lastLineCount == 2) {
									imageView3.setVisibility(View.INVISIBLE);
									imageLoader
											.displayImage(
													detail.post.imgs[i * 3].thumb,
													imageView1);
									imageLoader
											.displayImage(
													detail.post.imgs[i * 3 + 1].thumb,
													imageView2);
								} else if (lastLineCount == 1) {
									imageView3.setVisibility(View.INVISIBLE);
									imageView2.setVisibility(View.INVISIBLE);
									imageLoader
											.displayImage(
													detail.post.imgs[i * 3].thumb,
													imageView1);
								} else if (lastLineCount == 0) {
									imageLoader
											.displayImage(
													detail.post.imgs[i * 3].thumb,
													imageView1);
									imageLoader
											.displayImage(
													detail.post.imgs[i * 3 + 1].thumb,
													imageView2);
									imageLoader
											.displayImage(
													detail.post.imgs[i * 3 + 2].thumb,
													imageView3);
								}
							} else {
								imageLoader.displayImage(detail.post.imgs[i * 3].thumb,
										imageView1);
								imageLoader.displayImage(
										detail.post.imgs[i * 3 + 1].thumb,
										imageView2);
								imageLoader.displayImage(
										detail.post.imgs[i * 3 + 2].thumb,
										imageView3);
							}
							picLayout.addView(imageLayout);
						}
					} else {
						// A post without images hides the picture container entirely.
						picLayout.setVisibility(View.GONE);
					}
				}
				// Comments are handled as in RefreshCommentsTask: they are appended, and the
				// footer is dropped on the last page or when none come back.
				if (detail.comment != null && detail.comment.length > 0) {
					if (page >= detail.info.num) {
						listView.removeFooterView(footerView);
					}
					comments.addAll(Arrays.asList(detail.comment));
					commentAdapter.notifyDataSetChanged();
				} else {
					// 没有评论
					listView.removeFooterView(footerView);
				}
				// The list becomes visible only on an "ok" response.
				listView.setVisibility(View.VISIBLE);
			} else if (detail != null && "no".equals(detail.status)) {
				ToastUtil.show(CompereTieDetailActivity.this, detail.message);
			}

		}

	}
	private class ReplyTask extends AsyncTask<Object, Void, Void> {
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = LoadingDialogs.create(CompereTieDetailActivity.this);
			dialog.show();
			// A fresh response object for each reply keeps an earlier status from being read.
			reply = new ReplyResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {

			// The message and username are encoded with WapiUtil.encodeParam. tid and fid are sent
			// as they are, and time_str is the current time in milliseconds.
			String response = WapiUtil.postQuery(
					"http://api.shakeapp.example/plugin.php?id=cutv_shake:api_host_reply",
					"&source=yaoyiyao&cflag=" + UserSession.getCflag(CompereTieDetailActivity.this)
							+ "&time_str=" + Long.toString(System.currentTimeMillis())
							+ "&username=" + WapiUtil.encodeParam(UserSession.getUsername(CompereTieDetailActivity.this))
							+ "&tid=" + threadId + "&fid=" + forumId + "&message=" + WapiUtil.encodeParam(replyText));
			WapiUtil.jsonToObject(reply, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			if (reply != null && "ok".equals(reply.status)) {
				commentInput.setText("");
				// On success, pagination restarts from page 1 with an empty list so the new reply
				// appears in the reloaded comments.
				page = 1;
				comments = new ArrayList<MicroCommunityDetailComment>();
				// The footer is removed and then added again, so exactly one footer is present
				// even if an earlier last page had removed it.
				listView.removeFooterView(footerView);
				listView.addFooterView(footerView, null, false);
				new RefreshCommentsTask().execute();
			} else if (reply != null && "no".equals(reply.status)) {
				ToastUtil.show(CompereTieDetailActivity.this, reply.message);
			}
		}

	}
	class AddFriendTask extends AsyncTask<Object, Void, Void> {
		Dialog dialog;
		AddFriendEachother friend;
		String friendUid;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			friend = new AddFriendEachother();
			dialog = LoadingDialogs.create(CompereTieDetailActivity.this);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// params[0] is the anchor's tag, the author id, cast to String.
			friendUid = (String) params[0];
			String response = WapiUtil.postQuery(
					"http://api.shakeapp.example/plugin.php?id=cutv_shake:api_apply_friend",
					"&source=yaoyiyao&cflag=" + UserSession.getCflag(CompereTieDetailActivity.this)
							+ "&fuid=" + friendUid + "&uid="
							+ Integer.toString(UserSession.getUid(CompereTieDetailActivity.this)));
			WapiUtil.jsonToObject(friend, response);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			dialog.dismiss();
			// Both "ok" and "no" show the server message, and any other status shows nothing.
			if (friend != null && "ok".equals(friend.status)) {
				ToastUtil.show(CompereTieDetailActivity.this, friend.message);
			} else if (friend != null && "no".equals(friend.status)) {
				ToastUtil.show(CompereTieDetailActivity.this, friend.message);
			}
		}

	}
}
