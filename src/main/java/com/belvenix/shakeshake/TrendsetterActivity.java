package com.belvenix.shakeshake;

import com.belvenix.shakeshakehz.R;

/** Trendsetter articles, page by page; a row opens its page, which can be shared. */
public class TrendsetterActivity extends TourActivity {

	@Override
	public void initView() {
		listUrl="http://portal.example/plugin.php?id=cutv_shake:api_get_trendsetter";
		super.initView();
		titleView.setText(R.string.title_activity_trendsetter);
		listView.setOnItemClickListener(new TrendsetterItemClickListener(this));
		listView.setOnScrollListener(new TrendsetterScrollListener(this));
	}
}
