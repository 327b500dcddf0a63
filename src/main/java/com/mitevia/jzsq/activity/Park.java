/*
 * Parking menu: a plain list of three entries, each opening its own screen on tap.
 */
package com.mitevia.jzsq.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.activity.park.MonthCardRechargeActivity;
import com.mitevia.jzsq.activity.park.ParkFeeRecordActivity;
import com.mitevia.jzsq.activity.park.PayParkFeeActivity;
import com.sqt.JBactivity.R;

/**
 * 智慧停车：月卡续费、交停车费、停车缴费记录
 */
public class Park extends BaseActivity {
	/**
	 * Indexed by list position, so its order must match the three labels given to the adapter;
	 * adding a label without a class here would fail on tap.
	 */
	private static final Class<?>[] screens = {MonthCardRechargeActivity.class, PayParkFeeActivity.class, ParkFeeRecordActivity.class};

	@Override
	protected void setUpViewAndData() {
		SimpleScreen.setContent(this, R.layout.scr_list, "智慧停车");
		ListView list = (ListView) findViewById(R.id.lv_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				new String[]{"月卡续费", "交停车费", "停车缴费记录"}));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(Park.this, screens[position]));
			}
		});
	}
}
