/*
 * Lets the user search places by keyword and pick one, which goes back to the caller as the
 * "addressDetail" extra with result code 2. Typing is debounced through mHandler, which resets
 * paging and calls getDetaillist. That method sends the HTTP search from a new thread and posts
 * either SEARCH_POIS, with the pois array and the total count, or SEARCH_EEOR back to mHandler on
 * the main thread. showDetailList turns each result into an AddressDetail, appends it to list and
 * advances page. Pull-to-refresh restarts from page 1, and load-more fetches the current page.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.net.entity.AddressDetail;
import com.beldetro.kuaid.net.entity.GeoAddressEntity;
import com.beldetro.kuaid.ui.adapter.AddressDetailAdapter;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.StringUtils;
import com.beldetro.kuaid.view.PullToRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddressDetailActivity extends BaseActivity implements View.OnClickListener,
        com.beldetro.kuaid.view.PullToRefreshLayout.OnRefreshListener {
    /**
     * Message codes for mHandler: a debounced search start, a page of results, and a failed or
     * empty answer.
     */
    private static final int SEARCH_ASSOCIATED_WORD_DELAY = 0;
    private static final int SEARCH_POIS = 1;
    private static final int SEARCH_EEOR = 2;

    private PullToRefreshLayout refreshLayout;
    private String searchKeyStr = "";
    private LinearLayout progresslayout;
    private ListView listview;
    private AddressDetailAdapter addAdapter;
    private EditText searchet;
    private TextView close;
    private List<AddressDetail> list = new ArrayList<>();
    private String type;
    private boolean restrict;
    /**
     * Results asked for per page; with 12 and a total of 30, pages 1 to 3 hold 12, 12 and 6 items.
     */
    private int offset = 12;
    /**
     * Next page to request; it moves on only after a page arrives and more results remain, so a
     * failed load-more asks for the same page again.
     */
    private int page = 1;
    /**
     * Total reported by the last accepted answer; while it is -1 before any answer, onLoadMore
     * sees -1 <= list.size() and only ends the load state.
     */
    private int allcount = -1;
    /**
     * True while the next answer should replace the list, false while it is a further page; it is
     * handed to the adapter with each page.
     */
    private boolean isrefush = true;
    /** Numbers the requests: only the answer to the latest one is shown. */
    private int searchId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_detail);
        initView();

    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // An answer to a request that a newer search, refresh or load-more replaced is dropped.
            if (msg.what != SEARCH_ASSOCIATED_WORD_DELAY && msg.arg1 != searchId) {
                return;
            }
            switch (msg.what) {
                case SEARCH_ASSOCIATED_WORD_DELAY:
                    // A new keyword starts again from page 1 with an empty list.
                    page = 1;
                    isrefush = true;
                    list.clear();
                    getDetaillist();
                    break;
                case SEARCH_POIS:
                    progresslayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    JSONArray json = (JSONArray) msg.obj;
                    // allcount follows the newest accepted answer, and showDetailList and
                    // onLoadMore use it to decide whether more pages remain.
                    allcount = msg.arg2;
                    showDetailList(json);
                    break;
                // A failed or empty search clears the whole list. A failed next page keeps the
                // pages already loaded, and page stays on it for the next load-more.
                case SEARCH_EEOR:
                    if (isrefush) {
                        list.clear();
                        if (addAdapter != null) {
                            addAdapter.notifyAdapterDataSetChanged(isrefush, new ArrayList<AddressDetail>());
                        }
                    }
                    isrefush = true;
                    progresslayout.setVisibility(View.GONE);
                    refreshLayout.setVisibility(View.VISIBLE);
                    refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs on the main thread with one page of results, maps them, appends them to list and gives
     * the adapter only this page.
     */
    public void showDetailList(JSONArray jsonArray) {
        refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        List<AddressDetail> relist = new ArrayList<>();
        try {
            // Every [] in the text becomes "", so a field sent as an empty array reaches Gson as
            // an empty string.
            String jsonStr = jsonArray.toString().replace("[]", "\"\"");
            Gson gson = new Gson();
            List<GeoAddressEntity> geoAddressList = gson.fromJson(jsonStr, new TypeToken<List<GeoAddressEntity>>() {
            }.getType());
            AppLog.d("geoAddressList size: " + geoAddressList.size());

            // parse GeoAddressEntity to AddressDetail
            for (GeoAddressEntity entity : geoAddressList) {
                AddressDetail addressDetail = new AddressDetail();
                addressDetail.setName(entity.getName());
                addressDetail.setLocation(entity.getLocation());
                addressDetail.setAdcode(entity.getAdcode());
                addressDetail.setPname(entity.getPname());
                addressDetail.setCityName(entity.getCityname());
                // A district name already in the street address is not added twice; e.g. province
                // P, city C, district D and address "D Road 5" give "PCD Road 5", while address
                // "Road 5" gives "PCDRoad 5".
                if(entity.getAddress().contains(entity.getAdname())) {
                    addressDetail.setAddress(entity.getPname() + entity.getCityname()+ entity.getAddress());
                    // The shown line leaves out province and city and ends with the place name.
                    addressDetail.setShowaddress(entity.getAddress() + entity.getName());
                } else {
                    addressDetail.setAddress(entity.getPname() + entity.getCityname() + entity.getAdname() + entity.getAddress());
                    addressDetail.setShowaddress(entity.getAdname() + entity.getAddress() + entity.getName());
                }
                relist.add(addressDetail);
            }

            // notify to change view
            if (list.isEmpty()) {
                list.clear();
            }
            list.addAll(relist);
            if (page > 1) {
                isrefush = false;
            }
            // With 12 per page and allcount 30, pages 1 and 2 bring the list to 12 and 24, so page
            // becomes 2 and then 3; page 3 brings it to 30 and page stays 3.
            if (allcount > list.size()) {
                page++;
            }
            addAdapter.notifyAdapterDataSetChanged(isrefush, relist);
        } catch (Exception e) {
            // A parse failure only logs; the refresh state was already ended above and the list
            // keeps what it had.
            Log.e("AddressDetailActivity", e.getMessage());
        }
    }

    private void initView() {
        type = getIntent().getStringExtra("type");
        // restrict defaults to true, which limits the search to the "city" extra whatever the type
        // is.
        restrict = getIntent().getBooleanExtra("restrict", true);
        searchet = (EditText) findViewById(R.id.searchet);
        close = (TextView) findViewById(R.id.close);
        refreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_load_view);
        progresslayout = (LinearLayout) findViewById(R.id.progresslayout);
        listview = (ListView) findViewById(R.id.listview);
        addAdapter = new AddressDetailAdapter(this);
        refreshLayout.setOnRefreshListener(this);
        listview.setAdapter(addAdapter);
        close.setOnClickListener(this);
        findViewById(R.id.setting_back).setOnClickListener(this);
        searchet.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchKeyStr = searchet.getText().toString();
                // Blank or whitespace-only text starts no search, so the last results stay on
                // screen.
                if (searchKeyStr.length() > 0 && searchKeyStr.trim().length() > 0) {
                    // Dropping the pending start and posting a new one 300 ms later means only a
                    // pause in typing sends a request.
                    mHandler.removeMessages(SEARCH_ASSOCIATED_WORD_DELAY);
                    mHandler.sendEmptyMessageDelayed(SEARCH_ASSOCIATED_WORD_DELAY, 300);
                }
                // The request thread reads this trimmed keyword.
                searchKeyStr = searchKeyStr.trim();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                AddressDetail addressDetail = list.get(position);
                AppLog.e("addressDetail:" + addressDetail.getName());
                Intent intent = new Intent();
                intent.putExtra("addressDetail", addressDetail);
                // The chosen place goes back under "addressDetail" with result code 2; putExtra
                // takes it only as Serializable or Parcelable.
                setResult(2, intent);
                finish();
            }
        });
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any change of scroll state hides the soft keyboard.
                closeKeyboard();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });

    }

    private void closeKeyboard() {
        // 隐藏输入键盘
        View view = getWindow().peekDecorView();
        // peekDecorView returns null while the window has no decor view, and then there is no
        // window token to hide the keyboard from.
        if (view != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows the progress view, numbers the request on the main thread and sends it from a new
     * thread; each path of that thread posts exactly one SEARCH_POIS or SEARCH_EEOR message with
     * the request number in arg1.
     */
    private void getDetaillist() {
        progresslayout.setVisibility(View.VISIBLE);
        refreshLayout.setVisibility(View.INVISIBLE);
        final int id = ++searchId;
        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpPost post = new HttpPost("http://restapi.amap.com/v3/place/text");
                List<NameValuePair> params = new ArrayList<>();
                params.add(new BasicNameValuePair("key", "YOUR_AMAP_API_KEY"));
                // searchKeyStr and page are read when the thread runs, so they carry the values
                // current at that moment.
                params.add(new BasicNameValuePair("keywords", searchKeyStr));
                params.add(new BasicNameValuePair("offset", offset + ""));
                params.add(new BasicNameValuePair("page", page + ""));
                // City limiting applies unless restrict is false and the type is "to".
                if (restrict || !type.equals("to")) {
                    params.add(new BasicNameValuePair("city", getIntent().getStringExtra("city")));
                    params.add(new BasicNameValuePair("citylimit", "true"));
                }
                params.add(new BasicNameValuePair("extensions", "all"));
                params.add(new BasicNameValuePair("types", "01|02|03|04|05|06|07|08|09|10|11|12|13|14|15|16|17|18|190106|190107|190108|190109|1902|1903|1904|1905|1906|1907|20|22|97|99"));

                // A new client for each request, whose connections are shut down in finally on
                // every path.
                HttpClient client = new DefaultHttpClient();
                try {
                    post.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                    HttpResponse hr = client.execute(post);
                    if (hr.getStatusLine().getStatusCode() == 200) {
                        String body = StringUtils.genStringFromInputStream(hr.getEntity()
                                .getContent()).trim();
                        AppLog.d("body :  " + body);
                        JSONObject object = new JSONObject(body);
                        // Only status 1 with infocode 10000 and a positive count is taken as
                        // results; anything else, including a non-200 reply or any exception, is
                        // reported as SEARCH_EEOR.
                        if (object.getInt("status") == 1) {
                            if (object.getInt("infocode") == 10000) {
                                // The total goes with the answer, and the main thread takes it
                                // as allcount only for the latest request.
                                int count = Integer.valueOf(object.getString("count"));
                                JSONArray ja = object.getJSONArray("pois");
                                if (count > 0) {
                                    Message msg = Message.obtain();
                                    msg.obj = ja;
                                    msg.what = SEARCH_POIS;
                                    msg.arg1 = id;
                                    msg.arg2 = count;
                                    mHandler.sendMessage(msg);
                                } else {
                                    mHandler.obtainMessage(SEARCH_EEOR, id, 0).sendToTarget();
                                }
                            } else {
                                mHandler.obtainMessage(SEARCH_EEOR, id, 0).sendToTarget();
                            }
                        } else {
                            mHandler.obtainMessage(SEARCH_EEOR, id, 0).sendToTarget();
                        }
                    } else {
                        mHandler.obtainMessage(SEARCH_EEOR, id, 0).sendToTarget();
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    mHandler.obtainMessage(SEARCH_EEOR, id, 0).sendToTarget();
                } finally {
                    client.getConnectionManager().shutdown();
                }
            }
        }).start();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                // Clearing the text posts no search, because the watcher ignores blank text.
                searchet.setText("");
                finish();
                break;
            case R.id.close:
                searchet.setText("");
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Restarts from page 1 with an empty list, just as a new keyword does.
        page = 1;
        isrefush = true;

        list.clear();
        getDetaillist();
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // With every reported result already loaded, only the load state is ended; otherwise the
        // current page is fetched and appended.
        if (allcount <= list.size()) {
            refreshLayout.refreshFinish(PullToRefreshLayout.SUCCEED);
        } else {
            isrefush = false;
            getDetaillist();
        }
    }
}
