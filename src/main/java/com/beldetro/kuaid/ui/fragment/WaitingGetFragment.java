/*
 * Lists orders whose status is set from outside through updateRefresh, not fixed in the class, on
 * top of BaseOrderListFragment. The stored status starts as null and is what getRequestOrderStatus
 * hands to the base class. Setting a new status calls autoRefresh at once, which reloads only if
 * the refresh layout already exists. Row taps fetch the order's details by id and open
 * OrderDetailActivity when the reply carries the code "10000". The class also overrides getType to
 * return 1.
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
import com.beldetro.kuaid.util.ToastUtil;

import org.json.JSONObject;

public class WaitingGetFragment extends BaseOrderListFragment {
    private static final String TAG = WaitingGetFragment.class.getName();
    /**
     * Null until the first updateRefresh, so any load before that asks the base class for a null
     * status.
     */
    private String orderStatic = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The flag is false during base inflation and set in onViewCreated before the base class's
        // handler runs.
        hasViewCreated = false;
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        hasViewCreated = true;
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public int getType() {
        return 1;
    }

    @Override
    public int nodataid() {
        return R.id.nodate;
    }

    @Override
    public void autoRefresh() {
        // The null check lets updateRefresh run before the view exists. The status is still
        // stored, and nothing is reloaded at that moment.
        if (refreshLayout != null) {
            refreshLayout.autoRefresh();
        }
    }

    @Override
    public String getRequestOrderStatus() {
        return orderStatic;
    }

    /**
     * The status must be stored before autoRefresh is called, so that the reload the refresh
     * triggers reads the new value through getRequestOrderStatus.
     */
    public void updateRefresh(String orderstatic) {
        this.orderStatic = orderstatic;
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
    public android.widget.AdapterView.OnItemClickListener setListItemClickListener() {
        return new android.widget.AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter is indexed by the raw click position to find the order whose id is
                // requested.
                final OrderBaseInfo order = mOrderAdapter.getItem(i);
                getOrderDetail(order.getId());
            }
        };
    }

    /**
     * Only the code "10000" with a parsable "data" object opens the details. Any other code, a
     * thrown exception or a network error shows one generic server-error toast.
     */
    public void getOrderDetail(long orderId) {
        VolleyUtil.getInstance(getActivity()).getOrderDetail(orderId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    AppLog.d(TAG + ":" + jsonObject.toString());
                    if (jsonObject.getString("code").equals("10000")) {
                        Gson gson = new Gson();
                        Order mOrder = gson.fromJson(jsonObject.getJSONObject("data").toString(),
                                new TypeToken<Order>() {
                                }.getType());
                        Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                        intent.putExtra("order", mOrder);
                        // Started without a result, so no refresh follows when the detail screen
                        // closes.
                        startActivity(intent);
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
}
