/*
 * Shows the about screen: the shared text layout, with the title line set to the current edition's
 * app name and the date line set to the version string.
 */
package com.mitevia.jzsq.activity;

import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.util.CommonUtils;
import com.sqt.JBactivity.R;

/**
 * 关于我们：应用名称和版本号
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void setUpViewAndData() {
		SimpleScreen.setContent(this, R.layout.scr_text, "关于我们");
		((TextView) findViewById(R.id.tv_title)).setText(SimpleScreen.appName(this));
		((TextView) findViewById(R.id.tv_date)).setText("版本号：" + CommonUtils.getCurrentVersion(this));
	}
}
