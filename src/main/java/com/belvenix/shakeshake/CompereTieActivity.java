/*
 * Maps its extras to the names the parent detail page reads: contentId becomes tid and boardId
 * becomes fid.
 */
package com.belvenix.shakeshake;

import android.os.Bundle;

/**
 * 主持人帖子：主持人版块列表的一行（extras: title, siteId, boardId, contentId），即该帖子的详情与回复
 */
public class CompereTieActivity extends CompereTieDetailActivity_V1 {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The copies are made before super.onCreate so they are already in the intent when it
		// runs.
		getIntent().putExtra("tid", getIntent().getStringExtra("contentId"));
		getIntent().putExtra("fid", getIntent().getStringExtra("boardId"));
		super.onCreate(savedInstanceState);
	}
}
