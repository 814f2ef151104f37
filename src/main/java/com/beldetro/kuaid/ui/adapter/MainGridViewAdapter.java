/*
 * Backs the home grid from a list of MainGridViewItem, each a name with a normal drawable id and a
 * pressed drawable id. getView builds a new StateListDrawable on every bind, so the icon switches
 * to the pressed image while touched.
 */
package com.beldetro.kuaid.ui.adapter;

import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldetro.kuaid.R;

import java.util.List;

/**
 * Home grid of entries: an icon, swapped for its pressed icon while touched, above a name.
 */
public class MainGridViewAdapter extends BaseAdapter {

	private Context context;
	private List<MainGridViewItem> list;

	public MainGridViewAdapter(Context context, List<MainGridViewItem> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MainGridViewItem getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// There is no ViewHolder: views are looked up on each bind, and a recycled cell gets a
		// fresh icon and name.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.maingrid_item, null);
		}
		MainGridViewItem item = list.get(position);
		StateListDrawable icon = new StateListDrawable();
		// The pressed entry must come before the empty state set, because StateListDrawable uses
		// the first matching entry and the empty set matches every state; in the reverse order the
		// pressed icon would never show.
		icon.addState(new int[] { android.R.attr.state_pressed }, context.getResources().getDrawable(item.pressedImageId));
		icon.addState(new int[] {}, context.getResources().getDrawable(item.imageId));
		((ImageView) convertView.findViewById(R.id.gridimg)).setImageDrawable(icon);
		((TextView) convertView.findViewById(R.id.gridtv)).setText(item.name);
		return convertView;
	}

	/**
	 * A plain value holder; both ids are drawable resource ids.
	 */
	public static class MainGridViewItem {
		String name;
		int imageId;
		int pressedImageId;

		public MainGridViewItem(String name, int imageId, int pressedImageId) {
			this.name = name;
			this.imageId = imageId;
			this.pressedImageId = pressedImageId;
		}
	}
}
