/*
 * Shows the user's messages in a pull-to-refresh list, fetching them a page at a time through
 * VolleyUtil's getUserMessageList and opening MessageDetailActivity when a row is tapped. A
 * pull-down refresh resets offset and clears msgList. A pull-up fetches the next page only while
 * the server-reported total exceeds the rows held. A successful response with rows is parsed with
 * Gson, appended to msgList and also passed to MessageAdapter, so msgList positions must match the
 * adapter's rows for item clicks to open the right message. Coming back from the detail screen
 * with result 112 reloads the list.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.UserMessageInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.ui.adapter.MessageAdapter;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息列表界面
 */
public class UserMessageActivity extends BaseActivity implements ListView.OnItemClickListener,
        PullToRefreshLayout.OnRefreshListener, View.OnClickListener {
    private List<UserMessageInfo> msgList = new ArrayList<UserMessageInfo>();
    private MessageAdapter msgadapter;
    private ListView listView;  //消息列表
    protected PullToRefreshLayout refreshLayout;    //下拉刷新
    private LinearLayout nodately;  //列表无数据
    /**
     * Page index, not a row offset: it is sent with count and rises by one only after a page that
     * still leaves rows unloaded.
     */
    private int offset = 0;     //页数索引
    private int count = 12;     //每页条数
    /**
     * Server-reported row total from the last successful response, compared with msgList.size() to
     * decide whether a pull-up needs a request.
     */
    private int total = 0;      //总条数

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usemessage);
        initView();
    }

    private void initView() {
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_msg_pr);
        refreshLayout.setOnRefreshListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.msg_list);
        listView.setOnItemClickListener(this);
        nodately = (LinearLayout) findViewById(R.id.nodate);
        msgadapter = new MessageAdapter(this);
        listView.setAdapter(msgadapter);
        refreshLayout.autoRefresh();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //查看系统消息详情
        if (msgList != null && msgList.size() > position) {
            // The size check ignores taps on positions msgList does not hold; request code 203 is
            // what onActivityResult looks for.
            Intent intent = new Intent();
            intent.setClass(UserMessageActivity.this, MessageDetailActivity.class);
            intent.putExtra("UserMessageInfo", msgList.get(position));
            startActivityForResult(intent, 203);
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        offset = 0;
        msgList.clear();
        getUseMessageList(true);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // Example: with total 30 and 24 rows held, the next page is requested; with 24 of 24 held,
        // the pull-up is just closed as SUCCEED.
        if (total > msgList.size()) {
            getUseMessageList(false);
        } else {
            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
        }
    }

    /**
     * 获取消息列表
     *
     * @param isRefresh true为刷新的时候调用，false为加载更多调用
     */
    protected void getUseMessageList(final boolean isRefresh) {
        ProgressDialogUtil.getInstance().showProgressDialog(this);
        VolleyUtil.getInstance(this).getUserMessageList(offset, count, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ProgressDialogUtil.getInstance().dismissDialog();
                AppLog.d("getUseMessageList:" + response.toString());
                refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                try {
                    // A refresh reply replaces the list, so earlier rows are dropped before this
                    // page is added.
                    if(isRefresh){
                        msgList.clear();
                    }
                    // Only code "10000" counts as success; any other code keeps the current rows
                    // and shows a message built by UserConfigure from code and desc.
                    if (response.getString("code").equals("10000")) {
                        Gson gson = new Gson();
                        total = response.getInt("total");
                        if (total != 0) {
                            nodately.setVisibility(View.GONE);
                            JSONArray array = response.getJSONArray("data");
                            List<UserMessageInfo> retList = gson.fromJson(array.toString(), new TypeToken<List<UserMessageInfo>>() {
                            }.getType());
                            msgList.addAll(retList);
                            msgadapter.notifyAdapterDataSetChanged(isRefresh, retList);
                            // Example with pages of 12 and total 30: after page 0 msgList holds
                            // 12, so offset becomes 1; after page 1 it holds 24, so offset becomes
                            // 2; after page 2 it holds 30 and offset stays 2.
                            if (total > msgList.size())
                                offset++;
                        } else {
                            nodately.setVisibility(View.VISIBLE);
                            // A total of zero empties the adapter through a refresh-style update
                            // with an empty list and shows the no-data view.
                            msgadapter.notifyAdapterDataSetChanged(true,new ArrayList<UserMessageInfo>());
                            refreshLayout.loadmoreFinish(PullToRefreshLayout.FAIL);
                        }
                    } else {
                        nodately.setVisibility(View.VISIBLE);
                        Toast.makeText(UserMessageActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A missing or mistyped field such as total or data ends up here; rows already
                    // added stay, and the empty view is shown over them.
                    e.printStackTrace();
                    nodately.setVisibility(View.VISIBLE);
                    ProgressDialogUtil.getInstance().dismissDialog();
                    Toast.makeText(UserMessageActivity.this, "消息列表获取失败", Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network or server failure, msgList is left as it was and the refresh is
                // closed with FAIL.
                AppLog.e(error.toString());
                ProgressDialogUtil.getInstance().dismissDialog();
                nodately.setVisibility(View.VISIBLE);
                msgadapter.notifyDataSetChanged();
                refreshLayout.refreshFinish(PullToRefreshLayout.FAIL);
                Toast.makeText(UserMessageActivity.this, "消息列表获取失败", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Paging starts from the first page again the next time a load runs.
        offset = 0;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a return from the detail screen opened by onItemClick with result 112 reloads the
        // list; other results leave it as it is.
        if(requestCode==203 && resultCode==112){
            refreshLayout.autoRefresh();
        }
    }
}
