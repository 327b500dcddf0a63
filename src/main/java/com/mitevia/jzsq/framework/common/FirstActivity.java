/*
 * Tab screen that requests URL data for type 420 at setup and again on every resume, and
 * initialises an InformUtil with argument 1.
 */
package com.mitevia.jzsq.framework.common;

import android.text.TextUtils;

import com.mitevia.jzsq.util.CommonUtils;
import com.mitevia.jzsq.util.InformUtil;

public class FirstActivity extends BaseTabActivity {
	private int typeId = 420;

	@Override
	protected String getActivityName() {
		return FirstActivity.class.getSimpleName();
	}

	protected void initData() {

		this.getUrlData(this, typeId);
		informUtil = new InformUtil(this, 1);
		informUtil.init_View();

		// When the default community has an empty or null name, a location lookup is started with
		// false passed.
		if (TextUtils.isEmpty(CommonUtils.getDefaultCommunity(this).getName())) {
			startToLocate(false);
		}
	};

	@Override
	protected void onResume() {
		getUrlData(this, typeId);
		super.onResume();
	}

}
