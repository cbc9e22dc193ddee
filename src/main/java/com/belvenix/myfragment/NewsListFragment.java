/*
 * Shows one news column as a paged list under a scrolling header. Data comes either from a
 * response passed at creation or from a background task that builds a page URL from the column id
 * and page number. handleResponse merges each page into newsList, which backs the adapter, and
 * reports page 1 results to the load listener. A scroll listener fetches the next page when the
 * list comes to rest at its last row, guarded by the loading and hasMore flags. It also forwards
 * scroll positions to the shared scroll holder.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.baidu.mobstat.StatService;
import com.common.widget.viewpagerheader.LoadListener;
import com.common.widget.viewpagerheader.MainActivity;
import com.common.widget.viewpagerheader.ScrollHeaderFragment;
import com.belvenix.base.BaseListAdapter;
import com.belvenix.base.ListViewHolder;
import com.belvenix.response.NewsData;
import com.belvenix.response.TVResponse_V1;
import com.belvenix.shakeshakehz.R;
import com.belvenix.util.ToastUtil;
import com.belvenix.util.WapiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NewsListFragment extends ScrollHeaderFragment {
	Activity activity;
	private LoadListener callback;
	ListView listView;
	private View footerView;
	private NewsAdapter adapter;

	/**
	 * Column id, filled into the page URL.
	 */
	private String newsId;
	/**
	 * Latest response. Each load task replaces it with a fresh object before parsing into it.
	 */
	TVResponse_V1 response;
	/**
	 * Backs the adapter. Cleared on page 1 and appended to on later pages.
	 */
	List<NewsData> newsList;
	/**
	 * True while a load runs. It blocks scroll-triggered loads and is cleared in handleResponse.
	 */
	private boolean loading = false;
	/**
	 * Cleared when a response is neither "ok" with news nor "no", which stops further paging until
	 * refresh.
	 */
	private boolean hasMore = true;
	/**
	 * Index of this column in response.news. Also used in the stats page name and passed to the
	 * scroll holder.
	 */
	int position;
	/**
	 * 1-based page number put into the URL.
	 */
	private int page = 1;

	class NewsAdapter extends BaseListAdapter<NewsData> {

		public NewsAdapter(List<NewsData> models, Context context, int layoutResId) {
			super(models, context, layoutResId);
		}

		@Override
		public void convert(ListViewHolder helper, NewsData item) {
			// Each row shows the item's title and loads its img URL into the picture view.
			helper.setText(R.id.textViewTitle, item.title).setImageUrl(R.id.imageViewPic, item.img);
		}
	}

	/**
	 * No response is passed here, so onCreateView starts a network load.
	 */
	public static Fragment newInstance(int position, String newsId) {
		NewsListFragment newsListFragment = new NewsListFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("POSITION", position);
		bundle.putString("ID", newsId);
		newsListFragment.setArguments(bundle);

		return newsListFragment;
	}

	/**
	 * Uses position 0 and the first news entry's fid, so the response needs a non-empty news
	 * array. The list is filled from it without a first load.
	 */
	public static Fragment newInstance(TVResponse_V1 response) {
		NewsListFragment f = new NewsListFragment();

		Bundle bundle = new Bundle();
		bundle.putSerializable("RESPONSE", response);
		bundle.putInt("POSITION", 0);
		bundle.putString("ID", response.news[0].fid);
		f.setArguments(bundle);

		return f;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = getActivity();

		position = getArguments().getInt("POSITION");
		response = (TVResponse_V1) getArguments().getSerializable("RESPONSE");
		newsId = getArguments().getString("ID");

		newsList = new ArrayList<NewsData>();
	}

	@Override
	public void setLoadListener(LoadListener callback) {
		this.callback = callback;
	}

	@Override
	public boolean isLoading() {
		return loading;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The footer is created once and then added or removed as loads start and end.
		View rootView = inflater.inflate(R.layout.fragment_list, null);
		// 设置加载更多footer
		footerView = LayoutInflater.from(activity).inflate(R.layout.message_foot_more, null);
		listView = (ListView) rootView.findViewById(R.id.listView);

		// 设置header占位view
		View header = inflater.inflate(R.layout.view_header_placeholder, listView, false);
		header.setBackgroundColor(Color.WHITE);
		// The header is a non-selectable placeholder at row 0 that reserves room for the floating
		// header. This is why item clicks subtract one and adjustScroll selects row 1.
		listView.addHeaderView(header, null, false);

		adapter = new NewsAdapter(newsList, activity, R.layout.tvnews_list_item);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new NewsItemClickListener(this));

		// 如果response!=null 已经在 onCreate 里面获取了数据,直接处理数据就好.
		if (response == null) {
			new NewsLoadTask().execute();
		} else {
			handleResponse(response);
		}

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		listView.setOnScrollListener(new NewsScrollListener());
		// When NEEDS_PROXY is set, touches also notify the scroll holder.
		if (MainActivity.NEEDS_PROXY) {
			listView.setOnTouchListener(new NewsTouchListener(this));
		}
	}

	@Override
	public void refresh() {
		// Resets to page 1, with further pages to load again. If a load is running, no new task
		// starts: the flag is cleared and the listener gets a null bundle.
		page = 1;
		hasMore = true;
		if (!loading) {
			new NewsLoadTask().execute();
		} else {
			loading = false;
			callback.onLoadFinished(null);
		}
	}

	@Override
	public void adjustScroll(int offset) {
		// Moves row 1, the first real item, to offset pixels below the top. It is skipped only
		// when offset is 0 and the list is already past the header. For example, offset 0 with
		// first visible 3 leaves the list alone, while offset 0 with first visible 0 puts row 1 at
		// the top.
		if (offset != 0 || listView.getFirstVisiblePosition() < 1) {
			listView.setSelectionFromTop(1, offset);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stats page names combine "news:" with the position, e.g. "news:2".
		StatService.onPageStart(getActivity(), "news:" + position); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPageEnd(getActivity(), "news:" + position);
	}

	private void handleResponse(TVResponse_V1 response) {
		if (response == null) {
			return;
		}

		if ("ok".equals(response.status) && response.news != null && response.news.length > 0) {
			// Items come from the news entry at this fragment's position. An "ok" response whose
			// entry has no data leaves the list and hasMore unchanged.
			if (response.news[position].data != null && response.news[position].data.length > 0) {
				if (page == 1) {
					newsList.clear();
				}
				newsList.addAll(Arrays.asList(response.news[position].data));
				adapter.notifyDataSetChanged();
			}
		} else {
			// With no usable news, the loading footer is taken off the list.
			if (listView.getFooterViewsCount() > 0) {
				listView.removeFooterView(footerView);
			}

			// A "no" status shows the server's message. Any other failure ends paging and shows
			// the no-more toast.
			if (response != null && "no".equals(response.status)) {
				ToastUtil.showToast(activity, response.message);
			} else {
				hasMore = false;
				ToastUtil.showToast(activity, "暂无更多了~");
			}
		}

		loading = false; // 载入完毕,去除加载标志

		// Only first-page results reach the listener, with the response stored under "RESPONSE".
		// Later pages report nothing.
		if (page == 1 && callback != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("RESPONSE", response);
			callback.onLoadFinished(bundle); // OK or Error
		}
	}

	/**
	 * Left empty; scroll events reach the holder through NewsScrollListener instead.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount, int statusCode) {
	}

	public class NewsScrollListener implements AbsListView.OnScrollListener {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// scrollHolder is inherited from ScrollHeaderFragment. This column's position tells it
			// which page scrolled.
			if (scrollHolder != null) {
				scrollHolder.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount, position);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			// The view count includes the header and any footer. With the header plus 20 items,
			// count is 21, so the load fires when the last visible position is 20 and scrolling
			// has stopped.
			if (view.getLastVisiblePosition() == (view.getCount() - 1) && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !loading && hasMore) {
				// The page is bumped before the task starts, because the background step reads it
				// when building the URL.
				page++;
				loading = true;
				// The footer is added only when absent, so repeated loads never stack footers.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerView, null, false);
				}
				new NewsLoadTask().execute();
			}
		}

	}

	private class NewsLoadTask extends AsyncTask<Object, Integer, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Set on the UI thread before background work. The fresh response object is what
			// doInBackground parses into.
			loading = true;
			response = new TVResponse_V1();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// For example, id 12 on page 2 gives the file name newslist-12-2.json.
			String url = String.format("http://media.img.example/newslist-%s-%d.json", newsId, page);
			String json = WapiUtil.loadCachedValue(url, activity, false);
			// Parses the JSON text into the response object's fields, which onPostExecute then
			// reads.
			WapiUtil.jsonToObject(response, json);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			showResult(result);
		}

		private void showResult(Void result) {
			// Results are dropped when the activity is gone or finishing, so no views are touched.
			if (activity == null || activity.isFinishing()) {
				return;
			}

			handleResponse(response);
		}
	}

}
