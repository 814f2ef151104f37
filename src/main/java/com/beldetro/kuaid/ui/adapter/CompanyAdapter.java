/*
 * Shows express companies with their logo and name. The constructor keeps the caller's list as the
 * backing list, getView binds each row, and setIcon loads the logo with Picasso.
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
import com.beldetro.kuaid.net.entity.ExpressCompanyInfo;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class CompanyAdapter extends BaseAdapter{
    private List<ExpressCompanyInfo> list = new ArrayList<>();
    private Context context;

    /**
     * The given list replaces the empty default and is used directly, not copied, so the caller's
     * later changes to it appear after the next refresh; a null list would throw in getCount.
     */
    public CompanyAdapter(Context context,List<ExpressCompanyInfo> list){
        this.context = context;
        this.list = list;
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
        View view = convertView;
        ViewHolder viewHolder;

            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.company_item, null);
                viewHolder = new ViewHolder();

                viewHolder.companyPic = (ImageView) view.findViewById(R.id.company_pic);
                viewHolder.companyName = (TextView) view.findViewById(R.id.company_name);
            viewHolder.describe = (ImageView) view.findViewById(R.id.recommed);

                view.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
        // The logo is loaded on every bind, so a recycled row shows its current company's logo.
        setIcon(list.get(position).getLogoUrl(), viewHolder.companyPic);
        viewHolder.companyName.setText(list.get(position).getName());
        // The recommend marker is hidden on every row.
        viewHolder.describe.setVisibility(View.GONE);

        return view;
    }
    /**
     * kaibz shows while the image loads and again if loading fails.
     */
    public void setIcon(String url, ImageView img) {

        Picasso.with(context)
                .load(url)
                .placeholder(R.drawable.kaibz)
                .error(R.drawable.kaibz)
                .into(img);

    }


    class ViewHolder {
        ImageView companyPic;
        TextView companyName;
        ImageView describe;
    }
}
