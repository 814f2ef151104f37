/*
 * Shows each OrderBaseInfo as a row with a pickup address, a delivery address and a status label.
 * Data enters only through notifyAdapterDataSetChanged, which either replaces or extends orderList
 * before requesting a redraw. getView keeps the part after the first "&" of each address and asks
 * getStaticStr for the label, which also recolours the status view for some states.
 */
package com.beldetro.kuaid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.OrderBaseInfo;
import com.beldetro.kuaid.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class MainOrderAdapter extends BaseAdapter {
private Context context;
private List<OrderBaseInfo> orderList = new ArrayList<>();
public MainOrderAdapter(Context context){
	this.context=context;
}
	@Override
	public int getCount() {
		return orderList.size();
	}

	@Override
	public OrderBaseInfo getItem(int position) {
		
		return orderList.get(position);
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String fromAddress;
		String toAddress;
	    ViewHolder holder;
	    if(convertView==null){
	    	convertView=LayoutInflater.from(context).inflate(R.layout.main_orderlist_item,null);
	    	holder=new ViewHolder();
	    	holder.order_address=(TextView) convertView.findViewById(R.id.order_address);
	    	holder.item_order_to_address=(TextView) convertView.findViewById(R.id.item_order_to_address);
	    	holder.statictv=(TextView) convertView.findViewById(R.id.state_tv);
	    	// Done only when a row is inflated, so recycled rows keep the body height already set
	    	// here.
	    	ScreenUtils.setViewHeight(context,convertView.findViewById(R.id.body_layout), 0.1101949f);
	    	convertView.setTag(holder);
	    }else{
	    	holder=(ViewHolder) convertView.getTag();
	    }
	    
				    // An address such as "a&b" shows only "b", and "a&b&c" also shows "b". The -1
				    // limit keeps trailing empty parts, so "a&" yields an empty string rather than
				    // a one-element array. Without "&" the whole address is shown.
				    if (orderList.get(position).getFromAddress().contains("&")){
						String[] froms = orderList.get(position).getFromAddress().split("&", -1);
						fromAddress = froms[1];
					}else {
						fromAddress = orderList.get(position).getFromAddress();
					}
					
					if (orderList.get(position).getToAddress().contains("&")){
						String[] tos = orderList.get(position).getToAddress().split("&", -1);
						toAddress = tos[1];
					}else {
						toAddress =orderList.get(position).getToAddress();
					}

		holder.order_address.setText(fromAddress);
		holder.item_order_to_address.setText(toAddress);
		
		// The colour is reset before getStaticStr runs because that method recolours only some
		// states; without the reset a recycled row could keep the highlight colour.
		holder.statictv.setTextColor(context.getResources().getColor(R.color.default_text));
		holder.statictv.setText(getStaticStr(orderList.get(position),holder.statictv));
		return convertView;
	}
	
	class ViewHolder{
		TextView order_address;
		TextView item_order_to_address;
		TextView statictv;
	}
	/**
	 * Maps the status to a label, with any unlisted status getting the in-delivery label. "public"
	 * and "receipt" also switch tv to the title colour. A null status makes the string switch
	 * throw NullPointerException.
	 */
	public String getStaticStr(OrderBaseInfo orderBaseInfo, TextView tv) {
		String statictv;
		String sta = orderBaseInfo.getStatus();
		switch (sta) {
		case "public":
			statictv = "待抢单";
			tv.setTextColor(context.getResources().getColor(R.color.title_color));
			break;
				
		case "ready":
			statictv="待取件";
			break;
				
		case "receipt":
			statictv = "待付款";
			tv.setTextColor(context.getResources().getColor(R.color.title_color));
			break;
		case "finish":
			statictv = "已签收";
			break;
		case "signed":
			statictv = "待评价";
			break;
		
		default:
			statictv = "派送中";
			break;
		}
		// order type 4 that is still unpaid shows as awaiting payment
		if (sta.equals("public") && orderBaseInfo.getOrderType() == 4) {
			if (orderBaseInfo.getIsPaying() == 0) {
				statictv="待付款";
				tv.setTextColor(context.getResources().getColor(R.color.title_color));
			}
		}
		return statictv;
	}
	/**
	 * Clears only when isClearData is true, then appends the given orders and redraws.
	 */
	public void notifyAdapterDataSetChanged(boolean isClearData,
			List<OrderBaseInfo> orderList) {
		if (isClearData) {
			this.orderList.clear();
		}
		this.orderList.addAll(orderList);
		notifyDataSetChanged();
	}
}
