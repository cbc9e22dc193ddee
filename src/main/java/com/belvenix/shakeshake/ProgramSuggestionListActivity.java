package com.belvenix.shakeshake;

import com.belvenix.shakeshakehz.R;

/** Programme reviews, page by page; a row opens its page. */
public class ProgramSuggestionListActivity extends TourActivity {

	@Override
	public void initView() {
		listUrl="http://portal.example/plugin.php?id=cutv_shake:api_get_programsuggestion";
		super.initView();
		titleView.setText(R.string.title_activity_programsuggestlist);
		listView.setOnItemClickListener(new ArticleItemClickListener(this));
	}
}
