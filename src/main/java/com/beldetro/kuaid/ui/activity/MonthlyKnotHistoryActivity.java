/*
 * Loads the user's monthly orders in one request, groups them by year and month, and lists one row
 * per month with its summed payment and billing period. getMyMonthlyOrderList parses the response
 * with Gson and hands the list to initRecyclerView. That method builds a year-to-month-to-orders
 * map through subOrdersDateList and turns it into StickyModel rows through checkStickyModel. On
 * scroll, a floating header TextView is updated from the rows beneath it. Tapping a row opens
 * BillingInquiriesActivity with that month's year/month, its amount and its order list, all taken
 * from the same map.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.net.entity.MonthlyParameter;
import com.beldetro.kuaid.net.entity.Order;
import com.beldetro.kuaid.net.entity.StickyModel;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.ui.adapter.StickyExampleAdapter;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.DataUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包月历史账单
 */
public class MonthlyKnotHistoryActivity extends BaseActivity {
    /**
     * The pattern ends with "/" so getPayDayOfMonth can append the checkout day right after it.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_monthlyknot_history);

        findViewById(R.id.historyknot_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        getMyMonthlyOrderList();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void initRecyclerView(List<Order> retList) {
        // Declared final because the item click listener reads each month's order list back from
        // this map.
        final HashMap<Integer, HashMap<Integer, ArrayList<Order>>> dataResult = subOrdersDateList(retList);

        final RecyclerView rvStickyExample = (RecyclerView) findViewById(R.id.rv_sticky_example);
        final TextView tvStickyHeaderView = (TextView) findViewById(R.id.tv_sticky_header_view);

        StickyExampleAdapter mStickyExampleAdapter = new StickyExampleAdapter(this, checkStickyModel(dataResult));
        rvStickyExample.setAdapter(mStickyExampleAdapter);
        rvStickyExample.setLayoutManager(new LinearLayoutManager(this));
        rvStickyExample.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        rvStickyExample.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Probes 5 pixels below the top of the list, at the header's horizontal middle;
                // the item found there supplies its content description as the header text.
                View stickyInfoView = recyclerView.findChildViewUnder(tvStickyHeaderView.getMeasuredWidth() / 2, 5);
                if (stickyInfoView != null && stickyInfoView.getContentDescription() != null) {
                    tvStickyHeaderView.setText(String.valueOf(stickyInfoView.getContentDescription()));
                }
                // The second probe, just below the floating header, finds the item that may push
                // the header; that item's tag is read as an int status.
                View transInfoView = recyclerView.findChildViewUnder(tvStickyHeaderView.getMeasuredWidth() / 2, tvStickyHeaderView.getMeasuredHeight() + 1);
                if (transInfoView != null && transInfoView.getTag() != null) {
                    int transViewStatus = (int) transInfoView.getTag();
                    // Negative while the next header-carrying item overlaps the floating header,
                    // so the header slides up with it; for example, a header height of 40 and an
                    // item top of 25 give -15.
                    int dealtY = transInfoView.getTop() - tvStickyHeaderView.getMeasuredHeight();
                    // 2: item carries a sticky header, 3: item has none
                    if (transViewStatus == StickyExampleAdapter.HAS_STICKY_VIEW) {
                        // Once that item reaches the top (top 0 or less), the offset resets to 0
                        // and the header sits in place.
                        if (transInfoView.getTop() > 0) {
                            tvStickyHeaderView.setTranslationY(dealtY);
                        } else {
                            tvStickyHeaderView.setTranslationY(0);
                        }
                    } else if (transViewStatus == StickyExampleAdapter.NONE_STICKY_VIEW) {
                        tvStickyHeaderView.setTranslationY(0);
                    }
                }
            }
        });

        mStickyExampleAdapter.setmItemClickListener(new StickyExampleAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(StickyModel model) {

                String time = model.getTime();

                AppLog.d(time);

                Intent intent = new Intent(MonthlyKnotHistoryActivity.this, BillingInquiriesActivity.class);
                // The model time has the form "start-end". With "Y/4/11-Y/05/10" this keeps
                // "Y/05/10" and then "Y/05". It relies on the start part holding no "-", which the
                // numeric format built in getPayDayOfMonth provides.
                String endTime = time.substring(time.indexOf("-") + 1);
                String yyMM = endTime.substring(0, endTime.lastIndexOf("/"));

                intent.putExtra("year_month", yyMM);
                intent.putExtra("amount_money", model.getAmount() + "");

                Bundle bundle = new Bundle();
                AppLog.d("key：" + model.getYearSticky());
                AppLog.d("是否有年份：" + dataResult.containsKey(Integer.valueOf(model.getYearSticky())));
                // The year and month strings are parsed back to the Integer keys of dataResult, so
                // the lookup finds the same list that produced this row's amount.
                AppLog.d("当月单数：" + dataResult.get(Integer.valueOf(model.getYearSticky())).get(Integer.valueOf(model.getMonth())).size());
                bundle.putSerializable("orders", dataResult.get(Integer.valueOf(model.getYearSticky())).get(Integer.valueOf(model.getMonth())));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
    }

    /**
     * Sorts orders by their natural order as defined by Order.compareTo.
     */
    private static final Comparator<Order> COMPARATOR = new Comparator<Order>() {
        public int compare(Order o1, Order o2) {
            return o1.compareTo(o2);
        }
    };

    /**
     * 获取历史包月订单
     */
    private void getMyMonthlyOrderList() {
        MonthlyParameter mMonthlyParameter = new MonthlyParameter();
        // Requests everything from time 0 to now as a single page of up to 1000 orders; no further
        // pages are fetched here.
        mMonthlyParameter.setStartTime(0L);
        mMonthlyParameter.setEndTime(System.currentTimeMillis());
        mMonthlyParameter.setCurPage(0);
        mMonthlyParameter.setSize(1000);
        VolleyUtil.getInstance(this).getMyMonthlyOrderList(mMonthlyParameter, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    Gson gson = new Gson();
                    JSONArray array = jsonObject.getJSONArray("data");
                    List<Order> retList = gson.fromJson(array.toString(), new TypeToken<List<Order>>() {
                    }.getType());
                    if (retList.size() > 0) {
                        // The list is grouped before it is sorted, so the sorted order is used
                        // only by the logging below.
                        initRecyclerView(retList);
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        for (Order order : retList) {
                            AppLog.before("before:" + order.getOrderNo() + ",CreateDate()--->" + sf.format(new Date(order.getCreateDate())));
                        }
                        Collections.sort(retList, COMPARATOR);
                        Log.e("CreateDate", "订单总数:" + retList.size());
                        for (Order order : retList) {
                            AppLog.after("after:" + order.getOrderNo() + ",CreateDate()--->" + sf.format(new Date(order.getCreateDate())));
                        }

                        AppLog.d("getMyMonthlyOrderList: " + jsonObject.toString());
                    } else {
                        // An empty data array shows the no-data view and builds no list.
                        findViewById(R.id.nodata).setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    // A response without a "data" array only prints the stack trace, and the
                    // screen stays as laid out.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                AppLog.d("getMyMonthlyOrderList: " + volleyError.toString());

            }
        });
    }

    /**
     * 根据年来获取当月数据
     *
     * @param retList
     */
    private HashMap<Integer, HashMap<Integer, ArrayList<Order>>> subOrdersDateList(List<Order> retList) {

        // The outer key is the year from DataUtil.subYear and the inner key is the month from
        // DataUtil.subMonth, both taken from the order's create time; within a month, orders keep
        // their input order.
        HashMap<Integer, HashMap<Integer, ArrayList<Order>>> dateList = new HashMap<Integer, HashMap<Integer, ArrayList<Order>>>();


        // 根据年份装配数据
        for (Order order : retList) {

            // Creates a year bucket the first time a year appears, so setTargetMonthOrder always
            // receives a non-null map.
            if (!dateList.containsKey(DataUtil.subYear(order.getCreateDate()))) {
                dateList.put(DataUtil.subYear(order.getCreateDate()), new HashMap<Integer, ArrayList<Order>>());
            }
            setTargetMonthOrder(dateList.get(DataUtil.subYear(order.getCreateDate())), order);
        }

        return dateList;
    }

    /**
     * 根据月份获取数据
     *
     * @param yearMap
     * @param order
     */
    private void setTargetMonthOrder(HashMap<Integer, ArrayList<Order>> yearMap, Order order) {
        // Appends to an existing month list or starts a new one-element list, so every stored list
        // holds at least one order.
        if (yearMap.containsKey(DataUtil.subMonth(order.getCreateDate()))) {
            yearMap.get(DataUtil.subMonth(order.getCreateDate())).add(order);
        } else {
            ArrayList<Order> orders = new ArrayList<>();
            orders.add(order);
            yearMap.put(DataUtil.subMonth(order.getCreateDate()), orders);
        }
    }

    /**
     * 检查订单数据转换为StickyModel
     *
     * @param dataResult
     */
    private List<StickyModel> checkStickyModel(HashMap<Integer, HashMap<Integer, ArrayList<Order>>> dataResult) {
        List<StickyModel> stickyModels = new ArrayList<>();
        StickyModel stickyModel;
        // Builds one StickyModel per year and month pair; rows come out in HashMap iteration
        // order, not sorted by date.
        for (Iterator<Map.Entry<Integer, HashMap<Integer, ArrayList<Order>>>> iter = dataResult.entrySet().iterator(); iter.hasNext(); ) {

            Map.Entry yearEntry = iter.next();
            HashMap<Integer, ArrayList<Order>> monthEntry = (HashMap<Integer, ArrayList<Order>>) yearEntry.getValue();
            for (Iterator<Map.Entry<Integer, ArrayList<Order>>> monthIter = monthEntry.entrySet().iterator(); monthIter.hasNext(); ) {

                stickyModel = new StickyModel();
                // Year and month are stored as strings; onItemClick parses them back to Integer
                // keys.
                stickyModel.setYearSticky(yearEntry.getKey() + "");

                Map.Entry orderEntry = monthIter.next();
                stickyModel.setMonth(orderEntry.getKey() + "");

                stickyModel.setAmount(calOrderAmount((ArrayList<Order>) orderEntry.getValue()));
                stickyModel.setTime(getPayDayOfMonth((ArrayList<Order>) orderEntry.getValue()));
                stickyModels.add(stickyModel);
            }
        }

        return stickyModels;
    }

    /**
     * 订单价格综合
     */
    private double calOrderAmount(ArrayList<Order> orders) {
        // Adds up each order's fee-detail payment; an empty list would give 0.
        double sum = 0;
        for (Order order : orders) {
            sum += order.getFeeDetail().getPayMent();
        }
        return sum;
    }

    /**
     * 获取对应月的结算日
     */
    private String getPayDayOfMonth(ArrayList<Order> orders) {
        // The same saved checkout day as on the settlement screen, 10 by default.
        int bookDate = Integer.valueOf(SharedPreferencesUtils.getParam(this, "book_date", 10).toString());

        // The period is taken from the first order of the month, and the month value is treated as
        // 1-based.
        int startYear = DataUtil.subYear(orders.get(0).getCreateDate());
        int startMonth = DataUtil.subMonth(orders.get(0).getCreateDate()) - 1;
        // A month value of 1 minus 1 gives 0, so the start rolls back to month 12 of the previous
        // year.
        if (startMonth == 0) { startYear--; startMonth = 12; }

        // With book_date 10 and an order in month 5 of year Y, the start is "Y/4/11" and the end
        // is "Y/05/10". The start month is not zero-padded, but the end month is.
        String startTime = startYear + "/" + startMonth + "/" + (bookDate + 1);
        String endTime = sdf.format(orders.get(0).getCreateDate()) + bookDate;

        return startTime + "-" + endTime;
    }
}
