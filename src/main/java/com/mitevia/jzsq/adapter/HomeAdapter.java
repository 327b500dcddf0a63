/*
 * Binds HomeBean items to news rows. getView inflates or reuses a row, then sets the title, title
 * color, brief, and category-and-date line from the bean at that position. Callers reach the list
 * through getList, which does not copy it.
 */
package com.mitevia.jzsq.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.mitevia.jzsq.bean.HomeBean;
import com.mitevia.jzsq.util.DateUtil;
import com.sqt.JBactivity.R;

/**
 * 资讯列表：标题（已读变灰）、摘要、栏目和日期
 */
public class HomeAdapter extends BaseAdapter {
	private Context context;
	private List<HomeBean> list;

	public HomeAdapter(Context context, List<HomeBean> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Returns the backing list itself; callers that change it must call notifyDataSetChanged for
	 * the rows to update.
	 */
	public List<HomeBean> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.v_item_home, parent, false);
		}
		HomeBean bean = list.get(position);
		TextView tvTitle = (TextView) convertView.findViewById(R.id.v_tv_home_title);
		tvTitle.setText(bean.ishIsActivity() ? "[活动] " + bean.getHtitle() : bean.getHtitle());
		// The color is set in both cases because a recycled row may still carry the previous
		// item's grey.
		tvTitle.setTextColor(context.getResources().getColor(bean.isRead() ? R.color.text_grey : R.color.text_dark));
		((TextView) convertView.findViewById(R.id.v_tv_home_brief)).setText(bean.getBriefbontent());
		((TextView) convertView.findViewById(R.id.v_tv_home_date)).setText(
				bean.gethCategoryName() + "  " + DateUtil.getCommonDate(bean.getHdate()));
		return convertView;
	}
}
