/*
 * Lists the package orders of a batch by number and lets each one be removed with its row's delete
 * icon. getView tags the icon with its OrderPackageInfo, initDialog decides whether to ask first,
 * and deleteItem removes the entry, refreshes the list and notifies the registered
 * OnHighChangeLister. Data arrives through setDate.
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
import com.beldetro.kuaid.net.entity.OrderPackageInfo;
import com.beldetro.kuaid.view.KYBaseDialog;

import java.util.ArrayList;
import java.util.List;

public class BatchOrderAdapter extends BaseAdapter {

  private Context mContext;
  private ArrayList<OrderPackageInfo> mOrderList = new ArrayList<>();
  private KYBaseDialog deleteDialog;
  private OnHighChangeLister mOnHighChangeLister;

  public BatchOrderAdapter(Context context) {
    this.mContext = context;
  }

  /**
   * Returns the live backing list, so changes the caller makes show on the next refresh.
   */
  public ArrayList<OrderPackageInfo> getmOrderList() {
    return mOrderList;
  }

  /**
   * isClear true replaces the contents; false appends.
   */
  public void setDate(boolean isClear, List<OrderPackageInfo> orderList) {
    if (isClear) {
      mOrderList.clear();
    }
    mOrderList.addAll(orderList);
    notifyDataSetChanged();
  }

  public void setOnHighChangeLister(OnHighChangeLister mOnHighChangeLister) {
    this.mOnHighChangeLister = mOnHighChangeLister;
  }

  @Override public int getCount() {
    return mOrderList.size();
  }

  @Override public Object getItem(int i) {
    return mOrderList.get(i);
  }

  @Override public long getItemId(int i) {
    return i;
  }
  /**
   * Orders whose remark is "1" are deleted at once, and others get a confirmation dialog first;
   * for example, package number A12 gives the prompt "删除编号A12订单?". The entry to delete comes from
   * the view's tag, while the remark check uses the index i captured at bind time.
   */
  private void initDialog(View v, int i) {
    if (v.getTag() != null) {
       final OrderPackageInfo packageInfo = (OrderPackageInfo) v.getTag();
      if (mOrderList.get(i).getRemark() != null && mOrderList.get(i).getRemark().equals("1")) {
        deleteItem(packageInfo);
      } else {

        deleteDialog = new KYBaseDialog(mContext, null, "删除编号" + packageInfo.getPackageNo() + "订单?");
        deleteDialog.addAcceptButton("确定", new View.OnClickListener() {
          @Override public void onClick(View view) {
            deleteItem(packageInfo);
            deleteDialog.dismiss();
            deleteDialog = null;
          }
        });
        deleteDialog.addCancelButton("取消");
        deleteDialog.show();
      }
    }
  }

  /**
   * Removal goes by equals on OrderPackageInfo; the refresh and the callback run even when the
   * entry was not found.
   */
  private void deleteItem(OrderPackageInfo packageInfo) {
    if (mOrderList.contains(packageInfo)) {
      mOrderList.remove(packageInfo);
    }

    notifyDataSetChanged();
    if (mOnHighChangeLister != null) {
      mOnHighChangeLister.highChange();
    }
  }

  @Override public View getView(final int i, View view, ViewGroup viewGroup) {
    ViewHolder viewHolder;

    if (view == null) {
      viewHolder = new ViewHolder();
      view = LayoutInflater.from(mContext).inflate(R.layout.item_batchorderlist, null);

      viewHolder.orderNumtv = (TextView) view.findViewById(R.id.ordernumtv);
      viewHolder.deleteImg = (ImageView) view.findViewById(R.id.deleteimg);

      view.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) view.getTag();
    }
    // Rows with remark "1" get title_color and the close_red icon, all others get default_text_two
    // and close, so both branches reset recycled views.
    if (mOrderList.get(i).getRemark() != null && mOrderList.get(i).getRemark().equals("1")){
      viewHolder.orderNumtv.setTextColor(mContext.getResources().getColor(R.color.title_color));
      viewHolder.deleteImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.close_red));
    }else {
      viewHolder.orderNumtv.setTextColor(mContext.getResources().getColor(R.color.default_text_two));
      viewHolder.deleteImg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.close));
    }
    viewHolder.orderNumtv.setText(mOrderList.get(i).getPackageNo());
    // The tag carries this row's order to initDialog.
    viewHolder.deleteImg.setTag(mOrderList.get(i));
    viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        //delete
        initDialog(v,i);
      }
    });

    return view;
  }

  class ViewHolder {
    TextView orderNumtv;
    ImageView deleteImg;
  }

  /**
   * Called after each deletion so the host can react to the changed list.
   */
  public interface OnHighChangeLister {
    void highChange();
  }
}
