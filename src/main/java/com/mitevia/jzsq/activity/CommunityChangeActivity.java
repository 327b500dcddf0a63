/*
 * Reuses the community search under its own title. After the base pick handling has stored and
 * broadcast the new default, it returns RESULT_OK and closes.
 */
package com.mitevia.jzsq.activity;

import com.mitevia.jzsq.bean.IdNameBean;

/**
 * 选择默认小区：选中后返回 RESULT_OK
 */
public class CommunityChangeActivity extends PoiSearchActivity {

	@Override
	protected String getPageTitle() {
		return "选择默认小区";
	}

	@Override
	protected void onCommunityPicked(IdNameBean community) {
		super.onCommunityPicked(community);
		setResult(RESULT_OK);
		finish();
	}
}
