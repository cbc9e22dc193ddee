package com.belvenix.shakeshake;

import com.belvenix.shakeshakehz.R;

/** The gift hall's gifts, page by page; a row opens its page. */
public class PresentHallActivity extends TourActivity {

	@Override
	public void initView() {
		listUrl="http://portal.example/plugin.php?id=cutv_shake:api_get_presenthall";
		super.initView();
		titleView.setText(R.string.title_activity_presenthall);
		listView.setOnItemClickListener(new ArticleItemClickListener(this));
	}
}
