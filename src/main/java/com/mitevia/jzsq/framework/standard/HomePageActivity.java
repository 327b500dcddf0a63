/*
 * Lists news categories; tapping row i opens Home with type TYPES[i]. While the screen exists it
 * listens for a broadcast and then opens the dialer with the saved property phone, or shows a
 * toast when none is saved. The receiver is registered during setup and unregistered in onDestroy.
 */
package com.mitevia.jzsq.framework.standard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.activity.Home;
import com.mitevia.jzsq.activity.base.BaseActivity;
import com.mitevia.jzsq.controller.AppController;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

/**
 * 标准版首页tab：各资讯栏目；收到“呼叫物业”时拨打物业电话
 */
public class HomePageActivity extends BaseActivity {

	/**
	 * NAMES and TYPES are parallel arrays: the label at index i goes with the type at index i, so
	 * both must keep the same length and order.
	 */
	private static final String[] NAMES = { "通知公告", "社区活动", "温馨提示", "新闻热点", "政府事务", "社区资讯", "在售项目" };
	private static final String[] TYPES = { Home.TONGZHI_GONGGAO, Home.SHEQU_HUODONG, Home.WENXIN_TISHI,
			Home.XINWEN_REDIAN, Home.ZHENFU_SHIWU, Home.SHEQU_ZIXUN, Home.ZAISHOU_XIANGMU };

	private BroadcastReceiver mReceiver;

	@Override
	protected void setUpViewAndData() {
		setContentView(R.layout.base_list);
		findViewById(R.id.top_img_back).setVisibility(View.GONE);
		((TextView) findViewById(R.id.txtname)).setText("首页");
		ListView lv = (ListView) findViewById(R.id.base_listview);
		lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, NAMES));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HomePageActivity.this, Home.class);
				intent.putExtra("type", TYPES[position]);
				startActivity(intent);
			}
		});
		mReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				// The phone is whatever AppController last saved; before the first successful menu
				// load it is empty and the toast shows instead.
				String phone = AppController.getPropertyPhone(getApplicationContext());
				if (TextUtils.isEmpty(phone)) {
					ToastUtil.toastShort(HomePageActivity.this, "暂无物业电话");
				} else {
					// ACTION_DIAL only fills in the dialer and lets the user place the call, so no
					// call permission is needed.
					startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
				}
			}
		};
		// Registered at runtime, so the broadcast is received only while this activity exists.
		registerReceiver(mReceiver, new IntentFilter(IConstant.Receiver_HuJiaoWuYe));
	}

	@Override
	protected void onDestroy() {
		// The null check and reset prevent a second unregister, which would throw
		// IllegalArgumentException.
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		super.onDestroy();
	}
}
