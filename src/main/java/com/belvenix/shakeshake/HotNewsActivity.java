package com.belvenix.shakeshake;

import com.belvenix.shakeshakehz.R;

/** Hot news of the home tile that opened it (extra index), page by page; a row opens its page. */
public class HotNewsActivity extends TourActivity {

	@Override
	public void initView() {
		listUrl="http://portal.example/plugin.php?id=cutv_shake:api_get_hotnews&index="+getIntent().getStringExtra("index");
		super.initView();
		titleView.setText(R.string.title_activity_hotnews);
		listView.setOnItemClickListener(new ArticleItemClickListener(this));
	}
}
