/*
 * Lists the user's unpaid property bills as a multiple-choice list, keeps a running total of the
 * checked ones, and pays them in one go through PayUtil.quickPay. Control runs from
 * GetArrearageList, to onReply filling bills and the adapter, to taps recomputing the total, to
 * clickSubmit checking the selection. A pay-success broadcast triggers the same request again, so
 * the list is rebuilt from the server's reply after a payment. The bills array and the list
 * positions must stay in step, because both the total and the submission index one by the other.
 */
package com.mitevia.jzsq.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mitevia.jzsq.bean.StaticBean;
import com.mitevia.jzsq.util.IConstant;
import com.mitevia.jzsq.util.PayUtil;
import com.mitevia.jzsq.util.ToastUtil;
import com.sqt.JBactivity.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业费欠费：列出未缴账单，勾选同一房屋的账单后一键缴费（PayUtil.quickPay，微信支付）
 */
public class Arrearage_Quiry extends SimpleScreen {
	/**
	 * Bills from the last reply; list position i shows bills[i], which checkedTotal and
	 * clickSubmit rely on.
	 */
	private JSONArray bills = new JSONArray();
	private ListView list;
	private PayUtil payUtil;
	/**
	 * Reloads the bills after any pay-success broadcast, while the screen is alive.
	 */
	private BroadcastReceiver paidReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			call("GetArrearageList", "UserId", StaticBean.USERID);
		}
	};

	@Override
	protected void setUpViewAndData() {
		setContent(R.layout.scr_arrearage, "物业费缴费");
		payUtil = new PayUtil(this, null);
		// 一键缴费只有微信支付（GetWftWxAppToken）
		payUtil.updatePayWayUI(null, "SwiftpassWxAppPay");
		list = (ListView) findViewById(R.id.lv_list);
		list.setEmptyView(findViewById(R.id.tv_empty));
		// A tap toggles a row's check, so the total is recomputed from all checked positions
		// instead of adding or subtracting the tapped bill.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((TextView) findViewById(R.id.tv_total)).setText(String.format("合计：%.2f元", checkedTotal()));
			}
		});
		// Registered here and unregistered in onDestroy only when list is set, which shows that
		// this method ran.
		registerReceiver(paidReceiver, new IntentFilter(IConstant.Receiver_Pay_Success));
		call("GetArrearageList", "UserId", StaticBean.USERID);
	}

	@Override
	protected void onDestroy() {
		if (list != null) {// 进程重启时 setUpViewAndData 没有执行，接收者未注册
			unregisterReceiver(paidReceiver);
		}
		super.onDestroy();
	}

	@Override
	protected void onReply(String method, JSONObject reply) throws JSONException {
		bills = reply.getJSONArray("List");
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < bills.length(); i++) {
			JSONObject o = bills.getJSONObject(i);
			rows.add(o.optString("HouseName") + "  " + o.optString("TollItemName") + "\n"
					+ o.optString("Month") + "  " + o.optString("Amount") + "元");
		}
		// Old checks are cleared before the new adapter is set, so positions checked in the
		// previous list don't stay selected over different bills.
		list.clearChoices();
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
		((TextView) findViewById(R.id.tv_total)).setText("合计：0.00元");
	}

	/**
	 * Sums Amount over every checked position, counting a missing or non-numeric Amount as 0; for
	 * example, checked bills of 120.5 and 80 give 200.5.
	 */
	private double checkedTotal() {
		double total = 0;
		SparseBooleanArray checked = list.getCheckedItemPositions();
		for (int i = 0; i < bills.length(); i++) {
			if (checked.get(i)) {
				total += bills.optJSONObject(i).optDouble("Amount", 0);
			}
		}
		return total;
	}

	/**
	 * Gathers the BillNo of every checked bill into a comma-separated string and requires them all
	 * to share one RoomID; for example, checked bills B1 and B2 of one room give "B1,B2".
	 */
	public void clickSubmit(View v) {
		SparseBooleanArray checked = list.getCheckedItemPositions();
		String roomId = null;
		StringBuilder billNos = new StringBuilder();
		for (int i = 0; i < bills.length(); i++) {
			if (!checked.get(i)) {
				continue;
			}
			JSONObject bill = bills.optJSONObject(i);
			// The first bill from a different room stops the whole submission, and nothing is
			// paid.
			if (roomId != null && !roomId.equals(bill.optString("RoomID"))) {
				ToastUtil.toastShort(this, "请选择同一房屋的账单");
				return;
			}
			roomId = bill.optString("RoomID");
			billNos.append(billNos.length() > 0 ? "," : "").append(bill.optString("BillNo"));
		}
		// roomId stays null only when no bill is checked.
		if (roomId == null) {
			ToastUtil.toastShort(this, "请选择要缴纳的账单");
			return;
		}
		// The amount is rounded to two decimals, so 200.5 is sent as "200.50".
		payUtil.quickPay(roomId, String.format("%.2f", checkedTotal()), billNos.toString(), null,
				"您正在通过" + appName(this) + "缴纳物业费", "物业费缴费", false);
	}
}
