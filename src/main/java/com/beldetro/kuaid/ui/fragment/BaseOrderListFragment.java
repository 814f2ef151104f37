/*
 * Shared base for paged order lists shown behind a pull-to-refresh layout. Subclasses supply the
 * layout and view ids, the item click listener and the status filter, and getType chooses which of
 * two request methods loads the pages. A refresh resets offset and the local list and asks for the
 * first page. A load-more asks for the next page only while the server's total exceeds the rows
 * held, and each response updates total, the local list, the adapter, the empty-data view and
 * offset. onCreateView starts a refresh itself, so the hooks must be ready before it runs.
 */
package com.beldetro.kuaid.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.OrderBaseInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.ui.adapter.OrderAdapter;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract  class BaseOrderListFragment extends Fragment implements PullToRefreshLayout.OnRefreshListener {

    private ListView listView;
    protected PullToRefreshLayout refreshLayout;
    /**
     * Public so that subclasses' click listeners can look up the tapped order.
     */
    public OrderAdapter mOrderAdapter;
    private LinearLayout nodately;
    /**
     * Mirrors the rows loaded so far; its size compared with total decides whether a load-more
     * sends a request.
     */
    private List<OrderBaseInfo> list = new ArrayList<>();
    /**
     * Page index sent with each request: it grows by 1 per page, not by count.
     */
    private int offset = 0;
    /**
     * Page size sent with each request.
     */
    private int count = 12;
    /**
     * Row total reported by the last successful response; it is 0 before any response arrives.
     */
    private int total = 0;
    /**
     * Set by subclasses around view creation; this class never reads it.
     */
    public boolean hasViewCreated = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The hook methods are called during this super call, so they must not depend on state a
        // subclass sets after it returns.
        View rootView = inflater.inflate(layoutId(),null);
        refreshLayout = (PullToRefreshLayout) rootView.findViewById(refreshLayoutId());
        refreshLayout.setOnRefreshListener(this);
        listView = (ListView) rootView.findViewById(listViewId());
        nodately = (LinearLayout) rootView.findViewById(nodataid());
        mOrderAdapter = new OrderAdapter(getActivity());
        listView.setAdapter(mOrderAdapter);
        listView.setOnItemClickListener(setListItemClickListener());
        // Starts the first load as soon as the view is built, without waiting for onViewCreated.
        refreshLayout.autoRefresh();
        return rootView;
    }

    public abstract int layoutId();
    public abstract int refreshLayoutId();
    public abstract  int listViewId();
    public abstract AdapterView.OnItemClickListener setListItemClickListener();
    public abstract  int nodataid();
    /**
     * 0 selects the reading-order request and any other value selects the finished-order request;
     * subclasses override this to switch.
     */
    public int getType(){
        return 0;
    }
    public abstract String getRequestOrderStatus();

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Resetting offset and the list makes the next response rebuild the list from the first
        // page.
        offset = 0;
        list.clear();
        if(getType() == 0){
            getMyReadingOrderList(true);
        }else
            getMyFinishOrderList(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Example with total 30 and count 12: after the pages at offset 0 and 1 the list holds 24,
        // so page 2 is requested. After that page the list holds 30, and a further pull finishes
        // at once without a request.
        if(total > list.size()){
            if(getType() == 0){
                getMyReadingOrderList(false);
            }else {
                getMyFinishOrderList(false);
            }
        }else {
            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }


    protected void getMyReadingOrderList(final boolean isRefresh) {
        // Without an attached activity there is no context for VolleyUtil, so no request is sent.
        if (null != getActivity()) {
            VolleyUtil.getInstance(getActivity()).getMyReadingOrderList(getRequestOrderStatus(), offset, count, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppLog.d(response.toString());
                    // The refresh indicator is finished before parsing, so it stops even when the
                    // code is an error or parsing fails.
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        // For a refresh the list is emptied here as well, so the new first page
                        // replaces everything held.
                        if(isRefresh)
                            list.clear();
                        // A non-success code shows the server's mapped message and returns,
                        // leaving list, total, offset and the adapter untouched.
                        if(!response.getString("code").equals("10000")){
                            if(getActivity() != null)
                                Toast.makeText(getActivity(), UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Gson gson = new Gson();
                        total = response.getInt("total");
                        if(total != 0){
                            nodately.setVisibility(View.GONE);
                            JSONArray array = response.getJSONArray("data");
                            List<OrderBaseInfo> retList = gson.fromJson(array.toString(), new TypeToken<List<OrderBaseInfo>>() {}.getType());
                            list.addAll(retList);
                            // The adapter gets only the new page plus the refresh flag, while list
                            // keeps the full set.
                            mOrderAdapter.notifyAdapterDataSetChanged(isRefresh,retList);
                            // offset moves on only while rows remain, so it stays on the last page
                            // index once everything is loaded.
                            if(total > list.size()){
                                offset = offset +1;
                            }
                        }else {
                            nodately.setVisibility(View.VISIBLE);
                            // A total of 0 empties the adapter whatever isRefresh is, and marks
                            // the load-more as failed.
                            mOrderAdapter.notifyAdapterDataSetChanged(true,new ArrayList<OrderBaseInfo>());
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(getActivity() != null)
                            Toast.makeText(getActivity(), "数据异常请重试", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                        AppLog.e(error.toString());
                        // A failed request shows the no-data view; a failed refresh also empties the
                        // adapter as it emptied the list, a failed load-more keeps its rows.
                        nodately.setVisibility(View.VISIBLE);
                        mOrderAdapter.notifyAdapterDataSetChanged(isRefresh,new ArrayList<OrderBaseInfo>());
                        refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                        if(getActivity() != null)
                            Toast.makeText(getActivity(), "订单列表获取失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }
    protected void getMyFinishOrderList(final boolean isRefresh) {
        if (null != getActivity()) {
            // Follows the same flow as getMyReadingOrderList but sends the finished-order request
            // instead.
            VolleyUtil.getInstance(getActivity()).getMyFinishOrderList(getRequestOrderStatus(), offset, count, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    AppLog.d(response.toString());
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    try {
                        if(isRefresh)
                            list.clear();
                        if(!response.getString("code").equals("10000")){
                            if(getActivity() != null)
                                Toast.makeText(getActivity(), UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Gson gson = new Gson();
                        total = response.getInt("total");
                        if(total != 0){
                            nodately.setVisibility(View.GONE);
                            JSONArray array = response.getJSONArray("data");
                            List<OrderBaseInfo> retList = gson.fromJson(array.toString(), new TypeToken<List<OrderBaseInfo>>() {}.getType());
                            list.addAll(retList);
                            mOrderAdapter.notifyAdapterDataSetChanged(isRefresh,retList);
                            if(total > list.size()){
                                offset = offset +1;
                            }
                        }else {
                            nodately.setVisibility(View.VISIBLE);
                            mOrderAdapter.notifyAdapterDataSetChanged(true,new ArrayList<OrderBaseInfo>());
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        if(getActivity() != null)
                            Toast.makeText(getActivity(), "数据异常请重试", Toast.LENGTH_LONG).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    AppLog.e(error.toString());
                    nodately.setVisibility(View.VISIBLE);
                    mOrderAdapter.notifyAdapterDataSetChanged(isRefresh,new ArrayList<OrderBaseInfo>());
                    refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                    if(getActivity() != null)
                        Toast.makeText(getActivity(), "订单列表获取失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Returns paging to the first page when the fragment is destroyed.
        offset = 0;
    }

    /**
     * Relies on onCreateView having set refreshLayout; AllOrderListFragment overrides this method
     * with a null check.
     */
    public void autoRefresh(){
        refreshLayout.autoRefresh();
    }

}
