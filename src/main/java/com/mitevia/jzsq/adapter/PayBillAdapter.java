/*
 * Shows payment orders and passes row actions to the hosting PaymentBillActivity. getView binds
 * type, subject, amount and creation time, then sets cancel and pay listeners. Each listener first
 * stores its row index in the public position field and then calls cancelBillById or
 * getSupportPayWay, so position already holds that row when the activity method runs.
 */
package com.mitevia.jzsq.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.activity.PaymentBillActivity;
import com.mitevia.jzsq.bean.PayBean;
import com.mitevia.jzsq.util.DateUtil;
import com.sqt.JBactivity.R;

/**
 * 缴费订单：每行可取消或支付，position 记下操作的是哪一行
 */
public class PayBillAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list is public and is not copied, so outside code sees and changes the same list the
	 * rows come from.
	 */
	public List<PayBean> payList;
	public int position;

	public PayBillAdapter(Context context, List<PayBean> payList) {
		this.context = context;
		this.payList = payList;
	}

	@Override
	public int getCount() {
		return payList.size();
	}

	@Override
	public Object getItem(int position) {
		return payList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int pos, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.v_item_pay_bill, parent, false);
		}
		final PayBean bean = payList.get(pos);
		// Types 1 and 2 get their own labels; every other value, 0 included, is labeled as a month
		// card renewal.
		int type = bean.getPayType();
		((TextView) convertView.findViewById(R.id.v_tv_bill_type)).setText(type == 1 ? "物业费" : type == 2 ? "预缴物业费" : "月卡续费");
		((TextView) convertView.findViewById(R.id.v_tv_bill_subject)).setText(bean.getSubject());
		((TextView) convertView.findViewById(R.id.v_tv_bill_amount)).setText("¥" + bean.getAmount());
		((TextView) convertView.findViewById(R.id.v_tv_bill_time)).setText(DateUtil.getCommonDate(bean.getCreateTime()));
		convertView.findViewById(R.id.v_tv_bill_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be a PaymentBillActivity; any other context makes the cast
				// below throw ClassCastException.
				position = pos;
				((PaymentBillActivity) context).cancelBillById(bean.getPaymentId());
			}
		});
		convertView.findViewById(R.id.v_tv_bill_pay).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				position = pos;
				((PaymentBillActivity) context).getSupportPayWay();
			}
		});
		return convertView;
	}
}
