/*
 * Service tab: five labeled rows, each starting the activity at the same index in TARGETS.
 */
package com.mitevia.jzsq.framework.standard;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.Arrearage_Quiry;
import com.mitevia.jzsq.activity.Park;
import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.activity.PrepayPropertyFeeActivity;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.opendoor.OpenDoorActivity;
import com.sqt.JBactivity.R;

/**
 * 服务tab：开门、预缴物业费、欠费查询、停车、缴费订单
 */
public class ServiceActivity extends BaseActivity {

	/**
	 * Labels and target classes are paired by index; a row added to one array but not the other
	 * makes a tap open the wrong screen or throw ArrayIndexOutOfBoundsException.
	 */
	private static final String[] NAMES = { "开门", "预缴物业费", "欠费查询", "智慧停车", "缴费订单" };
	private static final Class<?>[] TARGETS = { OpenDoorActivity.class, PrepayPropertyFeeActivity.class,
			Arrearage_Quiry.class, Park.class, PaymentBillActivity.class };

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.base_list);
		findViewById(R.id.top_img_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtname)).setText("服务");
		ListView lv = (ListView) findViewById(R.id.base_listview);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, NAMES));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position is used directly as the index into TARGETS.
				startActivity(new Intent(ServiceActivity.this, TARGETS[position]));
			}
		});
	}
}
