/*
 * Backs the side menu from a list of SlidingMenuDate rows. Its only extra state is msgNumber,
 * which getView shows as a badge on the row titled 消息中心 when the number is above zero.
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
import com.beldetro.kuaid.net.entity.SlidingMenuDate;

import java.util.List;

/**
 * Side menu rows (icon and title). The "消息中心" row carries the unread message count as a
 * badge, hidden while the count is 0.
 */
public class SlidingMenuAdapter extends BaseAdapter {

	private List<SlidingMenuDate> list;
	private Context context;
	/**
	 * Unread count; 0 or any negative value hides the badge.
	 */
	private int msgNumber = 0;

	public SlidingMenuAdapter(List<SlidingMenuDate> list, Context context) {
		this.list = list;
		this.context = context;
	}

	/**
	 * Only stores the value; rows show it after the next notifyDataSetChanged or rebind.
	 */
	public void setMsgNumber(int msgNumber) {
		this.msgNumber = msgNumber;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public SlidingMenuDate getItem(int position) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.slidingmenu_item, null);
			holder = new ViewHolder();
			holder.menuimg = (ImageView) convertView.findViewById(R.id.menuimg);
			holder.menutv = (TextView) convertView.findViewById(R.id.menutv);
			holder.msgnumtv = (TextView) convertView.findViewById(R.id.msgnumtv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		SlidingMenuDate item = list.get(position);
		holder.menuimg.setImageResource(item.getDrawable());
		holder.menutv.setText(item.getTitle());
		// Matches the exact title text. Every other row, and any count of 0 or less, hides the
		// badge, which also clears a badge left on a recycled row.
		if ("消息中心".equals(item.getTitle()) && msgNumber > 0) {
			holder.msgnumtv.setText(String.valueOf(msgNumber));
			holder.msgnumtv.setVisibility(View.VISIBLE);
		} else {
			holder.msgnumtv.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView menuimg;
		TextView menutv;
		TextView msgnumtv;
	}
}
