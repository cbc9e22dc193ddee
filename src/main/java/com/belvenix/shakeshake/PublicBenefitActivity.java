package com.belvenix.shakeshake;

import com.belvenix.shakeshakehz.R;

/** Public-benefit articles, page by page; a row opens its page. */
public class PublicBenefitActivity extends TourActivity {

	@Override
	public void initView() {
		listUrl="http://portal.example/plugin.php?id=cutv_shake:api_get_publicbenefit";
		super.initView();
		titleView.setText(R.string.title_activity_publicbenefit);
		listView.setOnItemClickListener(new ArticleItemClickListener(this));
	}
}
