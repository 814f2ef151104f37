/*
 * Paged list of the user's income records, with pull-to-refresh and load-more. A refresh resets
 * offset and the local list, then requests the first page. Load-more requests the next page only
 * while fewer records are held than the server's total. Each response is parsed into BillInfo
 * objects and appended to list, and only the new page is handed to the adapter along with the
 * refresh flag. The no-data view appears on empty, failed or unparseable responses.
 */
package com.beldetro.kuaid.ui.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.BillInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.ui.adapter.MyConsumeAdapter;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyConsumeActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = MyConsumeActivity.class.getName();
    private MyConsumeAdapter myAdapter;
    protected PullToRefreshLayout refreshLayout;
    private ImageView backImg;
    private ListView lv;
    /**
     * Every record loaded so far; its size is compared with total to decide whether more pages
     * exist.
     */
    private List<BillInfo> list = new ArrayList<BillInfo>();
    private LinearLayout nodate;
    /**
     * Record count reported by the server in the last successful response.
     */
    private int total;
    /**
     * Page counter sent with each request; it advances by one only after a page that still leaves
     * records to fetch.
     */
    private int offset = 0;
    /**
     * Number of records asked for per request.
     */
    private int count = 12;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_myconsume);
        initView();
    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_load_view);
        lv = (ListView) findViewById(R.id.listview);
        nodate = (LinearLayout) findViewById(R.id.nodate);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        backImg = (ImageView) findViewById(R.id.setting_back);
        backImg.setOnClickListener(this);
        myAdapter = new MyConsumeAdapter(getApplicationContext());
        lv.setAdapter(myAdapter);

        // Triggers the refresh listener so the first page loads as soon as the screen opens.
        refreshLayout.autoRefresh();
    }


    private PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            offset = 0;
            list.clear();
            initDate(true);
        }


        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // When every record is already held, the load-more spinner closes without a request.
            // For example, with a total of 30 and 12 per page, offsets 0, 1 and 2 bring the held
            // count to 12, 24 and 30, and the next pull stops here.
            if (total <= list.size()) {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } else {
                initDate(false);
            }
        }
    };


    private void initDate(final boolean isrefush) {
        SharedPreferencesUtils.getParam(MyConsumeActivity.this, "id", "").toString();
        VolleyUtil.getInstance(MyConsumeActivity.this).getIncomeDetailList(offset, count, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e("TAG", "getBillInfoListResponse:" + response.toString());
                // The spinner closes before parsing, so it ends even when the body turns out to be
                // malformed.
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                try {

                    List<BillInfo> relist = new ArrayList<BillInfo>();
                    if (response.getString("code").equals("10000")) {
                        if (list.isEmpty()) {
                            list.clear();
                        }

                        // A total of 0 shows the no-data view and adds nothing.
                        total = response.getInt("total");
                        if (total != 0) {
                            nodate.setVisibility(View.GONE);
                            JSONArray arr = response.getJSONArray("data");

                            for (int i = 0; i < arr.length(); i++) {
                                BillInfo con = new BillInfo();

                                // Each field is read with the strict getters, so a missing key or
                                // wrong type throws and lands in the catch below, which skips the
                                // adapter update.
                                con.setcreateDate(arr.getJSONObject(i).getString("createDate"));
                                con.setIncome_money(arr.getJSONObject(i).getDouble("incomeMoney"));
                                con.setRemark(arr.getJSONObject(i).getString("comment"));
                                con.setIncome_type(arr.getJSONObject(i).getInt("productTypes"));
                                con.setTrade_id(arr.getJSONObject(i).getString("orderNo"));

                                relist.add(con);
                            }
                            list.addAll(relist);
                            // offset moves on only while records remain, so a later load-more
                            // never asks past the last page.
                            if (total > list.size()) {
                                offset++;
                            }


                        } else {
                            nodate.setVisibility(View.VISIBLE);
                        }


                    } else {
                        nodate.setVisibility(View.VISIBLE);
                        // For a non-success code, UserConfigure turns the code and desc into the
                        // toast text and the held records are dropped; the adapter then receives
                        // an empty page.
                        Toast.makeText(MyConsumeActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                        list.clear();
                        relist.clear();
                    }
                    // Only the page just parsed is passed, with isrefush telling the adapter
                    // whether it came from a refresh or a load-more.
                    myAdapter.notifyAdapterDataSetChanged(isrefush,relist);
                } catch (Exception e) {
                    nodate.setVisibility(View.VISIBLE);
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                nodate.setVisibility(View.VISIBLE);
                // Network failures close the spinner with FAIL rather than SUCCEED.
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
            }
        });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.setting_back:

            finish();
            break;
        default:
            break;
        }

    }


}
