/*
 * Lists the user's orders in the RECEIPT status, on top of BaseOrderListFragment, which this class
 * supplies with the status, layout and view ids. Tapping a row fetches that order's full details
 * by id. A success reply is parsed from its "data" object into an Order and shown in
 * OrderDetailActivity. That activity is started for a result, and a result of 103 for request 102
 * reloads the list through the refresh layout.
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
import com.beldetro.kuaid.ui.activity.OrderDetailActivity;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.Constant;
import com.beldetro.kuaid.util.ToastUtil;

import org.json.JSONObject;

public class UserPayListOrderFragment extends BaseOrderListFragment {
    private static final String TAG = UserPayListOrderFragment.class.getName();

    @Override
    public String getRequestOrderStatus() {
        return Constant.OrderStatus.RECEIPT.getStatus();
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

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is cleared before the base class builds the view, then set in onViewCreated
        // before the base class's handler runs, so code in that handler sees it as true.
        hasViewCreated = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        hasViewCreated = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public android.widget.AdapterView.OnItemClickListener setListItemClickListener() {
        return new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The clicked position is used directly as the adapter index to find the order
                // whose id is fetched.
                final OrderBaseInfo order = mOrderAdapter.getItem(i);
                getOrderDetail(order.getId());
            }
        };
    }

    @Override
    public int nodataid() {
        return R.id.nodate;
    }

    /**
     * Only the code "10000" opens the detail screen. Any other code, a missing field, or a Gson
     * parse failure is caught and gives the same generic server-error toast as a network error.
     */
    public void getOrderDetail(long orderId) {
        VolleyUtil.getInstance(getActivity()).getOrderDetail(orderId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    AppLog.d(TAG + ":" + jsonObject.toString());
                    if (jsonObject.getString("code").equals("10000")) {
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass gives Gson the Order type at runtime.
                        Order mOrder = gson.fromJson(jsonObject.getJSONObject("data").toString(),
                                new TypeToken<Order>() {
                                }.getType());
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        intent.putExtra("order", mOrder);
                        // Request code 102 is matched in onActivityResult, so the list can be
                        // refreshed when the detail screen returns.
                        startActivityForResult(intent, 102);
                    } else {
                        ToastUtil.showToast(getContext(), "服务器异常，请稍后再试");
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(getContext(), "服务器异常，请稍后再试");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ToastUtil.showToast(getContext(), "服务器异常，请稍后再试");
            }
        });
    }

    @Override
    public void autoRefresh() {
        // Calls refreshLayout without a null check, so this depends on the base class having set
        // it up, as it has once a row was clicked.
        refreshLayout.autoRefresh();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.e("requestCode: " + requestCode);
        AppLog.e("resultCode: " + resultCode);

        // Only request 102 with result 103 triggers a reload. The outer break keeps other result
        // codes for 102 from doing anything, and super is always called afterwards.
        switch (requestCode) {
            case 102: {
                switch (resultCode) {
                    case 103:
                        this.autoRefresh();
                        break;
                }
            }
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
