/*
 * Shows a list of order numbers two per row, with a delete icon beside each. Callers fill the list
 * through setDate or setData. getView maps row i to elements 2i and 2i+1. Tapping a delete icon
 * removes the number stored in its tag, refreshes the list and reports the new element count to
 * the registered listener.
 */
package com.beldatec.libzxing.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldatec.libzxing.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 每行显示两个单号的列表适配器
 */
public class ScanAdpter extends BaseAdapter {
    /**
     * Flat list of numbers; each row reads two consecutive entries.
     */
    private ArrayList<String> orderNubList = new ArrayList<>();
    private Context mContext;
    private OnCountChangeLister mOnCountChangeLister;

    public ScanAdpter(Context context) {
        this.mContext = context;
    }

    /**
     * Appends every element of list, clearing first when isclear is true; the listener is not
     * notified here.
     */
    public void setDate(boolean isclear, List<String> list){
        if (isclear) {
            orderNubList.clear();
        }
        orderNubList.addAll(list);
        this.notifyDataSetChanged();
    }

    /**
     * 添加数据
     */
    public void setData(boolean isclear, String s) {
        if (isclear) {
            orderNubList.clear();
        }
        orderNubList.add(s);
        this.notifyDataSetChanged();
    }

    /**
     * Returns the internal list itself, so changes made through it skip notifyDataSetChanged.
     */
    public ArrayList<String> getOrderNubList() {
        return orderNubList;
    }

    public void setOnCountChangeLister(OnCountChangeLister lister) {
        this.mOnCountChangeLister = lister;
    }

    @Override
    public int getCount() {
        // Rounds up to whole rows: five numbers give 2 + 1 = 3 rows.
        return orderNubList.size() / 2 + orderNubList.size() % 2;
    }

    @Override
    public Object getItem(int i) {
        return orderNubList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_ordernumberlist, null);
            holder.delete1 = (ImageView) view.findViewById(R.id.delete1);
            holder.delete2 = (ImageView) view.findViewById(R.id.delete2);
            holder.orderNum2 = (TextView) view.findViewById(R.id.orderNum2);
            holder.orderNum1 = (TextView) view.findViewById(R.id.orderNum1);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // For any row below getCount, i * 2 is below the size, so the first slot is always filled.
        if (orderNubList.size() > i * 2) {
            holder.orderNum1.setText(orderNubList.get(i * 2));
            holder.delete1.setTag(orderNubList.get(i * 2));
        }
        // Hidden first because a recycled row may still show an earlier second entry; with five
        // numbers, row 2 shows only element 4.
        holder.orderNum2.setVisibility(View.INVISIBLE);
        holder.delete2.setVisibility(View.INVISIBLE);
        if (orderNubList.size() > i * 2 + 1) {
            holder.orderNum2.setText(orderNubList.get(i * 2 + 1));
            holder.delete2.setTag(orderNubList.get(i * 2 + 1));
            holder.orderNum2.setVisibility(View.VISIBLE);
            holder.delete2.setVisibility(View.VISIBLE);
        }
        holder.delete1.setOnClickListener(clickListener);
        holder.delete2.setOnClickListener(clickListener);
        return view;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getTag() != null) {
                String orderNum = (String) view.getTag();
                // Skips a tag whose number was already removed; for duplicates, remove drops only
                // the first equal entry.
                if (!orderNubList.contains(orderNum)) {
                    return;
                }
                orderNubList.remove(orderNum);
                ScanAdpter.this.notifyDataSetChanged();
                if (mOnCountChangeLister != null) {
                    // Reports the number count, not the row count.
                    mOnCountChangeLister.countChange(orderNubList.size());
                }
            }
        }
    };

    /**
     * Caches the row's views in the row's tag so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView orderNum1;
        TextView orderNum2;
        ImageView delete1;
        ImageView delete2;
    }


    public interface OnCountChangeLister {
        public void countChange(int count);
    }
}
