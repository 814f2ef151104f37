/*
 * Binds OrderBaseInfo rows, each showing addresses, a status label, price, creation time, an
 * order-type badge and an icon chosen by willDate. getView logs the position and reads each field
 * from orderList as it binds. It formats the price from the fee detail, or 0.00 when there is
 * none, and maps order type and willDate to drawables. getStaticStr supplies the label without
 * changing colours, and notifyAdapterDataSetChanged logs the incoming size before replacing or
 * extending the list.
 */
package com.beldetro.kuaid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.OrderBaseInfo;
import com.beldetro.kuaid.util.AppLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class OrderAdapter extends BaseAdapter {

	private Context context;
	private List<OrderBaseInfo> orderList=new ArrayList<>();
	private SimpleDateFormat sdf;
	public OrderAdapter(Context context){
		this.context=context;
		sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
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
		ViewHolder holder;
		String fromAddress = "";
		String toAddress;
		if(convertView==null){
			convertView=LayoutInflater.from(context).inflate(R.layout.notreceive_item,null);
			holder=new ViewHolder();
			holder.islighting= (ImageView) convertView.findViewById(R.id.islighting);
			holder.order_address=(TextView) convertView.findViewById(R.id.order_address);
			holder.item_order_to_address=(TextView) convertView.findViewById(R.id.item_order_to_address);
			holder.order_time=(TextView) convertView.findViewById(R.id.order_time);
			holder.letterstyle= (ImageView) convertView.findViewById(R.id.letterstyle);
			holder.price= (TextView) convertView.findViewById(R.id.price);
			holder.moneylly= (LinearLayout) convertView.findViewById(R.id.moneylly);
			holder.orderstate= (TextView) convertView.findViewById(R.id.orderstate);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		AppLog.d("position:"+position);
		// Any exception while reading the pickup address is logged, and fromAddress stays the
		// empty string set above. This split has no limit, so trailing empty parts are dropped:
		// "a&" gives one element and froms[1] throws into the catch. A null address also lands in
		// the catch.
		try {
			if (orderList.get(position).getFromAddress().contains("&")){
				String[] froms = orderList.get(position).getFromAddress().split("&");
				fromAddress = froms[1];
			}else {
				fromAddress = orderList.get(position).getFromAddress();
			}
		} catch (Exception e) {
			AppLog.e(e.toString());
		}
		// Not wrapped in a try, unlike the pickup address. The -1 limit keeps a trailing empty
		// part, so "a&" shows an empty string.
		if (orderList.get(position).getToAddress().contains("&")){
			String[] tos = orderList.get(position).getToAddress().split("&", -1);
			toAddress = tos[1];
		}else {
			toAddress =orderList.get(position).getToAddress();
		}
		holder.orderstate.setText(getStaticStr(orderList.get(position)));
		holder.order_address.setText(fromAddress);
		holder.item_order_to_address.setText(toAddress);
		// Without fee detail, 0.00 goes through the same limmt_price format, so the row still
		// replaces the previous price.
		if (orderList.get(position).getFeeDetail() != null) {
			holder.price.setText(String.format(context.getResources().getString(R.string.limmt_price),orderList.get(position).getFeeDetail().getPayMent()));		
		}else {
			holder.price.setText(String.format(context.getResources().getString(R.string.limmt_price),0.00d));		
		}
		// createDate is read as epoch milliseconds and shown to the second.
		holder.order_time.setText(sdf.format(new Date(orderList.get(position).getCreateDate())));

		// Types 1 and 4 show the badge and the money block, and type 2 shows the badge but hides
		// the money block. Any other type leaves both views as they were.
		if (orderList.get(position).getOrderType() == 1){
			holder.islighting.setVisibility(View.VISIBLE);
			holder.moneylly.setVisibility(View.VISIBLE);
			holder.islighting.setImageDrawable(context.getResources().getDrawable(R.drawable.lightning_text));
		}else if (orderList.get(position).getOrderType() == 2){
			holder.islighting.setVisibility(View.VISIBLE);
			holder.moneylly.setVisibility(View.GONE);
			holder.islighting.setImageDrawable(context.getResources().getDrawable(R.drawable.costomletter));
		}else if (orderList.get(position).getOrderType() == 4){
			holder.islighting.setVisibility(View.VISIBLE);
			holder.moneylly.setVisibility(View.VISIBLE);
			holder.islighting.setImageDrawable(context.getResources().getDrawable(R.drawable.packageicon));
		}

		// willDate 0 picks the shishi drawable; any other value, including negatives, picks the
		// yuyue drawable.
		if (orderList.get(position).getWillDate() == 0) {
			holder.letterstyle.setImageDrawable(context.getResources().getDrawable(R.drawable.shishi));
		}else {
			holder.letterstyle.setImageDrawable(context.getResources().getDrawable(R.drawable.yuyue));
		}

		
		return convertView;
	}
	class ViewHolder{
		ImageView islighting;
		TextView order_address;
		TextView item_order_to_address;
		TextView order_time;
		ImageView letterstyle;
		TextView price;
		LinearLayout moneylly;
		TextView orderstate;
	}


	/**
	 * Maps the status to a label, with "cancel" handled and unknown statuses falling back to the
	 * in-delivery label; no colours are touched. A null status makes the string switch throw
	 * NullPointerException.
	 */
	public String getStaticStr(OrderBaseInfo orderBaseInfo) {
		String statictv;
		String sta = orderBaseInfo.getStatus();
		switch (sta) {
			case "public":
				statictv ="待抢单";
				break;

			case "ready":
				statictv ="待取件";
				break;

			case "receipt":
				statictv = "待付款";
				break;
			case "finish":
				statictv = "已完成";
				break;
			case "signed":
				statictv = "待评价";
				break;
			case "cancel":
				statictv = "已取消";
				break;
			default:
				statictv = "派送中";
				break;
		}
		return statictv;
	}
	
	/**
	 * The log reads orderList.size() first, so a null list throws before the backing list is
	 * cleared.
	 */
	public void notifyAdapterDataSetChanged(boolean isClearData,List<OrderBaseInfo> orderList){
		AppLog.d("notifyAdapterDataSetChanged isClearData:"+isClearData
				+",orderList size:"+orderList.size());
		if(isClearData){
			this.orderList.clear();
		}
		this.orderList.addAll(orderList);
		notifyDataSetChanged();
	}


}
