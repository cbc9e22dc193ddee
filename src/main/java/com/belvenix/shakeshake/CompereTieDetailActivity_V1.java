/*
 * Shows one post with its author header, HTML body, picture grid and a paged comment list, and
 * lets a logged-in user reply or send a friend request to an author. onCreate calls initView and
 * then starts LoadDetailTask, which fills the list header and the first page of comments; the
 * scroll listener loads later pages through LoadCommentsTask. The tasks and the adapter share the
 * page, loading, detailResponse and comments fields, and each task puts a fresh response object in
 * place before its request runs. A successful ReplyTask resets paging to page one and reloads the
 * comments, and tapping an author opens a popup whose action runs AddFriendTask.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

/**
 * Shows a host's post with its pictures and paged comments, and lets the
 * logged-in user reply to it.
 */
public class CompereTieDetailActivity_V1 extends SwipeBackActivity
		implements
			OnClickListener {

	/**
	 * Number of the comment page last requested. It starts at 1, goes up by one per
	 * scroll-triggered load, is sent as the page parameter, and is compared against
	 * detailResponse.info.num to decide whether more pages exist.
	 */
	int page;
	String forumId;
	String threadId;
	/**
	 * True while a comment page is being fetched. The scroll listener checks it so that repeated
	 * onScroll calls for the same position don't start overlapping loads, and each task's
	 * onPostExecute clears it.
	 */
	boolean loading;
	Button backButton;
	View footerView;
	TextView titleView;
	Button commitButton;
	EditText commentInput;
	ReplyResponse replyResponse;
	/**
	 * Trimmed reply text, set by onClick and read by ReplyTask in the background, so it must be
	 * assigned before the task starts.
	 */
	String replyText = null;

	/**
	 * Replaced with an empty object in each load task's onPreExecute and filled in place by
	 * WapiUtil.jsonToObject. Readers therefore see whichever page was fetched last, not the
	 * combined thread.
	 */
	MicroCommunityDetailResponse detailResponse;
	List<MicroCommunityDetailComment> comments;

	CommentAdapter adapter;
	ListView listView;
	/**
	 * Read from the "showauthor" extra, defaulting to 1. A value of 0 hides the author name and
	 * leaves the header without its click handler.
	 */
	int showAuthor;
	TextView nameView;
	LinearLayout picContainer;
	LayoutInflater inflater;
	ShareMenu popupMenu;
	String[] imageUrls;
	View headerView;
	private ImageLoader imageLoader;

	/**
	 * Comment rows store the author id as the tag of their name view (see getView). Reading that
	 * tag gives the uid to offer in the friend menu.
	 */
	AdapterView.OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			showFriendMenu(view, (String) view.findViewById(R.id.textViewName).getTag());
		}
	};

	public OnClickListener onClickHeaderListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			showFriendMenu(nameView, detailResponse.post.authorid);
		}
	};

	/**
	 * The string passed in is handed straight to AddFriendTask as the uid to send as fuid.
	 */
	ShareMenu.ActionMenuItemListener menuListener = new ShareMenu.ActionMenuItemListener() {
		@Override
		public void onActionMenuItemClick(String name) {
			new AddFriendTask().execute(name);
		}
	};

	/**
	 * The clicked ImageView's id was set to its index in the post's image list when the grid was
	 * built. PictureDetailActivity gets that index together with the full imageUrls array; for
	 * example, the second picture of the second row has id 4.
	 */
	OnClickListener imageClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(CompereTieDetailActivity_V1.this,
					PictureDetailActivity.class);
			intent.putExtra("id", v.getId());
			intent.putExtra("pics", imageUrls);
			startActivity(intent);
		}
	};

	OnScrollListener scrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// The last visible position plus one equals the item total only when the final item,
			// the footer if it is still attached, is on screen. The adapter count plus header and
			// footer all go into totalItemCount.
			int lastInScreen = firstVisibleItem + visibleItemCount;
			if (lastInScreen == totalItemCount) {
				// A page is fetched only after a successful response, when no load is running, and
				// while page is below info.num. For example, with page 2 and info.num 3, scrolling
				// to the bottom requests page 3, and after that no further loads start.
				if (detailResponse != null && "ok".equals(detailResponse.status)
						&& !loading && page < detailResponse.info.num) {
					page = page + 1;
					new LoadCommentsTask().execute();
					loading = true;
				}
			}
		}
	};

	/**
	 * Builds a new popup each time, titled with the uid and holding one add-friend item. Choosing
	 * the item runs AddFriendTask through menuListener.
	 */
	private void showFriendMenu(View anchor, String uid) {
		popupMenu = new ActionPopupMenu(this);
		popupMenu.setTitle(uid);
		popupMenu.addItem(new ActionMenuItem(this,
				R.drawable.ic_action_friend_pressed, "加好友"));
		popupMenu.setActionMenuItemListener(menuListener);
		popupMenu.show(anchor);
	}

	/**
	 * URL-encodes a value as UTF-8 for the query string. String.valueOf turns null into the text
	 * "null", so a missing extra is still sent as that text. If encoding fails, the raw value is
	 * returned.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_microcommunitydetail_v1);
		// initView must run first because LoadDetailTask reads page and threadId and writes into
		// headerView and the list.
		initView();
		new LoadDetailTask().execute();
	}

	public void initView() {
		Intent intent = getIntent();
		page = 1;
		threadId = intent.getStringExtra("tid");
		forumId = intent.getStringExtra("fid");
		showAuthor = intent.getIntExtra("showauthor", 1);
		loading = false;
		comments = new ArrayList<MicroCommunityDetailComment>();

		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_microcommunitydetail);
		commitButton = (Button) findViewById(R.id.buttonCommit);
		commitButton.setOnClickListener(this);
		commentInput = (EditText) findViewById(R.id.editTextComment);

		footerView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);
		headerView = LayoutInflater.from(this).inflate(
				R.layout.detaillistheader_v1, null);
		nameView = (TextView) headerView.findViewById(R.id.textViewName);

		adapter = new CommentAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// The header is added before setAdapter so the post body scrolls with the comments. The
		// footer is added as non-selectable and acts as the "more" indicator, removed once the
		// last page is reached.
		listView.addHeaderView(headerView, null, true);
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		// The list stays hidden until LoadDetailTask gets an "ok" response, so an empty header is
		// never shown.
		listView.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(itemClickListener);

		inflater = LayoutInflater.from(this);
		this.imageLoader = new ImageLoader();
	}

	private class LoadDetailTask extends AsyncTask<Object, Object, Void> {
		Dialog progressDialog;

		@Override
		protected Void doInBackground(Object... params) {
			String queryUrl = "http://shake.example/plugin.php?id=cutv_shake:api_host_detail";
			String queryParams = "&source=" + "yaoyiyao" + "&cflag="
					+ UserSession.getCflag(CompereTieDetailActivity_V1.this)
					+ "&page=" + page + "&tid=" + encodeParam(threadId);

			String result = WapiUtil.postQuery(queryUrl, queryParams);

			// Fills the response object created in onPreExecute. The result is checked on the UI
			// thread in onPostExecute, not here.
			WapiUtil.jsonToObject(detailResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// A failed or unrecognised status leaves the list invisible, and only a "no" status
			// shows the server's message.
			loading = false;
			if (detailResponse != null && "ok".equals(detailResponse.status)) {
				if (detailResponse.post != null) {
					TextView title = ((TextView) headerView
							.findViewById(R.id.textViewTitle));
					title.setText(detailResponse.post.title);

					TextView time = ((TextView) headerView
							.findViewById(R.id.textViewTime));
					time.setText(detailResponse.post.dateline);
					// Only an empty avatar string falls back to the bundled default head image;
					// any other value goes to the image loader.
					if (!"".equals(detailResponse.post.avatar)) {
						imageLoader.displayImageWithFlag(
								detailResponse.post.avatar,
								(ImageView) headerView
										.findViewById(R.id.imageViewUserHead),
								false);
					} else {
						((ImageView) headerView
								.findViewById(R.id.imageViewUserHead))
								.setImageResource(R.drawable.user_default_head);
					}
					if (showAuthor == 0) {
						nameView.setVisibility(View.INVISIBLE);
					} else {
						if (detailResponse.post.nickname != null) {
							nameView.setText(detailResponse.post.nickname);
						} else {
							nameView.setText(detailResponse.post.username);
						}
						headerView.setOnClickListener(onClickHeaderListener);
					}

					TextView contentView = ((TextView) headerView
							.findViewById(R.id.textViewContent));
					// The post body is rendered as HTML, with inline images fetched by
					// HtmlImageGetter into this same TextView. Links are made clickable through
					// LinkMovementMethod.
					contentView
							.setText(Html
									.fromHtml(
											detailResponse.post.content,
											new HtmlImageGetter(
													CompereTieDetailActivity_V1.this,
													contentView), null));
					contentView.setAutoLinkMask(Linkify.WEB_URLS);
					contentView.setMovementMethod(LinkMovementMethod
							.getInstance());

					picContainer = (LinearLayout) headerView
							.findViewById(R.id.ll_pic);
					if (detailResponse.post.imgs != null
							&& detailResponse.post.imgs.length > 0) {
						// Copies the full-size URLs in image order, so each index matches the id
						// given to its thumbnail view below.
						int length = detailResponse.post.imgs.length;
						imageUrls = new String[length];
						for (int i = 0; i < length; i++) {
							imageUrls[i] = detailResponse.post.imgs[i].orig;
						}
						// pictures are laid out three to a row
						int rowCount = (length - 1) / 3;
						int remainder = length % 3;
						for (int i = 0; i <= rowCount; i++) {
							View childView = inflater.inflate(R.layout.mc_pic,
									null);
							ImageView imageView1 = (ImageView) childView
									.findViewById(R.id.imageView1);
							// The view id is replaced by the image index. The shared click
							// listener relies on this to tell PictureDetailActivity which picture
							// to open first.
							imageView1.setId(i * 3);
							imageView1.setOnClickListener(imageClickListener);

							ImageView imageView2 = (ImageView) childView
									.findViewById(R.id.imageView2);
							imageView2.setId(i * 3 + 1);
							imageView2.setOnClickListener(imageClickListener);

							ImageView imageView3 = (ImageView) childView
									.findViewById(R.id.imageView3);
							imageView3.setId(i * 3 + 2);
							imageView3.setOnClickListener(imageClickListener);
							// Only the last row can be partly filled. The remainder decides how
							// many of its three cells get a thumbnail and which ones are hidden.
							// INVISIBLE keeps the row's width instead of collapsing it.
							if (i == rowCount) {
								if (remainder == 2) {
									imageView3.setVisibility(View.INVISIBLE);
									imageLoader.displayImage(
											detailResponse.post.imgs[i * 3].thumb,
											imageView1);
									imageLoader.displayImage(
											detailResponse.post.imgs[i * 3 + 1].thumb,
											imageView2);
								} else if (remainder == 1) {
									imageView3.setVisibility(View.INVISIBLE);
									imageView2.setVisibility(View.INVISIBLE);
									imageLoader.displayImage(
											detailResponse.post.imgs[i * 3].thumb,
											imageView1);
								} else if (remainder == 0) {
									imageLoader.displayImage(
											detailResponse.post.imgs[i * 3].thumb,
											imageView1);
									imageLoader.displayImage(
											detailResponse.post.imgs[i * 3 + 1].thumb,
											imageView2);
									imageLoader.displayImage(
											detailResponse.post.imgs[i * 3 + 2].thumb,
											imageView3);
								}
							} else {
								imageLoader.displayImage(
										detailResponse.post.imgs[i * 3].thumb,
										imageView1);
								imageLoader.displayImage(
										detailResponse.post.imgs[i * 3 + 1].thumb,
										imageView2);
								imageLoader.displayImage(
										detailResponse.post.imgs[i * 3 + 2].thumb,
										imageView3);
							}
							picContainer.addView(childView);
						}
					} else {
						picContainer.setVisibility(View.GONE);
					}
				}
				// Comments from the first page are appended to the shared list, and the adapter is
				// told to redraw. If the thread has only one page, or no comments, the footer is
				// removed so the bottom of the list doesn't look as if more is loading.
				if (detailResponse.comment != null
						&& detailResponse.comment.length > 0) {
					if (page >= detailResponse.info.num) {
						listView.removeFooterView(footerView);
					}
					comments.addAll(Arrays.asList(detailResponse.comment));
					adapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(footerView);
				}
				listView.setVisibility(View.VISIBLE);
			} else if (detailResponse != null
					&& "no".equals(detailResponse.status)) {
				ToastUtil.showToast(CompereTieDetailActivity_V1.this,
						detailResponse.message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object means a request that fails leaves empty fields rather than
			// the previous page's data.
			detailResponse = new MicroCommunityDetailResponse();
			progressDialog = LoadingDialogs
					.create(CompereTieDetailActivity_V1.this);
			progressDialog.show();
		}
	}

	/**
	 * Fetches the page given by the current page field from the same endpoint as LoadDetailTask,
	 * but only appends comments and leaves the header and pictures untouched.
	 */
	class LoadCommentsTask extends AsyncTask<Object, Object, Void> {

		@Override
		protected Void doInBackground(Object... params) {
			String queryUrl = "http://shake.example/plugin.php?id=cutv_shake:api_host_detail";
			String queryParams = "&source=" + "yaoyiyao" + "&cflag="
					+ UserSession.getCflag(CompereTieDetailActivity_V1.this)
					+ "&page=" + page + "&tid=" + encodeParam(threadId);
			String result = WapiUtil.postQuery(queryUrl, queryParams);
			WapiUtil.jsonToObject(detailResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			if (detailResponse != null && "ok".equals(detailResponse.status)) {
				if (detailResponse.comment != null
						&& detailResponse.comment.length > 0) {
					// After the final page is appended the footer is dropped. An empty page also
					// drops it, which ends paging even if info.num promised more.
					if (page >= detailResponse.info.num) {
						listView.removeFooterView(footerView);
					}
					comments.addAll(Arrays.asList(detailResponse.comment));
					adapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(footerView);
				}
			} else if (detailResponse != null
					&& "no".equals(detailResponse.status)) {
				ToastUtil.showToast(CompereTieDetailActivity_V1.this,
						detailResponse.message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			detailResponse = new MicroCommunityDetailResponse();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.buttonleft :
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			case R.id.buttonCommit :
				// A negative uid is treated as not logged in, and the user is sent to
				// LoginActivity instead of posting.
				if (UserSession.getUid(CompereTieDetailActivity_V1.this) < 0) {
					ToastUtil.showToast(CompereTieDetailActivity_V1.this,
							"请先登录才能参与回复！");
					startActivity(new Intent(CompereTieDetailActivity_V1.this,
							LoginActivity.class));
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else {
					// The reply is trimmed first, so input made only of spaces counts as empty.
					replyText = commentInput.getText().toString().trim();
					if ("".equals(replyText) || replyText == null) {
						ToastUtil.showToast(CompereTieDetailActivity_V1.this,
								R.string.enterreply);
						Animation shakeReplyContent = AnimationUtils
								.loadAnimation(CompereTieDetailActivity_V1.this,
										R.anim.shake);
						commitButton.startAnimation(shakeReplyContent);
					} else if (replyText.length() > 50) {
						ToastUtil.showToast(CompereTieDetailActivity_V1.this,
								R.string.controlreplylength);
						Animation shakeMessageContent = AnimationUtils
								.loadAnimation(CompereTieDetailActivity_V1.this,
										R.anim.shake);
						commitButton.startAnimation(shakeMessageContent);
					} else {
						new ReplyTask().execute();
					}
				}
				break;
		}
	}

	public class CommentAdapter extends BaseAdapter {

		public CommentAdapter() {
		}

		@Override
		public int getCount() {
			// The count follows whatever list the comments field holds at the moment, so replacing
			// that list (as ReplyTask does) takes effect on the next redraw.
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Uses the ViewHolder pattern: views are looked up once per inflated row and then reused
		 * through the tag. Every field is set on each call, so a recycled row never keeps another
		 * comment's data.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						CompereTieDetailActivity_V1.this).inflate(
						R.layout.microcommunitydetail_list_item_v1, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.textViewName);
				viewHolder.timeView = (TextView) convertView
						.findViewById(R.id.textViewTime);
				viewHolder.contentView = (TextView) convertView
						.findViewById(R.id.textViewContent);
				viewHolder.avatarView = (ImageView) convertView
						.findViewById(R.id.imageViewUserHead);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (!"".equals(comments.get(position).avatar)) {
				imageLoader.displayImageWithFlag(comments.get(position).avatar,
						viewHolder.avatarView, false);
			} else {
				viewHolder.avatarView
						.setImageResource(R.drawable.user_default_head);
			}
			String htmlFormat = "<html><head><meta http-equiv=\"content-type\" content=\"text/html\"; charset=UTF-8\" /><style type=\"text/css\"></style></head><body><font>%s</font><font color=\"#898989\">回复:</font></body></html>";
			// The nickname is used when it is present, otherwise the username. A trailing space
			// goes before the grey suffix, and the whole string is rendered from HTML.
			String name = comments.get(position).nickname != null
					? String.format(htmlFormat, comments.get(position).nickname + " ")
					: String.format(htmlFormat, comments.get(position).username + " ");
			viewHolder.nameView.setText(Html.fromHtml(name));
			// Storing authorid here is what lets itemClickListener offer a friend request for the
			// row's author.
			viewHolder.nameView.setTag(comments.get(position).authorid);
			viewHolder.timeView.setText(comments.get(position).dateline);
			viewHolder.contentView.setText(comments.get(position).content);
			return convertView;
		}

		public class ViewHolder {
			public TextView nameView;
			public TextView timeView;
			public TextView contentView;
			public ImageView avatarView;
		}
	}

	private class ReplyTask extends AsyncTask<Object, Object, Void> {
		Dialog progressDialog;

		@Override
		protected Void doInBackground(Object... params) {
			String queryUrl = "http://shake.example/plugin.php?id=cutv_shake:api_host_reply";
			// The reply request carries the current time in milliseconds and the URL-encoded
			// username, thread, forum and message.
			String queryParams = "&source=" + "yaoyiyao" + "&cflag="
					+ UserSession.getCflag(CompereTieDetailActivity_V1.this)
					+ "&time_str="
					+ Long.toString(System.currentTimeMillis()) + "&username="
					+ encodeParam(UserSession.getUsername(CompereTieDetailActivity_V1.this))
					+ "&tid=" + encodeParam(threadId) + "&fid=" + encodeParam(forumId) + "&message="
					+ encodeParam(replyText);

			String result = WapiUtil.postQuery(queryUrl, queryParams);
			WapiUtil.jsonToObject(replyResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (replyResponse != null && "ok".equals(replyResponse.status)) {
				commentInput.setText("");
				// After a successful reply, paging restarts from page one in a new empty list. The
				// footer is re-added after it may have been removed, so that LoadCommentsTask can
				// remove it again when it loads the refreshed first page.
				page = 1;
				comments = new ArrayList<MicroCommunityDetailComment>();
				listView.removeFooterView(footerView);
				listView.addFooterView(footerView, null, false);
				new LoadCommentsTask().execute();
				// loading is set right after the task starts, so scrolling before the first page
				// returns does not trigger another fetch.
				loading = true;
			} else if (replyResponse != null
					&& "no".equals(replyResponse.status)) {
				ToastUtil.showToast(CompereTieDetailActivity_V1.this,
						replyResponse.message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs
					.create(CompereTieDetailActivity_V1.this);
			progressDialog.show();
			replyResponse = new ReplyResponse();
		}
	}

	class AddFriendTask extends AsyncTask<Object, Object, Void> {
		Dialog progressDialog;
		AddFriendEachother response;
		String friendUid;

		@Override
		protected Void doInBackground(Object... params) {
			// params[0] is the uid string passed from menuListener. The current user's id is sent
			// as uid next to it.
			friendUid = (String) params[0];
			String queryUrl = "http://shake.example/plugin.php?id=cutv_shake:api_apply_friend";
			String queryParams = "&source=" + "yaoyiyao" + "&cflag="
					+ UserSession.getCflag(CompereTieDetailActivity_V1.this)
					+ "&fuid=" + encodeParam(friendUid) + "&uid="
					+ Integer.toString(UserSession.getUid(CompereTieDetailActivity_V1.this));
			String result = WapiUtil.postQuery(queryUrl, queryParams);
			WapiUtil.jsonToObject(response, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Both "ok" and "no" statuses show the server's message, and any other result shows
			// nothing.
			if (response != null && "ok".equals(response.status)) {
				ToastUtil.showToast(CompereTieDetailActivity_V1.this,
						response.message);
			} else if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(CompereTieDetailActivity_V1.this,
						response.message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new AddFriendEachother();
			progressDialog = LoadingDialogs
					.create(CompereTieDetailActivity_V1.this);
			progressDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Lets ToastUtil drop whatever toast state it holds when this screen is destroyed.
		ToastUtil.release();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// StatService.onPause here is paired with StatService.onResume below, so the statistics
		// service can track time spent on this screen.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}
}
