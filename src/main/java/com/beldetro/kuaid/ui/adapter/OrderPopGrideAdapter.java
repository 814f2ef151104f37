package com.beldetro.kuaid.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.kuaid.R;

import java.util.List;

/**
 * Status filter cells of the order pop-up; the cell at the selection is shown in red. The list is
 * the caller's own, so its changes show after notifyDataSetChanged.
 */
public class OrderPopGrideAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private int selection = 0;

	public OrderPopGrideAdapter(Context context, List<String> list) {
		this.context = context;
		this.list = list;
	}

	public void setSeclection(int position) {
		selection = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public String getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.orderpop_item, null);
		}
		TextView statustv = (TextView) convertView.findViewById(R.id.statustv);
		statustv.setText(list.get(position));
		statustv.setTextColor(position == selection ? Color.RED : Color.BLACK);
		return convertView;
	}
}
