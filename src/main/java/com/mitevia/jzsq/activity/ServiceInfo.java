/*
 * Shows one message from its extras: title, date formatted by DateUtil, and HTML content. It then
 * hands the i extra to CountService and sends message 1 to the service's handler when one exists.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.text.Html;
import android.widget.TextView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.service.CountService;
import com.mitevia.jzsq.util.DateUtil;
import com.sqt.JBactivity.R;

/**
 * 通知栏消息的详情（标题、日期、HTML 内容都在 extras 里），打开后取消这条通知
 */
public class ServiceInfo extends BaseActivity {

	@Override
	protected void setUpViewAndData() {
		SimpleScreen.setContent(this, R.layout.scr_text, "消息详情");
		Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
		((TextView) findViewById(R.id.tv_date)).setText(DateUtil.getCommonDate(intent.getStringExtra("date")));
		String info = intent.getStringExtra("info");
		((TextView) findViewById(R.id.tv_info)).setText(Html.fromHtml(info == null ? "" : info));
		// A missing i extra gives 100.
		CountService.num = intent.getIntExtra("i", 100);
		if (CountService.handler != null) {
			CountService.handler.sendEmptyMessage(1);
		}
	}
}
