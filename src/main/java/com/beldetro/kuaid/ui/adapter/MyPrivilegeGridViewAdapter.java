/*
 * Fills a grid from the caller's PrivilegePicture list, one cell per entry with its drawable
 * resource and title, and recycles cells through a ViewHolder kept in the view tag.
 */
package com.beldetro.kuaid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.PrivilegePicture;

import java.util.List;

/**
 * VIP privilege grid: one icon with its title per cell.
 */
public class MyPrivilegeGridViewAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list, read directly on every bind.
	 */
	private List<PrivilegePicture> list;

	public MyPrivilegeGridViewAdapter(Context context, List<PrivilegePicture> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public PrivilegePicture getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Each cell is inflated once; after that its cached views are reused.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.privilege_item, null);
			holder = new ViewHolder();
			holder.privilegeimg = (ImageView) convertView.findViewById(R.id.privilegeimg);
			holder.privilegetv = (TextView) convertView.findViewById(R.id.privilegetv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// getDrawable here returns a resource id, so it goes to setImageResource.
		holder.privilegeimg.setImageResource(list.get(position).getDrawable());
		holder.privilegetv.setText(list.get(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		ImageView privilegeimg;
		TextView privilegetv;
	}
}
