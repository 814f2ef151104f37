/*
 * Shows the user's saved addresses in a list and lets a row be picked or made the default. getView
 * binds each UserAddressInfo to a recycled row. Tapping the top area either hands the address
 * straight back to the calling activity or first checks it against the city saved in shared
 * preferences. Tapping the default area shows a progress dialog and calls selectDefaultAddress,
 * whose success path runs selectSuccess to move the default flag and redraw. Rows come only from
 * notifyAdapterDataSetChanged, which appends to or replaces the backing list.
 */
package com.beldetro.kuaid.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.UserAddressInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.StringUtils;
import com.beldetro.kuaid.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 地址适配器
 */

public class AddressAdapter extends BaseAdapter {

    /**
     * Lists the user's saved addresses. The context is cast to Activity when a row is tapped, so it
     * must be the listing activity. Tapping returns the chosen address through setResult with
     * code 1.
     */
    private Context context;
    /**
     * Backing list owned by the adapter; it is filled only through notifyAdapterDataSetChanged and
     * changed in place by selectSuccess.
     */
    private List<UserAddressInfo> list = new ArrayList<UserAddressInfo>();
    /**
     * Compared against "from" and "to": "to" hides the default toggle, and "from" forces the city
     * check even when restrict is false.
     */
    private String type;
    /**
     * When true, every tap is checked against the saved city, whatever the type.
     */
    private boolean restrict;

    public AddressAdapter(Context context, String type, boolean restrict) {
        this.context = context;
        this.type = type;
        this.restrict = restrict;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;

        // Child views are looked up and cached in a ViewHolder only for a new row; recycled rows
        // reuse the tag, so findViewById runs once per row view.
        if (convertView == null) {

            convertView = LayoutInflater.from(context).inflate(R.layout.address_listitem, null);
            holder = new ViewHolder();
            holder.nametv = (TextView) convertView.findViewById(R.id.name);
            holder.telephonetv = (TextView) convertView.findViewById(R.id.telephone);
            holder.areatv = (TextView) convertView.findViewById(R.id.area);
            holder.defaultlayout = (RelativeLayout) convertView.findViewById(R.id.default_add);
            holder.selectimg = (ImageView) convertView.findViewById(R.id.selectimg);
            holder.detailtv = (TextView) convertView.findViewById(R.id.detail);
            holder.morentv = (TextView) convertView.findViewById(R.id.morentv);
            holder.top_ly = (LinearLayout) convertView.findViewById(R.id.top_ly);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.nametv.setText(list.get(position).getName());
        holder.telephonetv.setText(list.get(position).getTel());
        holder.areatv.setText(list.get(position).getAddressArea());
        // The detail line joins the detail and accurate parts with no separator between them.
        holder.detailtv.setText(list.get(position).getAddressDetail() + list.get(position).getAddressAccurate());
        holder.top_ly.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The saved selection is read with fallback values for when nothing was stored.
                String adcode = SharedPreferencesUtils.getParam(context, "beldatec_clientselectadcode", "320110").toString();
                String city = SharedPreferencesUtils.getParam(context, "beldatec_clientselectcity", "南京市").toString();
                // Equivalent to restrict || type.equals("from"): restricted lists and "from" lists
                // must match the saved city, and any other list returns the address at once.
                if (restrict || (!restrict && type.equals("from"))) {
                    // Both adcodes go through StringUtils.getCityAdcodeByDistrict before
                    // comparing, so two addresses pass whenever the helper maps them to the same
                    // value, even if their own adcodes differ.
                    if (StringUtils.getCityAdcodeByDistrict(adcode).equals(StringUtils.getCityAdcodeByDistrict(list.get(position).getAdcode()))) {
                        Intent intent = new Intent();
                        intent.putExtra("UserAddressInfo", list.get(position));
                        ((Activity) context).setResult(1, intent);
                        ((Activity) context).finish();
                    } else {
                        // On a mismatch the activity stays open and the toast names the saved
                        // city.
                        ToastUtil.showToast(context, "亲，您选择的地址不在" + city);
                    }
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("UserAddressInfo", list.get(position));
                    ((Activity) context).setResult(1, intent);
                    ((Activity) context).finish();
                }

            }
        });
        // isDefault 1 marks the default row; any other value shows the set-as-default prompt.
        if (list.get(position).getIsDefault() == 1) {
            holder.selectimg.setImageResource(R.drawable.selected);
            holder.morentv.setText("默认地址");
        } else {
            holder.selectimg.setImageResource(R.drawable.noselect);
            holder.morentv.setText("设为默认");
        }
        // The default toggle is made invisible, not gone, so it keeps its space in the row.
        if (type.equals("to")) {
            holder.defaultlayout.setVisibility(View.INVISIBLE);
        }

        // A final copy is needed for the anonymous listener; the listener reads list.get(position)
        // when tapped, not when bound.
        final ViewHolder finalHolder = holder;
        holder.defaultlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed by either callback inside selectDefaultAddress.
                ProgressDialogUtil.getInstance().showProgressDialog(context);
                selectDefaultAddress(list.get(position), finalHolder.selectimg);
            }
        });

        return convertView;
    }

    class ViewHolder {
        TextView nametv;
        TextView telephonetv;
        TextView areatv;
        TextView detailtv;
        TextView morentv;
        RelativeLayout defaultlayout;
        ImageView selectimg;
        LinearLayout top_ly;
    }


    /**
     * Asks the server to make this address the default. A response whose code is "10000" runs
     * selectSuccess. Any other code, a missing code or a parse failure shows the failure toast,
     * and the finally block dismisses the progress dialog in each of those cases. A network error
     * dismisses it and shows the same toast.
     */
    private void selectDefaultAddress(final UserAddressInfo userAddressInfo, final ImageView img) {
        VolleyUtil.getInstance(context).setDefAddress(userAddressInfo.getId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                AppLog.e("setDefAddressrespone:" + jsonObject.toString());
                try {
                    if (jsonObject.getString("code").equals("10000")) {
                        selectSuccess(userAddressInfo, img);
                    } else {
                        ToastUtil.showToast(context, "设置默认地址失败");
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(context, "设置默认地址失败");
                } finally {
                    ProgressDialogUtil.getInstance().dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ProgressDialogUtil.getInstance().dismissDialog();
                ToastUtil.showToast(context, "设置默认地址失败");
            }
        });

    }

    /**
     * userAddressInfo is the object held in list, so after clearing every other default flag and
     * setting this one to 1, the single notifyDataSetChanged redraws the old and new default rows
     * together.
     */
    private void selectSuccess(final UserAddressInfo userAddressInfo, final ImageView img) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getIsDefault() == 1) {
                list.get(i).setIsDefault(0);
            }
        }
        userAddressInfo.setIsDefault(1);
        notifyDataSetChanged();

    }

    /**
     * With isClearData true the list is replaced; otherwise the new items are appended. The passed
     * list must be non-null, because addAll throws on null.
     */
    public void notifyAdapterDataSetChanged(boolean isClearData, List<UserAddressInfo> UserAddressInfolist) {
        if (isClearData) {
            list.clear();
        }
        list.addAll(UserAddressInfolist);
        notifyDataSetChanged();
    }
}
