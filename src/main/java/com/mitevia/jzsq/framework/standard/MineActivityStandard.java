/*
 * Mine tab: a list of four entries, each starting its screen, under a header that shows the user's
 * name, phone and client code from StaticBean.
 */
package com.mitevia.jzsq.framework.standard;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.BindClientCode;
import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.activity.Personal2;
import com.mitevia.jzsq.activity.SettingActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.bean.StaticBean;
import com.sqt.JBactivity.R;

/**
 * 我的tab：用户信息及缴费订单、个人信息、绑定客户号、设置
 */
public class MineActivityStandard extends BaseActivity {

	/**
	 * NAMES and TARGETS are matched by index, so row i starts TARGETS[i]; both arrays must keep
	 * the same length and order.
	 */
	private static final String[] NAMES = { "缴费订单", "个人信息", "绑定客户号", "设置" };
	private static final Class<?>[] TARGETS = { PaymentBillActivity.class, Personal2.class,
			BindClientCode.class, SettingActivity.class };

	private TextView tvInfo;

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.base_list);
		findViewById(R.id.top_img_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtname)).setText("我的");
		tvInfo = (TextView) findViewById(R.id.tv_list_header);
		tvInfo.setVisibility(View.VISIBLE);
		ListView lv = (ListView) findViewById(R.id.base_listview);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, NAMES));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(MineActivityStandard.this, TARGETS[position]));
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The header is rebuilt on every resume, so changes made to StaticBean on other screens
		// show on return; the null check covers a resume before tvInfo is assigned.
		if (tvInfo != null) {
			tvInfo.setText("姓名：" + StaticBean.NAME + "\n电话：" + StaticBean.PHONE + "\n客户号：" + StaticBean.ClientCode);
		}
	}
}
