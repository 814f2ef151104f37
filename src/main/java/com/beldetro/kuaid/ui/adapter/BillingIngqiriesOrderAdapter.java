/*
 * Shows a page of orders with from and to addresses, creation time, fee, status label and type
 * icons. getView reads each Order from orderList, trims the addresses, formats the price and time,
 * and picks drawables by order type and by whether a willDate is set. getStaticStr turns the
 * status string into the label shown, and notifyAdapterDataSetChanged supplies the data.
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
import com.beldetro.kuaid.net.entity.Order;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BillingIngqiriesOrderAdapter extends BaseAdapter {

    /**
     * One formatter shared by all rows; getView is its only user.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Context context;
    private List<Order> orderList = new ArrayList<>();


    public BillingIngqiriesOrderAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return orderList.size();
    }

    @Override
    public Order getItem(int position) {
        return orderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.notreceive_item, null);
            holder = new ViewHolder();

            holder.islighting = (ImageView) view.findViewById(R.id.islighting);
            holder.order_address = (TextView) view.findViewById(R.id.order_address);
            holder.item_order_to_address = (TextView) view.findViewById(R.id.item_order_to_address);
            holder.order_time = (TextView) view.findViewById(R.id.order_time);
            holder.letterstyle = (ImageView) view.findViewById(R.id.letterstyle);
            holder.price = (TextView) view.findViewById(R.id.price);
            holder.moneylly = (LinearLayout) view.findViewById(R.id.moneylly);
            holder.orderstate = (TextView) view.findViewById(R.id.orderstate);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String fromAddressTV = "";
        // An address holding "&" shows only the part after the first "&": "A&B&C" shows "B", and
        // because the limit is -1, "A&" shows an empty string. Addresses without "&" show whole.
        // getFromAddress and getToAddress must be non-null.
        if (orderList.get(position).getFromAddress().contains("&")) {
            fromAddressTV = orderList.get(position).getFromAddress().split("&", -1)[1];
        } else {
            fromAddressTV = orderList.get(position).getFromAddress();
        }
        String toAddressTV = "";
        if (orderList.get(position).getToAddress().contains("&")) {
            toAddressTV = orderList.get(position).getToAddress().split("&", -1)[1];
        } else {
            toAddressTV = orderList.get(position).getToAddress();
        }

        holder.orderstate.setText(getStaticStr(orderList.get(position)));
        holder.order_address.setText(fromAddressTV);
        holder.item_order_to_address.setText(toAddressTV);
        // With no fee detail, the price reads 0.0 through the same limmt_price format string.
        if (orderList.get(position).getFeeDetail() != null) {
            holder.price.setText(String.format(context.getResources().getString(R.string.limmt_price), orderList.get(position).getFeeDetail().getPayMent()));
        } else {
            holder.price.setText(String.format(context.getResources().getString(R.string.limmt_price), 0.0));
        }
        // createDate is passed to Date as milliseconds since the epoch.
        holder.order_time.setText(sdf.format(new Date(orderList.get(position).getCreateDate())));

        // Types 1 and 4 show the fee area and type 2 hides it; each type sets its own icon.
        if (orderList.get(position).getOrderType() == 1) {
            holder.islighting.setVisibility(View.VISIBLE);
            holder.moneylly.setVisibility(View.VISIBLE);
            holder.islighting.setImageDrawable(context.getResources().getDrawable(R.drawable.lightning_text));
        } else if (orderList.get(position).getOrderType() == 2) {
            holder.islighting.setVisibility(View.VISIBLE);
            holder.moneylly.setVisibility(View.GONE);
            holder.islighting.setImageDrawable(context.getResources().getDrawable(R.drawable.costomletter));
        } else if (orderList.get(position).getOrderType() == 4) {
            holder.islighting.setVisibility(View.VISIBLE);
            holder.moneylly.setVisibility(View.VISIBLE);
            holder.islighting.setImageDrawable(context.getResources().getDrawable(R.drawable.packageicon));
        }

        // No willDate, or 0, picks the shishi icon; any other value picks yuyue.
        if (orderList.get(position).getWillDate() == null || orderList.get(position).getWillDate() == 0) {
            holder.letterstyle.setImageDrawable(context.getResources().getDrawable(R.drawable.shishi));
        } else {
            holder.letterstyle.setImageDrawable(context.getResources().getDrawable(R.drawable.yuyue));
        }

        return view;
    }

    /**
     * Maps each known status to its label, and unknown values fall to the default label "派送中". A
     * null status throws, because a switch on a String dereferences it.
     */
    public String getStaticStr(Order orderBaseInfo) {
        String sta = orderBaseInfo.getStatus();
        String statictv = "";
        switch (sta) {
            case "public":
                statictv = "待抢单";
                break;
            case "ready":
                statictv = "待取件";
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
        }
        return statictv;
    }

    class ViewHolder {
        TextView order_address;
        TextView item_order_to_address;
        TextView order_time;
        TextView price;
        TextView orderstate;
        ImageView letterstyle;
        ImageView islighting;
        LinearLayout moneylly;
    }

    /**
     * isClearData true replaces the list and false appends the page; the passed list must be
     * non-null.
     */
    public void notifyAdapterDataSetChanged(boolean isClearData, List<Order> orderListlist) {
        if (isClearData) {
            orderList.clear();
        }
        orderList.addAll(orderListlist);
        notifyDataSetChanged();
    }
}
