/*
 * Lists the user's orders in the DELIVERY status, reusing BaseOrderListFragment with the shared
 * not-received layout, refresh view and list ids. The view-created flag is cleared before the base
 * view is built and set again before the base onViewCreated. Tapping a row sends the order id to
 * the detail endpoint. A reply with the code "10000" is parsed with Gson into an Order, which
 * opens OrderDetailActivity without waiting for a result.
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

public class UserWaitingReceivingOrderFragment extends BaseOrderListFragment{
    private static final String TAG = UserWaitingReceivingOrderFragment.class.getName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Clearing the flag here and setting it in onViewCreated brackets the base class's view
        // setup, so the flag is true only after inflation has finished.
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
        // The base class uses this status to decide which orders this list shows.
        return Constant.OrderStatus.DELIVERY.getStatus();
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
    public int nodataid() {
        return R.id.nodate;
    }

    @Override
    public AdapterView.OnItemClickListener setListItemClickListener() {
        return new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter position is used as the index, so the row and the adapter's item
                // must line up one to one.
                final OrderBaseInfo order = mOrderAdapter.getItem(i);
                getOrderDetail(order.getId());
            }
        };
    }

    /**
     * Every failure path gives the same server-error toast: a code other than "10000", a missing
     * "code" or "data" key, a Gson parse failure caught by the generic handler, or a Volley error.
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
                        // Started without a request code, so returning from the details does not
                        // reload this list.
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
