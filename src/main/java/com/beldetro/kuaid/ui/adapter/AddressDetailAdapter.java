/*
 * Backs a list of address search results held in the adapter's own list, which changes only
 * through notifyAdapterDataSetChanged. Each row shows an AddressDetail's name and display address,
 * and row views are recycled through a ViewHolder kept in the view tag.
 */
package com.beldetro.kuaid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.AddressDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Address search results: the place name with its address below.
 */
public class AddressDetailAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Owned by the adapter and empty at first, so getCount is 0 before the first result.
	 */
	private List<AddressDetail> list = new ArrayList<>();

	public AddressDetailAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public AddressDetail getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated once and its text views are cached in the tag; recycled rows reuse
		// the cached views.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.addressdetail_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.showaddress = (TextView) convertView.findViewById(R.id.showaddress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.name.setText(list.get(position).getName());
		holder.showaddress.setText(list.get(position).getShowaddress());
		return convertView;
	}

	/**
	 * Replaces the rows with the given list when isClearData holds, otherwise appends it.
	 */
	public void notifyAdapterDataSetChanged(boolean isClearData, List<AddressDetail> addressDetails) {
		if (isClearData) {
			list.clear();
		}
		// A null list makes addAll throw NullPointerException. An empty list with isClearData set
		// leaves no rows.
		list.addAll(addressDetails);
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView name;
		TextView showaddress;
	}
}
