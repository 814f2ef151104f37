/*
 * Binds a list of UserOfferDetailInfo coupons to list rows, reusing each inflated row through a
 * ViewHolder kept in the view's tag. Callers load data through notifyAdapterDataSetChanged and
 * highlight one row through setSelectIndex. getView picks the background, state icon and text
 * colours from three things: that index, the expiry time compared with the current clock, and the
 * order id. Rows of type "QUOTA" show an amount from getFormatMoney, a limit line and an expiry
 * date, while every other type shows only a scale value. Reloading data leaves selectIndex
 * unchanged.
 */
package com.beldetro.kuaid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.UserOfferDetailInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends BaseAdapter {

    private Context mContext;
    private List<UserOfferDetailInfo> list = new ArrayList<>();
    /**
     * Shared by every row to format expiry times down to the day, in the device's default time
     * zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * -1 matches no position, so no row is highlighted until setSelectIndex stores a real index.
     */
    private int selectIndex = -1;

    public CouponAdapter(Context mContext) {
        this.mContext = mContext;
    }

    public int getSelectIndex() {
        return selectIndex;
    }

    /**
     * Only stores the index. Rows show the new highlight once notifyDataSetChanged runs or they
     * are redrawn.
     */
    public void setSelectIndex(int selectIndex) {
        this.selectIndex = selectIndex;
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
        // Ids are list positions, so they do not stay with a coupon when a clearing reload
        // replaces the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only when a row is first inflated; recycled rows take the same
        // holder back from their tag.
        if(convertView==null){
            holder=new ViewHolder();
            convertView= LayoutInflater.from(mContext).inflate(R.layout.coupon_item,null);
            holder.money= (TextView) convertView.findViewById(R.id.money);
            holder.detail= (TextView) convertView.findViewById(R.id.detail);
            holder.type = (TextView) convertView.findViewById(R.id.type);
            holder.validity = (TextView) convertView.findViewById(R.id.validity);
            holder.mainlayout = (RelativeLayout)convertView.findViewById(R.id.layout);
            holder.quotaly = (LinearLayout)convertView.findViewById(R.id.quotaly);
            holder.scalely = (LinearLayout)convertView.findViewById(R.id.scalely);
            holder.scale= (TextView) convertView.findViewById(R.id.scale);
            holder.moneyIcon= (TextView) convertView.findViewById(R.id.money_icon);
            holder.stateImg = (ImageView) convertView.findViewById(R.id.stateimg);
            convertView.setTag(holder);
        }else {
            holder=(ViewHolder) convertView.getTag();
        }
        UserOfferDetailInfo userOfferDetailInfo = list.get(position);
        // The order of checks decides the state. A selected, unexpired coupon wins even if it has
        // an order id. Next, an unexpired coupon with order id 0 is shown as available. Anything
        // else is greyed, with the used icon when an order id is set and the expired icon
        // otherwise. For example, if selectIndex is 2 and coupon 2 has expired with order id 0, it
        // gets the expired icon. Every branch sets background, icon and colours, so a recycled row
        // keeps nothing from its previous coupon.
        if (position == selectIndex && !isExpired(userOfferDetailInfo.getExpiredDate())) {
            holder.mainlayout.setBackground(mContext.getResources().getDrawable(R.drawable.couponselected));
            holder.stateImg.setVisibility(View.GONE);
            couponStaticColor(holder, R.color.coupon_title);
        } else if (!isExpired(userOfferDetailInfo.getExpiredDate()) && userOfferDetailInfo.getOrderId() == 0) {
            holder.mainlayout.setBackground(mContext.getResources().getDrawable(R.drawable.couponunselect));
            holder.stateImg.setVisibility(View.GONE);
            couponStaticColor(holder, R.color.coupon_title);
        } else {
            if (userOfferDetailInfo.getOrderId() != 0) {
                holder.mainlayout.setBackground(mContext.getResources().getDrawable(R.drawable.couponunselect));
                holder.stateImg.setVisibility(View.VISIBLE);
                holder.stateImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.usedicon));
                couponStaticColor(holder, R.color.gray);
            } else {
                holder.mainlayout.setBackground(mContext.getResources().getDrawable(R.drawable.couponunselect));
                holder.stateImg.setVisibility(View.VISIBLE);
                holder.stateImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.expiredicon));
                couponStaticColor(holder, R.color.gray);
            }

        }
        // Only the QUOTA branch fills money, detail, type and validity; other types hide that
        // block and fill only the scale text.
        if ("QUOTA".equals(userOfferDetailInfo.getType())){
            holder.quotaly.setVisibility(View.VISIBLE);
            holder.scalely.setVisibility(View.GONE);
            // Passing holder.money lets getFormatMoney also set the text size to suit whole or
            // fractional amounts.
            holder.money.setText(getFormatMoney(userOfferDetailInfo.getOffer(),holder.money));
            // Limits 0 and -1 both take the no-minimum wording, e.g. offer 5.0 is written as 5 in
            // the detail text. Any other limit is inserted through the limmt_coupon format string.
            if (userOfferDetailInfo.getAmountLimit() == 0 || userOfferDetailInfo.getAmountLimit() == -1){
                holder.detail.setText("发货立减" + getFormatMoney(userOfferDetailInfo.getOffer(),null) + "元");
                holder.type.setText("优惠劵");
            }else {
                holder.detail.setText("满" + String.format(mContext.getResources().getString(R.string.limmt_coupon),userOfferDetailInfo.getAmountLimit()) + "元可用");
                holder.type.setText("优惠劵(满减)");
            }
            holder.validity.setText("有效期至" + getFormatDate(userOfferDetailInfo.getExpiredDate()));
        }else {
            holder.quotaly.setVisibility(View.GONE);
            holder.scalely.setVisibility(View.VISIBLE);
            holder.scale.setText(String.format(mContext.getResources().getString(R.string.limmt_coupon),userOfferDetailInfo.getOffer()));
        }
        return convertView;
    }

    class ViewHolder{
        TextView money;
        TextView detail;
        TextView type;
        TextView validity;
        TextView scale;
        RelativeLayout mainlayout;
        LinearLayout quotaly;
        LinearLayout scalely;
        TextView moneyIcon;
        ImageView stateImg;
    }

    /**
     * Applies one colour resource to the amount, its currency mark and the type label. getView
     * calls this in every state branch so a reused row never keeps the previous colour.
     */
    private void couponStaticColor(ViewHolder holder, int id) {
        holder.money.setTextColor(mContext.getResources().getColor(id));
        holder.type.setTextColor(mContext.getResources().getColor(id));
        holder.moneyIcon.setTextColor(mContext.getResources().getColor(id));
    }

    /**
     * Cuts the text of String.valueOf to at most two decimals without rounding. For example, 12.0
     * becomes "12" with size 60, 12.5 stays "12.5" with size 30, and 12.345 becomes "12.34" with
     * size 30. A null money view skips the size change, as the detail line does.
     */
    private String getFormatMoney(double fee, TextView money) {
        String feestr = String.valueOf(fee);
        String[] numbers = feestr.split("\\.");
        if (numbers != null && numbers.length > 0){
            if (numbers[1].equals("0")){
                if (money != null) {
                    money.setTextSize(60f);
                }
                feestr = numbers[0];
            }else {
                if (money != null) {
                    money.setTextSize(30f);
                }
                String dotNum = numbers[1];
                if (numbers[1].length() > 1){
                    dotNum = numbers[1].substring(0,2);
                }
                feestr = numbers[0] + "." + dotNum;
            }
        }else {
            if (money != null) {
                money.setTextSize(60f);
            }
        }
        return feestr;
    }
    /**
     * With isClearData true the rows are replaced, otherwise couponList is appended after the
     * current ones. The elements are added to the adapter's own list rather than keeping
     * couponList, and attached views are then told to redraw.
     */
    public void notifyAdapterDataSetChanged(boolean isClearData,List<UserOfferDetailInfo> couponList){
        if(isClearData){
            list.clear();
        }
        list.addAll(couponList);
        notifyDataSetChanged();
    }

    /**
     * Only a time strictly before now counts as expired, so an expiry equal to the current
     * millisecond is still valid; time is compared as epoch milliseconds.
     */
    public boolean isExpired(long time) {
        if (time<System.currentTimeMillis())
            return true;
        return false;
    }

    public String getFormatDate(long time) {
        return sdf.format(new Date(time));
    }
}
