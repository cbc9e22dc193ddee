/*
 * Reuses the inherited paged list, pointing it at the jushuohaokan address and replacing the
 * title, row-click and scroll listeners with this screen's own.
 */
package com.belvenix.shakeshake;

import com.belvenix.response.CompereData;
import com.belvenix.shakeshakehz.R;

import java.util.List;

/** The JuShuoHaoKan programme items, page by page; a row opens its introduction. */
public class JuShuoHaoKanActivity extends TourActivity {
	List<CompereData> itemList;

	@Override
	public void initView() {
		listUrl="http://portal.example/plugin.php?id=cutv_shake:api_get_jushuohaokan";
		super.initView();
		// Same list object as items, not a copy.
		itemList=items;
		titleView.setText(R.string.title_activity_jushuohaokan);
		listView.setOnItemClickListener(new JuShuoHaoKanItemClickListener(this));
		listView.setOnScrollListener(new JuShuoHaoKanScrollListener(this));
	}
}
