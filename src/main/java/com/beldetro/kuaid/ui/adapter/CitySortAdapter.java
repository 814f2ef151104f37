/*
 * Shows cities from the caller's list, which must already be sorted by sort letter. getView uses
 * getPositionForSection so that the letter header appears only on the first city of each letter.
 */
package com.beldetro.kuaid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.CitySortModel;

import java.util.List;

/**
 * City rows sorted by letter; the first city of each letter shows the letter above it.
 */
public class CitySortAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is used as passed, so keeping it sorted is the caller's job.
	 */
	private List<CitySortModel> list;

	public CitySortAdapter(Context context, List<CitySortModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public CitySortModel getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.citysort_item, null);
			holder = new ViewHolder();
			holder.catalog = (TextView) convertView.findViewById(R.id.catalog);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// For letters A, A, B the lookup returns 0 for A and 2 for B, so rows 0 and 2 show headers
		// and row 1 hides its header. charAt(0) throws on an empty sort letter.
		CitySortModel model = list.get(position);
		// 如果当前位置等于该分类首字母的第一次出现的位置，则显示字母
		if (position == getPositionForSection(model.getSortLetters().charAt(0))) {
			holder.catalog.setVisibility(View.VISIBLE);
			holder.catalog.setText(model.getSortLetters());
		} else {
			holder.catalog.setVisibility(View.GONE);
		}
		holder.title.setText(model.getName());
		return convertView;
	}

	/**
	 * 根据首字母获取其第一次出现的位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// Scans from the top on every call, so each row bind walks the list again up to the first
		// match.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	class ViewHolder {
		TextView catalog;
		TextView title;
	}
}
