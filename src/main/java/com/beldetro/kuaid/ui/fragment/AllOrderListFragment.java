/*
 * Order-list screen whose request status filter is set from outside through updateRefresh, and
 * which opens a detail screen for a tapped order. The layout, refresh view, list and empty-view
 * ids come from hook methods that the base class reads while it builds the view, and the base
 * class handles paging. A tap fetches the full order by id, picks one of two activities from its
 * status, type and paying flag, and starts it for a result. When the started screen returns result
 * code 103 for request 102, the list reloads.
 */
package com.beldetro.kuaid.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.net.entity.Order;
import com.beldetro.kuaid.net.entity.OrderBaseInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.ui.activity.GpsLocalActivity;
import com.beldetro.kuaid.ui.activity.OrderDetailActivity;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.Constant;
import com.beldetro.kuaid.util.ToastUtil;

import org.json.JSONObject;

public class AllOrderListFragment extends BaseOrderListFragment{

    private static final String TAG = AllOrderListFragment.class.getName();

    /**
     * Status filter sent with each list request; it stays null until updateRefresh sets it.
     */
    private String orderStatic = null;

    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Cleared before the base class inflates the view and set again in onViewCreated, so it is
        // true only once the view exists.
        hasViewCreated = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        hasViewCreated = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public String getRequestOrderStatus() {

        return orderStatic;
    }

    /**
     * Stores the new filter before refreshing, so the request the base class builds reads it
     * through getRequestOrderStatus.
     */
    public void updateRefresh(String orderstatic){
        orderStatic = orderstatic;
        autoRefresh();
    }

    @Override
    public int layoutId() {
        return R.layout.not_received_fragment;
    }

    @Override
    public int refreshLayoutId() {
        return R.id.refresh_load_view_not_received;
    }

    @Override
    public int listViewId() {
        return R.id.not_received_order_list;
    }

    @Override
    public AdapterView.OnItemClickListener setListItemClickListener() {
        return new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The row position i indexes the adapter's order list; only the id is used, and
                // the detail comes from a fresh request.
                OrderBaseInfo order = mOrderAdapter.getItem(i);
                getOrderDetail(order.getId());
            }
        };
    }

    @Override
    public int nodataid() {
        return R.id.nodate;
    }
    public void getOrderDetail(long orderUid){
        VolleyUtil
                .getInstance(getActivity())
                .getOrderDetail(orderUid, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            AppLog.d(TAG + ":" + response.toString());
                            // Only code "10000" counts as success; any other code, a parse failure
                            // or a network error ends in the same toast.
                            if (response.getString("code").equals("10000")) {
                                Gson gson = new Gson();
                                Order mOrder = gson.fromJson(response
                                                .getJSONObject("data").toString(),
                                        new TypeToken<Order>(){}.getType());
                                Intent intent = new Intent();
                                intent.putExtra("order", mOrder);
                                // The condition reduces to: status equals PUBLIC and (type is not
                                // 4 or isPaying is 1). For example, PUBLIC with type 4 and
                                // isPaying 0 goes to OrderDetailActivity, while PUBLIC with type 2
                                // goes to GpsLocalActivity.
                                if ((mOrder.getStatus().equals(Constant.OrderStatus.PUBLIC.getStatus()) && mOrder.getOrderType() != 4)
                                        || (mOrder.getIsPaying() == 1 && mOrder.getOrderType() == 4 && mOrder.getStatus().equals(Constant.OrderStatus.PUBLIC.getStatus()))
                                        ) {
                                    intent.setClass(getActivity(), GpsLocalActivity.class);
                                } else {
                                    intent.setClass(getActivity(), OrderDetailActivity.class);
                                }
                                // Request code 102 is the value onActivityResult matches when it
                                // decides whether to reload.
                                startActivityForResult(intent, 102);
                            }else {
                                // isAdded guards getContext, which returns null once the fragment
                                // is detached before the response arrives.
                                if(isAdded())
                                    ToastUtil.showToast(getContext(),"服务器异常，请稍后再试");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if(isAdded())
                                ToastUtil.showToast(getContext(),"服务器异常，请稍后再试");
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(isAdded())
                            ToastUtil.showToast(getContext(),"服务器异常，请稍后再试");
                    }
                });
    }

    @Override
    public void autoRefresh(){
        // Unlike the base version, this override tolerates a call before onCreateView, such as
        // updateRefresh on a fragment whose view is not built yet; the stored filter is then used
        // by the refresh that onCreateView starts.
        if(refreshLayout != null)
            refreshLayout.autoRefresh();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        AppLog.e("requestCode: " + requestCode);
        AppLog.e("resultCode: " + resultCode);

        switch (requestCode) {
            case 102:
                // Only result 103 reloads; any other result leaves the list as it was.
                if (resultCode == 103) {
                        autoRefresh();
                }
                break;
            default:
                break;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
