package com.belvenix.shakeshake;

import com.belvenix.shakeshakehz.R;

/** The station's hosts, page by page; a row opens its page. */
public class CompereActivity extends TourActivity {

	@Override
	public void initView() {
		listUrl="http://portal.example/plugin.php?id=cutv_shake:api_get_compere";
		super.initView();
		titleView.setText(R.string.title_activity_compere);
		listView.setOnItemClickListener(new ArticleItemClickListener(this));
	}
}
