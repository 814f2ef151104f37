/*
 * Shows BillInfo records as rows with an income type, a full date-time and a signed, coloured
 * amount. The creation date arrives as a string of epoch milliseconds and is parsed on every bind.
 * Positive amounts get a "+" prefix and green text. getList returns the backing list itself, so
 * edits through it take effect without notifyDataSetChanged being called.
 */
package com.beldetro.kuaid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.BillInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyConsumeAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<BillInfo> list = new ArrayList<BillInfo>();
	private SimpleDateFormat sdf;

	public MyConsumeAdapter(Context context) {
		mContext = context;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
		Viewholder holder;
		if(convertView==null){
			holder=new Viewholder();
			convertView=LayoutInflater.from(mContext).inflate(R.layout.myconsume_list_item,null);
			holder.affairtv= (TextView) convertView.findViewById(R.id.affair);
			holder.datetv= (TextView) convertView.findViewById(R.id.date);
			holder.moneytv= (TextView) convertView.findViewById(R.id.moneycount);
			convertView.setTag(holder);
		}else {
			holder=(Viewholder) convertView.getTag();
		}
		
		holder.affairtv.setText(list.get(position).getIncome_type());
		// getcreateDate must hold only a decimal number; Long.parseLong throws
		// NumberFormatException for anything else, null included.
		holder.datetv.setText(sdf.format(new Date(Long.parseLong(list.get(position).getcreateDate()))));
		holder.moneytv.setText(String.format(mContext.getResources().getString(R.string.limmt_price), list.get(position).getIncome_money()));
		// The contains check stops a second "+" if the formatted amount already has one. Zero and
		// negative amounts keep the default colour.
		if (list.get(position).getIncome_money() > 0) {
			if (!holder.moneytv.getText().toString().contains("+")) {
				holder.moneytv.setText("+" + holder.moneytv.getText().toString());
			}
			holder.moneytv.setTextColor(mContext.getResources().getColor(R.color.green_default));
		}else {
			holder.moneytv.setTextColor(mContext.getResources().getColor(R.color.default_text_two));
		}
		return convertView;
	}
	class Viewholder{
		TextView affairtv;
		TextView datetv;
		TextView moneytv;
	}
	public void notifyAdapterDataSetChanged(boolean isClearData,List<BillInfo> BillInfoList){
		if(isClearData){
			list.clear();
		}
		list.addAll(BillInfoList);
		notifyDataSetChanged();
	}
	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList<BillInfo> getList() {
		return list;
	}
}
