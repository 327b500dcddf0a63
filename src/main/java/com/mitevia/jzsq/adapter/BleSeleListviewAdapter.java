/*
 * getView reuses or inflates a row, treats its root view as the TextView, and sets its color on
 * every call so that a recycled row loses an old highlight.
 */
package com.mitevia.jzsq.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sqt.JBactivity.R;

/**
 * 门禁选择列表：每行一个门名，与 selected 相同的一行高亮
 */
public class BleSeleListviewAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private String selected;

	public BleSeleListviewAdapter(Context context, List<String> list, String selected) {
		this.context = context;
		this.list = list;
		this.selected = selected;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.v_item_ble_name, parent, false);
		}
		// The row layout's root must be a TextView, or this cast throws ClassCastException.
		TextView tv = (TextView) convertView;
		String name = list.get(position);
		tv.setText(name);
		// With selected null nothing is highlighted; equal duplicate names are all highlighted.
		tv.setTextColor(context.getResources().getColor(name.equals(selected) ? R.color.app_theme_color : R.color.text_dark));
		return convertView;
	}
}
