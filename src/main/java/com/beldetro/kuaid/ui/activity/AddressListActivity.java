/*
 * Shows the user's saved addresses of type "to" in pages fetched through VolleyUtil, with keyword
 * filtering, pull-to-refresh, load-more and a button to add an address. A refresh resets offset
 * and list and calls getAddress(true), and load-more calls getAddress(false) only while total
 * exceeds the loaded count. getAddress appends each accepted page to list, advances offset and
 * gives the adapter only the new page with the clear flag. The search action stores the filter and
 * refreshes, and returning from the add screen refreshes too.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.UserAddressInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.ui.adapter.AddressAdapter;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = AddressListActivity.class.getName();
    private List<UserAddressInfo> list = new ArrayList<>();
    private AddressAdapter myAdapter;
    private ListView lv;
    private ImageView backImg;
    private EditText searchet;
    private ImageView searchImg;
    /**
     * Advances by one for each received page that leaves results outstanding, not by the number of
     * items.
     */
    private int offset = 0;
    /**
     * Page size asked for; with 3 and a total of 7, three pages bring the list to 3, 6 and 7 while
     * offset goes to 1, 2 and then stays 2.
     */
    private int count = 3;
    /**
     * Total reported by the last accepted answer; load-more stops once list holds that many.
     */
    private int total;
    /**
     * Keyword sent with each request; it changes only on a search action, not while typing.
     */
    private String filter = "";
    /** Numbers the list requests: only the answer to the latest one is taken. */
    private int requests;
    TextView.OnEditorActionListener EditorListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Both the search key and an unspecified action such as Enter apply the filter;
            // returning false leaves the keyboard's default handling in place.
            if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED||actionId == EditorInfo.IME_ACTION_SEARCH) {
                filter=searchet.getText().toString();
                refreshLayout.autoRefresh();
            }
            return false;
        }
    };
    TextWatcher watcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The search icon shows only while the box is empty.
            if (TextUtils.isEmpty(s + "")) {
                searchImg.setVisibility(View.VISIBLE);
            } else {
                searchImg.setVisibility(View.GONE);
            }
        }
    };
    protected PullToRefreshLayout refreshLayout;
    private PullToRefreshLayout.OnRefreshListener onRefreshListener = new PullToRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // Refresh restarts from the first page with an empty list, and true is passed on to
            // the adapter as isClear.
            offset = 0;
            list.clear();
            getAddress(true);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            if (total <= list.size()) {
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
            } else {
                getAddress(false);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_address);
        initView();
    }

    private void initView() {
        lv = (ListView) findViewById(R.id.listview);
        backImg = (ImageView) findViewById(R.id.setting_back);
        backImg.setOnClickListener(this);
        myAdapter = new AddressAdapter(this, "to", true);
        lv.setAdapter(myAdapter);
        searchet = (EditText) findViewById(R.id.searchet);
        searchImg = (ImageView) findViewById(R.id.searchimg);
        findViewById(R.id.addad).setOnClickListener(this);
        searchet.addTextChangedListener(watcher);
        searchet.setOnEditorActionListener(EditorListener);
        refreshLayout=(PullToRefreshLayout)findViewById(R.id.refresh_load_view);
        refreshLayout.setOnRefreshListener(onRefreshListener);
        // Loads the first page as soon as the screen is built.
        refreshLayout.autoRefresh();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                finish();
                break;
            case R.id.addad:
                Intent intent = new Intent();
                intent.setClass(AddressListActivity.this, com.beldetro.kuaid.ui.activity.AddAddressActivity.class);
                // The add screen is opened for the same "to" type this list shows.
                intent.putExtra("type", "to");
                startActivityForResult(intent, 0);

                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads whatever the request or result code, so the list is current after returning.
        refreshLayout.autoRefresh();
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void getAddress(final boolean isClear) {
        // Each call takes a new number, so a slower answer to an older call is ignored.
        final int request = ++requests;
        VolleyUtil.getInstance(this).getAllAddress(offset, count, filter, "to", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A page asked for before a newer search or refresh would mix into its list.
                if (request != requests) {
                    return;
                }
                ProgressDialogUtil.getInstance().dismissDialog();
                try {
                    List<UserAddressInfo> infos = new ArrayList<>();
                    AppLog.e("getAllAddress:"+response.toString());
                    // code is compared as a string; any other code shows the server's description
                    // through UserConfigure and leaves the list unchanged.
                    if (response.getString("code").equals("10000")) {

                        total = response.getInt("total");
                        // A total of 0 sends an empty page to the adapter along with isClear.
                        if (total != 0) {
                            JSONArray arr = response.getJSONArray("data");

                            for (int i = 0; i < arr.length(); i++) {
                                UserAddressInfo info = new UserAddressInfo();
                                // A missing or mistyped field in any item throws before the page
                                // is added, so the whole page is dropped and the catch below
                                // reports failure.
                                info.setId(arr.getJSONObject(i).getLong("id"));
                                info.setTel(arr.getJSONObject(i).getString("tel"));
                                info.setAddressDetail(arr.getJSONObject(i).getString("addressDetail"));
                                info.setName(arr.getJSONObject(i).getString("name"));
                                info.setAddressArea(arr.getJSONObject(i).getString("addressArea"));
                                info.setLat(arr.getJSONObject(i).getDouble("lat"));
                                info.setLng(arr.getJSONObject(i).getDouble("lng"));
                                info.setAdcode(arr.getJSONObject(i).getString("adcode"));
                                info.setAddressAccurate(arr.getJSONObject(i).getString("addressAccurate"));
                                infos.add(info);
                            }
                            list.addAll(infos);
                            if (total > list.size()) {
                                offset++;
                            }

                        } else {
                            infos.clear();
                        }
                        myAdapter.notifyAdapterDataSetChanged(isClear, infos);
                    } else {
                        Toast.makeText(AddressListActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                    }
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);

                } catch (Exception e) {
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    ToastUtil.showToast(AddressListActivity.this, "获取地址列表失败");
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network error the list is left as it is, and only the refresh or load-more
                // state is ended.
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                ToastUtil.showToast(AddressListActivity.this, "获取地址列表失败");
            }
        });
    }
}
