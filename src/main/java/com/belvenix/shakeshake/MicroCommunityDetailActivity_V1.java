/*
 * Shows one forum thread: a header with the post's title, author, time, text and a grid of
 * thumbnails, then a paged list of replies and a box for writing a reply. onCreate builds the
 * views through initView, then starts DetailLoadTask, which fills the header and the first page of
 * comments. CommentLoadTask fetches comments for whatever value the page field holds. ReplyTask
 * posts the typed reply, then resets to page 1 and reloads the comments. The tasks share activity
 * fields: detailResponse is replaced before each load, comments is the list the adapter reads, and
 * the footer view stays attached only while more pages may exist.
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

public class MicroCommunityDetailActivity_V1 extends SwipeBackActivity implements View.OnClickListener {

	Button backButton;
	TextView titleView;
	TextView nameView;
	View footerView;
	Button commitButton;
	LayoutInflater inflater;
	private ImageLoader imageLoader;
	LinearLayout picLayout;
	/**
	 * Thread and forum ids come from the "tid" and "fid" intent extras; page starts at 1 and is
	 * sent with every comment load.
	 */
	String forumId;
	String threadId;
	int page;
	/**
	 * Shared by DetailLoadTask and CommentLoadTask; each replaces it in onPreExecute before its
	 * request, so results are always read from the latest load.
	 */
	MicroCommunityDetailResponse detailResponse;
	ReplyResponse replyResponse;
	/**
	 * The list the adapter reads on every call; loads append to it, and ReplyTask swaps in a fresh
	 * list.
	 */
	List<MicroCommunityDetailComment> comments;
	ListView listView;
	/**
	 * Full-size image URLs, indexed in the same order as the ids given to the thumbnail views.
	 */
	String[] imageUrls;
	/**
	 * Cleared whenever a load finishes; it is not set within the code here.
	 */
	boolean loading;
	CommentAdapter adapter;
	EditText replyEditText;
	View headerView;
	ShareMenu popupMenu;
	/**
	 * Set in onClick after validation and read by ReplyTask.doInBackground to build the message
	 * parameter.
	 */
	String replyContent = null;

	/**
	 * Each listener object is built with this activity, so it can reach the activity's fields and
	 * methods.
	 */
	public View.OnClickListener onClickHeaderListener = new MicroCommunityDetailV1AuthorClickListener(
			this);
	ShareMenu.ActionMenuItemListener menuListener = new MicroCommunityDetailV1CommentListener(
			this);
	AdapterView.OnItemClickListener itemClickListener = new MicroCommunityDetailV1ItemClickListener(
			this);

	View.OnClickListener imageClickListener = new MicroCommunityDetailV1PictureClickListener(
			this);
	AbsListView.OnScrollListener scrollListener = new MicroCommunityDetailV1ScrollListener(
			this);

	/**
	 * Adapts the comments field to list rows; it always reads the field at call time, so replacing
	 * the list takes effect on the next refresh.
	 */
	public class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// A null list counts as empty, so the list can be drawn before any load.
			return comments == null ? 0 : comments.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, not the comment; callers must index comments
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(
						MicroCommunityDetailActivity_V1.this).inflate(
						R.layout.microcommunitydetail_list_item_v1, null);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.textViewName);
				holder.timeView = (TextView) convertView
						.findViewById(R.id.textViewTime);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.textViewContent);
				holder.avatarView = (ImageView) convertView
						.findViewById(R.id.imageViewUserHead);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// An empty avatar string shows the default head image instead of a network load.
			if (!"".equals(comments.get(position).avatar)) {
				imageLoader.displayImageWithFlag(
						comments.get(position).avatar, holder.avatarView, false);
			} else {
				holder.avatarView.setImageResource(R.drawable.user_default_head);
			}

			String name;

			// Uses the nickname when present, otherwise the username; either way a space and a
			// fixed grey label follow, rendered through Html.fromHtml.
			if (comments.get(position).nickname != null) {
				name = String
						.format("<html><head><meta http-equiv=\"content-type\" content=\"text/html\"; charset=UTF-8\" /><style type=\"text/css\"></style></head><body><font>%s</font><font color=\"#898989\">回复:</font></body></html>",
								comments.get(position).nickname + " ");
			} else {
				name = String
						.format("<html><head><meta http-equiv=\"content-type\" content=\"text/html\"; charset=UTF-8\" /><style type=\"text/css\"></style></head><body><font>%s</font><font color=\"#898989\">回复:</font></body></html>",
								comments.get(position).username + " ");
			}
			holder.nameView.setText(Html.fromHtml(name));
			// The comment author's id is stored on the name view's tag so it can be read back from
			// the view.
			holder.nameView.setTag(comments.get(position).authorid);
			holder.timeView.setText(comments.get(position).dateline);
			holder.contentView.setText(comments.get(position).content);
			return convertView;

		}

		public class ViewHolder {
			public TextView nameView;
			public TextView timeView;
			public TextView contentView;
			public ImageView avatarView;
		}

	}

	/**
	 * Builds a one-item popup each time it is called; the tag passed in travels with the menu, so
	 * menuListener can read which user the choice refers to.
	 */
	void showFriendMenu(View parent, String tag) {
		popupMenu = new ActionPopupMenu(this);
		popupMenu.setTag(tag);
		ActionMenuItem item = new ActionMenuItem(this,
				R.drawable.ic_action_friend_pressed, "加好友");
		popupMenu.addItem(item);
		popupMenu.setItemListener(menuListener);
		popupMenu.show(parent);
	}

	/**
	 * URL-encodes a request value as UTF-8; a null value goes through String.valueOf first and is
	 * sent as the text "null". The empty-string fallback exists because the encode call declares a
	 * checked exception.
	 */
	private static String encodeParam(String value) {
		try {
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	/**
	 * Must run after setContentView, since every findViewById here looks in that layout.
	 */
	public void initView() {
		Intent intent = this.getIntent();
		page = 1;
		threadId = intent.getStringExtra("tid");
		forumId = intent.getStringExtra("fid");
		loading = false;
		comments = new ArrayList<MicroCommunityDetailComment>();
		backButton = (Button) findViewById(R.id.buttonleft);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		titleView = (TextView) findViewById(R.id.textviewtitle);
		titleView.setText(R.string.title_activity_microcommunitydetail);
		commitButton = (Button) findViewById(R.id.buttonCommit);
		commitButton.setOnClickListener(this);
		replyEditText = (EditText) findViewById(R.id.editTextComment);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.message_foot_more, null);

		headerView = LayoutInflater.from(this).inflate(
				R.layout.detaillistheader_v1, null);
		nameView = (TextView) headerView.findViewById(R.id.textViewName);
		headerView.setOnClickListener(onClickHeaderListener);

		adapter = new CommentAdapter();
		listView = (ListView) findViewById(R.id.listView);
		// The header is added as a selectable item, so positions passed to the item click listener
		// count it as row 0 and comments start at 1.
		listView.addHeaderView(headerView, null, true);
		// The footer is not selectable and stays attached while more pages may exist.
		listView.addFooterView(footerView, null, false);
		listView.setAdapter(adapter);
		listView.setOnScrollListener(scrollListener);
		// The list stays hidden until DetailLoadTask gets an "ok" status.
		listView.setVisibility(View.INVISIBLE);
		listView.setOnItemClickListener(itemClickListener);
		inflater = LayoutInflater.from(this);
		imageLoader = new ImageLoader();

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.buttonleft:
			MicroCommunityDetailActivity_V1.this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;

		case R.id.buttonCommit:
			// A negative user id is treated as not logged in, and the user is sent to the login
			// screen.
			int uid = UserSession.getUserId(this);
			if (uid < 0) {
				ToastUtil.show(this, "请先登录才能参与回复！");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				// Trimmed first, so input made only of spaces counts as empty.
				replyContent = replyEditText.getText().toString().trim();
				if ("".equals(replyContent) || null == replyContent) {
					ToastUtil.show(this, R.string.enterreply);
					Animation shakeAnimation = AnimationUtils.loadAnimation(
							this, R.anim.shake);
					commitButton.startAnimation(shakeAnimation);
				} else {
					// Length is checked after trimming; for example, 51 characters gets a toast
					// and a shake, while 50 is sent.
					if (replyContent.length() > 50) {
						ToastUtil.show(this, R.string.controlreplylength);
						Animation shakeAnimation = AnimationUtils
								.loadAnimation(this, R.anim.shake);
						commitButton.startAnimation(shakeAnimation);
					} else {
						new ReplyTask().execute();
					}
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
		setContentView(R.layout.activity_microcommunitydetail_v1);
		initView();
		// The first load starts only after initView, because onPostExecute writes into the header,
		// list and adapter set up there.
		new DetailLoadTask().execute();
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
		// The pause and resume calls to the statistics service are paired, marking when this page
		// is visible.
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	/**
	 * First load: shows a loading dialog, fetches the post and its first comment page, then fills
	 * the header and list.
	 */
	private class DetailLoadTask extends AsyncTask<Object, Object, Void> {

		Dialog progressDialog;

		@Override
		protected Void doInBackground(Object... args) {
			String apiUrl = "http://shake.example/plugin.php?id=cutv_shake:api_get_weiba_detail";
			String params = "&source=yaoyiyao&cflag="
					+ UserSession.getCflag(MicroCommunityDetailActivity_V1.this)
					+ "&page=" + page + "&tid=" + encodeParam(threadId);
			String jsonString = WapiUtil.postQuery(apiUrl, params);
			// The response object made in onPreExecute is passed to WapiUtil.jsonToObject, and
			// onPostExecute checks that same object's status afterwards.
			WapiUtil.jsonToObject(detailResponse, jsonString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			loading = false;
			// Only "ok" fills the views and "no" shows the server message; any other status
			// changes nothing, and the list stays hidden.
			if (detailResponse != null
					&& "ok".equals(detailResponse.status)) {
				if (detailResponse.post != null) {
					TextView title = (TextView) headerView
							.findViewById(R.id.textViewTitle);
					title.setText(detailResponse.post.title);
					// Like the comment rows, the header shows the nickname when present and falls
					// back to the username.
					if (detailResponse.post.nickname != null) {
						TextView name = (TextView) headerView
								.findViewById(R.id.textViewName);
						name.setText(detailResponse.post.nickname);

					} else {
						TextView name = (TextView) headerView
								.findViewById(R.id.textViewName);
						name.setText(detailResponse.post.username);
					}
					TextView time = (TextView) headerView
							.findViewById(R.id.textViewTime);
					time.setText(detailResponse.post.dateline);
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
					TextView content = (TextView) headerView
							.findViewById(R.id.textViewContent);
					picLayout = (LinearLayout) headerView
							.findViewById(R.id.ll_pic);

					// HTML rendering with inline images is used only when the text contains "<div"
					// or "<p"; for example "<p>hi</p>" is parsed, while "hi" is set as plain text.
					if ((detailResponse.post.content.indexOf("<div") != -1)
							|| (detailResponse.post.content.indexOf("<p") != -1)) {
						content.setText(Html.fromHtml(
								detailResponse.post.content, new HtmlImageGetter(
										MicroCommunityDetailActivity_V1.this, content), null));
					
					} else {
						content.setText(detailResponse.post.content);
					}

					// Thumbnails are laid out three per row. For example, 7 images give lastRow =
					// 6 / 3 = 2 and remainder = 7 % 3 = 1, so rows 0 and 1 are full and row 2
					// shows only imgs[6] in its first slot.
					if (detailResponse.post.imgs != null
							&& detailResponse.post.imgs.length > 0) {
						int num = detailResponse.post.imgs.length;
						imageUrls = new String[num];
						for (int i = 0; i < num; i++) {
							imageUrls[i] = detailResponse.post.imgs[i].orig;
						}
						int lastRow = (num - 1) / 3; // 最后一行的序号
						int remainder = num % 3; // 最后一行的图片数量，0 表示满 3 张
						for (int i = 0; i <= lastRow; i++) {
							View view = inflater.inflate(R.layout.mc_pic,
									null);
							ImageView imageView1 = (ImageView) view
									.findViewById(R.id.imageView1);
							// Each view's id is its image index (row 1 gives ids 3, 4 and 5), so
							// the click listener can map a tapped view to imageUrls.
							imageView1.setId(i * 3);
							imageView1.setOnClickListener(imageClickListener);// 用新图支持点击事件来监听点击某个图片

							ImageView imageView2 = (ImageView) view
									.findViewById(R.id.imageView2);
							imageView2.setId(i * 3 + 1);
							imageView2.setOnClickListener(imageClickListener);
							ImageView imageView3 = (ImageView) view
									.findViewById(R.id.imageView3);
							imageView3.setId(i * 3 + 2);
							imageView3.setOnClickListener(imageClickListener);

							// Only the last row can be partial; with 6 images the remainder is 0
							// and row 1 shows imgs[3] to imgs[5].
							if (i == lastRow) {
								if (remainder == 2) {// 显示主贴最后一行中的2张图片
									imageView3.setVisibility(View.INVISIBLE);

									imageLoader.displayImage(
											detailResponse.post.imgs[i * 3].thumb,
											imageView1
										);
									imageLoader.displayImage(
											detailResponse.post.imgs[i * 3 + 1].thumb,
											imageView2
										);
								} else if (remainder == 1) {// 显示主贴最后一行中的1张图片
									// Unused slots are made INVISIBLE, not GONE, so the shown
									// thumbnails keep their column widths.
									imageView3.setVisibility(View.INVISIBLE);
									imageView2.setVisibility(View.INVISIBLE);
									imageLoader.displayImage(
											detailResponse.post.imgs[i * 3].thumb,
											imageView1
										);
								} else if (remainder == 0) {
									imageLoader.displayImage(
											detailResponse.post.imgs[i * 3].thumb,
											imageView1
										);
									imageLoader.displayImage(
											detailResponse.post.imgs[i * 3 + 1].thumb,
											imageView2
										);
									imageLoader.displayImage(
											detailResponse.post.imgs[i * 3 + 2].thumb,
											imageView3
										);
								}
							} else {
								imageLoader.displayImage(
										detailResponse.post.imgs[i * 3].thumb,
										imageView1
									);
								imageLoader.displayImage(
										detailResponse.post.imgs[i * 3 + 1].thumb,
										imageView2
									);
								imageLoader.displayImage(
										detailResponse.post.imgs[i * 3 + 2].thumb,
										imageView3
									);
							}
							// Rows are appended each time this runs, so the header's picture
							// layout grows if the task runs again.
							picLayout.addView(view);
						}


					} else {
						// With no images the picture area is removed from the layout entirely.
						picLayout.setVisibility(View.GONE);
					}
				}
				if (detailResponse.comment != null
						&& detailResponse.comment.length > 0) {
					// Once page reaches info.num the footer is removed, so no further pages are
					// shown as pending; an empty comment array removes it too.
					if (page >= detailResponse.info.num) {
						listView.removeFooterView(footerView);
					}
					// New comments are appended to the current list, then the adapter is told to
					// redraw.
					comments.addAll(Arrays.asList(detailResponse.comment));
					adapter.notifyDataSetChanged();
				} else {
					listView.removeFooterView(footerView);
				}

				listView.setVisibility(View.VISIBLE);

			} else if (detailResponse != null
					&& "no".equals(detailResponse.status)) {
				ToastUtil.show(MicroCommunityDetailActivity_V1.this,
						detailResponse.message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object per load keeps fields from an earlier response out of this
			// one.
			detailResponse = new MicroCommunityDetailResponse();
			progressDialog = LoadingDialogs
					.create(MicroCommunityDetailActivity_V1.this);
			progressDialog.show();
		}

	}

	/**
	 * Loads one more comment page without a dialog, using the page value set before execute, and
	 * only updates the list, never the header.
	 */
	class CommentLoadTask extends AsyncTask<Object, Object, Void> {

		@Override
		protected Void doInBackground(Object... args) {
			String apiUrl = "http://shake.example/plugin.php?id=cutv_shake:api_get_weiba_detail";
			String params = "&source=yaoyiyao&cflag="
					+ UserSession.getCflag(MicroCommunityDetailActivity_V1.this)
					+ "&page=" + page + "&tid=" + encodeParam(threadId);
			String jsonString = WapiUtil.postQuery(apiUrl, params);
			WapiUtil.jsonToObject(detailResponse, jsonString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loading = false;
			if (detailResponse != null
					&& "ok".equals(detailResponse.status)) {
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

			} else if (detailResponse != null
					&& "no".equals(detailResponse.status)) {
				ToastUtil.show(MicroCommunityDetailActivity_V1.this,
						detailResponse.message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			detailResponse = new MicroCommunityDetailResponse();
		}

	}

	/**
	 * Posts the reply with a loading dialog; on success it clears the input, resets paging and
	 * reloads the comments from page 1.
	 */
	private class ReplyTask extends AsyncTask<Object, Object, Void> {

		Dialog progressDialog;

		@Override
		protected Void doInBackground(Object... args) {
			String apiUrl = "http://shake.example/plugin.php?id=cutv_shake:api_get_weiba_reply";
			String params = "&source=yaoyiyao&cflag="
					+ UserSession.getCflag(MicroCommunityDetailActivity_V1.this)
					+ "&time_str=" + System.currentTimeMillis()
					+ "&username="
					+ encodeParam(UserSession.getUserName(MicroCommunityDetailActivity_V1.this))
					+ "&fid=" + encodeParam(forumId) + "&tid=" + encodeParam(threadId) + "&message="
					+ encodeParam(replyContent);
			String jsonString = WapiUtil.postReplyQuery(apiUrl, params);
			WapiUtil.jsonToObject(replyResponse, jsonString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (replyResponse != null
					&& "ok".equals(replyResponse.status)) {
				replyEditText.setText("");
				page = 1;
				// A new list replaces the old one rather than clearing it; the adapter picks it up
				// because it reads the field each time.
				comments = new ArrayList<MicroCommunityDetailComment>();
				// Removing then re-adding the footer leaves it attached once, whether or not an
				// earlier load had removed it.
				listView.removeFooterView(footerView);
				listView.addFooterView(footerView, null, false);
				new CommentLoadTask().execute();
			} else if (replyResponse != null
					&& "no".equals(replyResponse.status)) {
				ToastUtil.show(MicroCommunityDetailActivity_V1.this,
						replyResponse.message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialogs
					.create(MicroCommunityDetailActivity_V1.this);
			progressDialog.show();
			// Created before doInBackground runs, so the background call and onPostExecute share
			// the same object.
			replyResponse = new ReplyResponse();
		}

	}

	/**
	 * Sends a friend request for the user id given as the first execute argument, which must be a
	 * String, and toasts the server message on "ok" or "no".
	 */
	class AddFriendTask extends AsyncTask<Object, Object, Void> {
		Dialog progressDialog;
		AddFriendEachother response;
		String targetUid;

		@Override
		protected Void doInBackground(Object... uids) {
			// Kept in a field so the target id is still available after the background step.
			targetUid = (String) uids[0];

			String apiUrl = "http://shake.example/plugin.php?id=cutv_shake:api_apply_friend";
			String params = "&source=yaoyiyao&cflag="
					+ UserSession.getCflag(MicroCommunityDetailActivity_V1.this)
					+ "&fuid=" + encodeParam(targetUid) + "&uid="
					+ UserSession.getUserId(MicroCommunityDetailActivity_V1.this);
			String jsonString = WapiUtil.postQuery(apiUrl, params);
			WapiUtil.jsonToObject(response, jsonString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Both "ok" and "no" show the server's message; any other status closes the dialog
			// silently.
			if (response != null && "ok".equals(response.status)) {
				ToastUtil.show(MicroCommunityDetailActivity_V1.this,
						response.message);
			} else if (response != null
					&& "no".equals(response.status)) {
				ToastUtil.show(MicroCommunityDetailActivity_V1.this,
						response.message);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			response = new AddFriendEachother();
			progressDialog = LoadingDialogs
					.create(MicroCommunityDetailActivity_V1.this);
			progressDialog.show();
		}
	}
}
