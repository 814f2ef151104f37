/*
 * Binds a list of order packages into rows that show each package number and a status label.
 * setDate fills the backing list and sets a flag that picks one of two row layouts when a row view
 * is first inflated. getView reuses row views through a ViewHolder tag and calls setPackageStatic
 * to fill the label.
 */
package com.beldetro.kuaid.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.OrderPackageInfo;

import java.util.ArrayList;
import java.util.List;

public class PackageDetailAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Backing list for getCount, getItem and getView; setDate either replaces its contents or
     * appends to them.
     */
    private ArrayList<OrderPackageInfo> mOrderList = new ArrayList<>();
    /**
     * True when the latest batch passed to setDate holds at least one package whose status is not
     * 0; it is read only when a fresh row view is inflated.
     */
    private boolean isPackageStaticNotDefault = false;

    public PackageDetailAdapter(Context context) {
        mContext = context;
    }

    public void setDate(boolean isclear, List<OrderPackageInfo> packageList) {
        if (isclear)
            mOrderList.clear();
        mOrderList.addAll(packageList);
        // The flag reflects only packageList, not rows kept from earlier calls: statuses [0, 2, 0]
        // stop at index 1 with true, [0, 0] end with false, and an empty list leaves the flag as
        // it was.
        for (int i = 0; i < packageList.size(); i++) {
            if(packageList.get(i).getStatus() != 0){
                isPackageStaticNotDefault = true;
                break;
            }else {
                isPackageStaticNotDefault = false;
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mOrderList.size();
    }

    @Override
    public Object getItem(int position) {
        return mOrderList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // The layout is chosen only on inflation, so a recycled convertView keeps whichever
            // layout it was built with.
            if(isPackageStaticNotDefault){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_packagedetail_two, null);
            }else {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_packagedetail, null);
            }
            viewHolder.packageNumber = (TextView) convertView.findViewById(R.id.ordernumtv);
            viewHolder.statictv = (TextView) convertView.findViewById(R.id.statictv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.packageNumber.setText(mOrderList.get(position).getPackageNo());
        // Text and colour are reset first because a recycled view carries the previous row's
        // label, and setPackageStatic writes nothing for status 0 or any code it does not list.
        viewHolder.statictv.setText("");
        viewHolder.statictv.setTextColor(mContext.getResources().getColor(R.color.default_text_two));
        setPackageStatic(viewHolder.statictv, mOrderList.get(position).getStatus() );
        return convertView;
    }

    /**
     * Maps a status code to a label and colour: -1 uses title_color, and 1 to 3 use
     * default_text_two.
     */
    public void setPackageStatic(TextView statictv, int packageStatic ){
        switch (packageStatic){
            case -1://异常状态
                statictv.setText("异常情况");
                statictv.setTextColor(mContext.getResources().getColor(R.color.title_color));
                break;
            case 1: //客户签收
                statictv.setText("客户签收");
                statictv.setTextColor(mContext.getResources().getColor(R.color.default_text_two));
                break;

            case 2: //快递柜签收
                statictv.setText("快递柜签收");
                statictv.setTextColor(mContext.getResources().getColor(R.color.default_text_two));
                break;
            case 3: //代收点签收
                statictv.setText("代收点签收");
                statictv.setTextColor(mContext.getResources().getColor(R.color.default_text_two));
                break;

        }
    }

    /**
     * Caches the two TextViews found by id, so a recycled row skips findViewById.
     */
    class ViewHolder {
        TextView packageNumber;
        TextView statictv;
    }
}
