/*
 * Drives the app's home screen: an advertising banner, four entry buttons, a short preview of the
 * user's orders and a side drawer menu. Whether the user is a tourist is decided each time by
 * isTourist from the stored client token, and that answer gates the network calls, the drawer lock
 * and where most taps lead. onCreate builds the views, adapters and listeners in a fixed order,
 * then requests permissions, starts the push SDK, loads data and starts one location fix. Each
 * network call goes through VolleyUtil callbacks that act only when the response's code is
 * "10000". The location fix and the city picker write the selected city, adcode and book_date to
 * SharedPreferences, which the price page and later fixes read back.
 */
package com.beldetro.kuaid.ui.activity;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.igexin.sdk.PushManager;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.Advertisement;
import com.beldetro.kuaid.net.entity.AreaPrice;
import com.beldetro.kuaid.net.entity.Order;
import com.beldetro.kuaid.net.entity.OrderBaseInfo;
import com.beldetro.kuaid.net.entity.SlidingMenuDate;
import com.beldetro.kuaid.net.entity.UserInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.beldetro.kuaid.receiver.KYIntentService;
import com.beldetro.kuaid.receiver.KYPushService;
import com.beldetro.kuaid.ui.adapter.MainGridViewAdapter;
import com.beldetro.kuaid.ui.adapter.MainOrderAdapter;
import com.beldetro.kuaid.ui.adapter.SlidingMenuAdapter;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.Constant;
import com.beldetro.kuaid.util.GpsUtil;
import com.beldetro.kuaid.util.PhoneUtil;
import com.beldetro.kuaid.util.ScreenUtils;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.StringUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.view.KYBaseDialog;
import com.beldetro.kuaid.view.banner.AdsBanner;
import com.beldetro.kuaid.view.circleimage.BitmapCache;
import com.beldetro.kuaid.view.circleimage.CircleNetImageView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements ActivityCompat.OnRequestPermissionsResultCallback, GpsUtil.GetPositionListenter, AdapterView.OnItemClickListener {
    private static final String TAG = MainActivity.class.getName();
    /**
     * Image loader for the avatar, sharing VolleyUtil's request queue and the BitmapCache
     * singleton; it is passed to cImageView.setImageUrl in initUserInfo.
     */
    ImageLoader mImageLoader = new ImageLoader(VolleyUtil.getInstance(this).getmQueue(), BitmapCache.getInstance());
    /**
     * Request code for the combined location, call-phone and phone-state request in
     * getUserPermssion; onRequestPermissionsResult acts only on this code.
     */
    private final static int MY_PERMISSIONS_REQUEST_LOCATION = 120;
    /**
     * Broadcast action that updateUIReceiver listens for; on receipt the push client id is bound
     * again and the user info is reloaded.
     */
    public static final String USERINFO_UPDATE = "com.beldetro.kuaid.ui.activity.userinfo_update";
    private DrawerLayout drawer;
    /**
     * Static, so the double-press exit state is shared by every instance of this activity;
     * exitBy2Click sets it and a Timer thread clears it.
     */
    private static Boolean isExit = false;
    private RelativeLayout vas_layout;
    private ListView orderlistV;
    private ListView slidelistv;
    private LinearLayout nodate, history;
    private SlidingMenuAdapter slidingMenuAdapter;
    private TextView city_btn;
    private MainOrderAdapter mainOrderAdapter;
    /**
     * Order preview row tap: fetches the full order by id and lets getOrderDetail choose the
     * screen; a null item from the adapter is ignored.
     */
    AdapterView.OnItemClickListener mainItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            OrderBaseInfo order = mainOrderAdapter.getItem(position);
            if (order != null) {
                getOrderDetail(order.getId());
            }
        }
    };
    private AdsBanner adsbanner_poster;
    private ImageView imageView;
    /**
     * Filled by initSpace and read later inside the layout callback that spreads padding across
     * the entry buttons.
     */
    private int screenWidth = 0;
    private CircleNetImageView cImageView;
    private KYBaseDialog mKYBaseDialog;
    /**
     * Reused for both the city-change and the restricted-area dialogs; the accept handler in
     * showCityChangeDialog dismisses whichever dialog the field holds at tap time.
     */
    private KYBaseDialog cityChangeDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_ky_main);
        initStaticTitile();
        // initView must come before initAdapter and setListener, since both use orderlistV,
        // slidelistv, city_btn and drawer, which only initView looks up.
        initView();
        initAdapter();
        setListener();
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        registerBroadCastReceiver();
        // Starts the push service directly when all three permissions are already held; otherwise
        // the system dialog is shown and onRequestPermissionsResult starts it.
        getUserPermssion();

        AppLog.d("GetuiSdkDemo initializing sdk...");
        PushManager.getInstance().registerPushIntentService(
                getApplicationContext(), KYIntentService.class);
        initDate();
        // Registers this activity as the listener before starting, so getPostion receives the
        // first fix; getPostion stops location after handling it.
        GpsUtil.getInstance(this).addPositionListener(this);
        GpsUtil.getInstance(this).startLocal();
    }

    /**
     * Logged-in users get the pending-order check and their profile loaded; the ad list loads for
     * everyone, tourists included.
     */
    public void initDate() {
        if (!isTourist()) {
            checkhasOrder();
            initUserInfo();
        }
        getAdList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.e("MainActivity-->onResume");
        if (!isTourist()) {
            getPartOrder();
            getUnreadCount();
        }
    }

    /**
     * Fetches the banner adverts; on code "10000" the data array is parsed by Gson into
     * Advertisement objects and handed to initPosterAdsBanner. JSON errors and network errors are
     * only logged, leaving the banner empty.
     */
    private void getAdList() {
        VolleyUtil.getInstance(this).getAdList(
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.d("getAdList:" + response.toString());
                        try {
                            if (response.getString("code").equals("10000")) {
                                Gson gson = new Gson();
                                response.getInt("total");
                                JSONArray array = response
                                        .getJSONArray("data");
                                List<Advertisement> advers = gson.fromJson(
                                        array.toString(),
                                        new TypeToken<List<Advertisement>>() {
                                        }.getType());
                                initPosterAdsBanner(advers);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.e(error.toString());
                    }
                });
    }

    private void initStaticTitile() {

    }

    /**
     * Loads the order preview with arguments null, 0 and 3. When total is 0 nothing changes, so
     * the empty-state layout stays as laid out; otherwise the empty view is hidden, the history
     * block shown and the list filled.
     */
    private void getPartOrder() {
        VolleyUtil.getInstance(this).getMyReadingOrderList(null, 0, 3,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.d("partorder:" + response.toString());
                        try {
                            if (response.getString("code").equals("10000")) {
                                Gson gson = new Gson();
                                int total = response.getInt("total");
                                // Heights are given as fractional factors to ScreenUtils, resizing
                                // the list and the link to the full order list only once there is
                                // something to show.
                                if (total != 0) {
                                    nodate.setVisibility(View.GONE);
                                    history.setVisibility(View.VISIBLE);
                                    ScreenUtils.setViewBottom(MainActivity.this,
                                            findViewById(R.id.bottom_layout),
                                            0);
                                    ScreenUtils.setViewHeight(MainActivity.this,
                                            findViewById(R.id.orderlist),
                                            0.34332833f);
                                    ScreenUtils
                                            .setViewHeight(
                                                    MainActivity.this,
                                                    findViewById(R.id.intomyorder),
                                                    0.059970014f);
                                    JSONArray array = response
                                            .getJSONArray("data");
                                    List<OrderBaseInfo> retList = gson
                                            .fromJson(
                                                    array.toString(),
                                                    new TypeToken<List<OrderBaseInfo>>() {
                                                    }.getType());
                                    // The adapter receives the parsed list together with the flag
                                    // true; a JSONException anywhere above leaves the preview
                                    // unchanged.
                                    mainOrderAdapter.notifyAdapterDataSetChanged(
                                            true, retList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.e(error.toString());
                    }
                });
    }

    /**
     * Queries orders in PUBLIC status (arguments 0 and 40); any nonzero total opens the
     * pending-order dialog once, during initDate.
     */
    private void checkhasOrder() {

        VolleyUtil.getInstance(this).getMyReadingOrderList(
                Constant.OrderStatus.PUBLIC.getStatus(), 0, 40,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.d(response.toString());
                        try {
                            if (response.getString("code").equals("10000")) {
                                int total = response.getInt("total");
                                if (total != 0) {
                                    showHasOrderDialog();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.e(error.toString());
                    }
                });
    }

    /**
     * Dialog telling the user they have an unaccepted order. The accept button opens
     * MyOrderActivity, and back or an outside touch cannot close the dialog.
     */
    public void showHasOrderDialog() {
        mKYBaseDialog = new KYBaseDialog(this, "提示", "您有未被抢订单");
        mKYBaseDialog.addCancelButton("取消");
        mKYBaseDialog.addAcceptButton("去查看", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(MainActivity.this, MyOrderActivity.class);
                startActivity(intent);
            }
        });
        mKYBaseDialog.show();
        mKYBaseDialog.setCancelable(false);
        mKYBaseDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * If any one of the three permissions is missing, all three are requested together under
     * MY_PERMISSIONS_REQUEST_LOCATION.
     */
    public void getUserPermssion() {
        if (PhoneUtil.notPermission("android.permission.ACCESS_FINE_LOCATION",
                this) || PhoneUtil.notPermission("android.permission.CALL_PHONE", this) || PhoneUtil.notPermission("android.permission.READ_PHONE_STATE", this)
                ) {

            ActivityCompat.requestPermissions(
                    this,
                    new String[]{"android.permission.ACCESS_FINE_LOCATION",
                            "android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        } else {
            startGETUIService();
        }
    }

    /**
     * Initialises the push SDK with KYPushService and turns push on; reached either directly from
     * getUserPermssion or after the permission result.
     */
    public void startGETUIService() {
        PushManager.getInstance().initialize(getApplicationContext(),
                KYPushService.class);
        PushManager.getInstance().turnOnPush(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Location only needs the first grant (fine location, the first entry of the request) to
        // restart the fix. The push service is started whether or not all three permissions were
        // granted.
        if (requestCode == MY_PERMISSIONS_REQUEST_LOCATION) {
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                GpsUtil.getInstance(this).startLocal();
            if (grantResults != null && grantResults.length > 2
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED
                    && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                startGETUIService();
            } else {
                startGETUIService();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Only filterT, holding USERINFO_UPDATE, is registered with updateUIReceiver; the Bluetooth
     * filter is built but never registered.
     */
    private void registerBroadCastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        IntentFilter filterT = new IntentFilter();
        filterT.addAction(USERINFO_UPDATE);
        registerReceiver(updateUIReceiver, filterT);
    }

    private void unRegisterBroadCastReceiver() {
        unregisterReceiver(updateUIReceiver);
    }

    /**
     * Receives USERINFO_UPDATE after a new login, binds the current push client id to the account
     * and reloads the profile views.
     */
    BroadcastReceiver updateUIReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(USERINFO_UPDATE)) {
                AppLog.e(MainActivity.TAG
                        + "|onReceive-->| USERINFO_UPDATE  ");
                AppLog.d("重新登录后，再次绑定最新的cid到该账号去");
                MainActivity.this.bindUserCid();
                MainActivity.this.initUserInfo();
            }
        }
    };

    @Override
    protected void onDestroy() {
        unRegisterBroadCastReceiver();
        GpsUtil.getInstance(this).cancleListenerGps(this);
        GpsUtil.getInstance(this).stopLocal();
        super.onDestroy();
    }

    /**
     * Most static buttons share clickListener and are split by view id there. Drawer rows go to
     * this activity's onItemClick and preview rows go to mainItemClick.
     */
    private void setListener() {

        findViewById(R.id.account_login).setOnClickListener(clickListener);
        findViewById(R.id.vip_btn).setOnClickListener(clickListener);
        findViewById(R.id.vasclose).setOnClickListener(clickListener);
        findViewById(R.id.intomyorder).setOnClickListener(clickListener);
        findViewById(R.id.pricedetail).setOnClickListener(clickListener);
        findViewById(R.id.vipdetail).setOnClickListener(clickListener);
        city_btn.setOnClickListener(clickListener);
        findViewById(R.id.headlayout).setOnClickListener(clickListener);
        slidelistv.setOnItemClickListener(this);
        orderlistV.setOnItemClickListener(mainItemClick);

        // Tourists cannot swipe the drawer open; initUserInfo sets the lock mode again after the
        // profile loads.
        if (isTourist()) {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    /**
     * Fetches one order and opens a screen for it. Any failure, whether a non-"10000" code, a
     * parse exception or a network error, ends in the same server-error toast.
     */
    public void getOrderDetail(long orderId) {

        VolleyUtil.getInstance(this).getOrderDetail(orderId,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            AppLog.d(TAG + ":" + response.toString());
                            if (response.getString("code").equals("10000")) {
                                Gson gson = new Gson();
                                Order mOrder = gson.fromJson(
                                        response.getJSONObject("data")
                                                .toString(),
                                        new TypeToken<Order>() {
                                        }.getType());
                                Intent intent = new Intent();
                                intent.putExtra("order", mOrder);
                                // && binds tighter than ||, so this reads (PUBLIC and type not 4)
                                // or (paying is 1 and type 4 and PUBLIC). Example: a PUBLIC order
                                // of type 4 with isPaying 0 fails both halves and opens
                                // OrderDetailActivity, while the same order with isPaying 1 opens
                                // GpsLocalActivity.
                                if (mOrder.getStatus().equals(
                                        Constant.OrderStatus.PUBLIC.getStatus())
                                        && mOrder.getOrderType() != 4 || (mOrder.getIsPaying() == 1 && mOrder.getOrderType() == 4 && mOrder
                                        .getStatus().equals(
                                                Constant.OrderStatus.PUBLIC
                                                        .getStatus()))) {
                                    intent.setClass(MainActivity.this,
                                            GpsLocalActivity.class);
                                } else {
                                    intent.setClass(MainActivity.this,
                                            OrderDetailActivity.class);
                                }
                                MainActivity.this.startActivity(intent);
                            } else {
                                ToastUtil.showToast(MainActivity.this, "服务器异常，请稍后再试");
                            }

                        } catch (Exception e) {
                            ToastUtil.showToast(MainActivity.this, "服务器异常，请稍后再试");
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtil.showToast(MainActivity.this, "服务器异常，请稍后再试");
                    }
                });
    }

    /**
     * Finds views and sizes them through ScreenUtils fractional factors, wires the four entry
     * buttons to gridViewClickListener and restores the last selected city, defaulting to 南京市.
     */
    private void initView() {
        adsbanner_poster = (AdsBanner) findViewById(R.id.adsbanner_poster);
        ScreenUtils.setViewHeight(this, adsbanner_poster, 0.19490255f);
        ScreenUtils.setViewHeight(this, findViewById(R.id.titleline1),
                0.043478260869565216f);
        ScreenUtils.setViewHeight(this, findViewById(R.id.titleline2),
                0.043478260869565216f);

        orderlistV = (ListView) findViewById(R.id.orderlist);
        ScreenUtils.setListViewDividerHeight(this, orderlistV,
                0.0029985007496251873f);

        findViewById(R.id.shandian).setOnClickListener(gridViewClickListener);
        findViewById(R.id.express).setOnClickListener(gridViewClickListener);
        findViewById(R.id.myorder).setOnClickListener(gridViewClickListener);
        findViewById(R.id.batch).setOnClickListener(gridViewClickListener);
        initSpace();

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        slidelistv = (ListView) findViewById(R.id.slidelistv);
        nodate = (LinearLayout) findViewById(R.id.nodate);
        history = (LinearLayout) findViewById(R.id.history_body);
        ScreenUtils.setViewHeight(this,
                findViewById(R.id.main_gridview), 0.12743628f);
        vas_layout = (RelativeLayout) findViewById(R.id.vas_layout);
        city_btn = (TextView) findViewById(R.id.city_btn);

        // The promotion banner shows at most once: when the user is not VIP and is_show_vas is
        // "0", the flag is set to "1" before showing, so later launches hide it. Example: isVip 0
        // with flag "0" shows it, and the next launch finds "1" and hides it.
        String isVip = SharedPreferencesUtils.getParam(this, "isVip", 0).toString();
        String isShowVip = SharedPreferencesUtils.getParam(this,
                "is_show_vas", "0").toString();
        String selectedCity = SharedPreferencesUtils.getParam(this,
                "beldatec_clientselectcity", "南京市").toString();
        city_btn.setText(selectedCity);
        if (Integer.valueOf(isVip) != 1
                && isShowVip.equals("0")) {
            SharedPreferencesUtils.setParam(this, "is_show_vas", "1");
            vas_layout.setVisibility(View.VISIBLE);
        } else {
            vas_layout.setVisibility(View.GONE);
        }

        cImageView = (CircleNetImageView) findViewById(R.id.user_img);
        cImageView.setDefaultImageResId(R.drawable.slidingmenu_avatar2);
        cImageView.setErrorImageResId(R.drawable.slidingmenu_avatar2);
        ScreenUtils.setViewBottom(this, findViewById(R.id.bottom_layout), 0);
        ScreenUtils
                .setViewHeight(this, findViewById(R.id.bottom_layout), 0.10194903f);
        ScreenUtils.setTitleBarHeight(this, findViewById(R.id.account_layout));
        ScreenUtils.setViewBottom(this, findViewById(R.id.adsbanner_poster),
                0.007496251874062968f);
    }

    /**
     * Entry button spacing depends on the icon's measured width, which is only known after layout,
     * so the padding is set in a one-shot global layout listener.
     */
    private void initSpace() {
        screenWidth = ScreenUtils.getScreenWidth(this);
        imageView = (ImageView) findViewById(R.id.main_imageview);
        ViewTreeObserver vto = imageView.getViewTreeObserver();
        try {
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    // Removing the listener first makes this run once; without it every later
                    // layout pass would reapply the padding.
                    imageView.getViewTreeObserver()
                            .removeGlobalOnLayoutListener(this);
                    // spread the free width around the four entry buttons
                    int width = imageView.getMeasuredWidth();
                    // One tenth of the free width is the unit. Example: screen 1080, icon 180
                    // gives (1080 − 720) / 10 = 36, so the first button gets 72 left and 36 right
                    // and the other three get 36 on each side.
                    int sumWhiteWidth = (screenWidth - width * 4) / 10;
                    try {
                        findViewById(R.id.shandian).setPadding(
                                sumWhiteWidth * 2, 0, sumWhiteWidth, 0);
                        findViewById(R.id.express).setPadding(sumWhiteWidth, 0,
                                sumWhiteWidth, 0);
                        findViewById(R.id.myorder).setPadding(sumWhiteWidth, 0,
                                sumWhiteWidth, 0);
                        findViewById(R.id.batch).setPadding(sumWhiteWidth, 0,
                                sumWhiteWidth, 0);
                    } catch (Exception e) {
                        // If setting padding throws, every padding is cleared and the four buttons
                        // get layout weights through ScreenUtils.setViewWeight.
                        AppLog.d(e.toString());
                        findViewById(R.id.shandian).setPadding(0, 0, 0, 0);
                        findViewById(R.id.express).setPadding(0, 0, 0, 0);
                        findViewById(R.id.myorder).setPadding(0, 0, 0, 0);
                        findViewById(R.id.batch).setPadding(0, 0, 0, 0);
                        ScreenUtils.setViewWeight(MainActivity.this,
                                findViewById(R.id.shandian));
                        ScreenUtils.setViewWeight(MainActivity.this,
                                findViewById(R.id.express));
                        ScreenUtils.setViewWeight(MainActivity.this,
                                findViewById(R.id.myorder));
                        ScreenUtils.setViewWeight(MainActivity.this,
                                findViewById(R.id.batch));
                    }
                }
            });
        } catch (Exception e1) {
            // Same weight-based layout when the listener itself cannot be registered.
            ScreenUtils.setViewWeight(this, findViewById(R.id.shandian));
            ScreenUtils.setViewWeight(this, findViewById(R.id.express));
            ScreenUtils.setViewWeight(this, findViewById(R.id.myorder));
            ScreenUtils.setViewWeight(this, findViewById(R.id.batch));
        }

    }

    /**
     * Sizes the banner to the advert count with no-op callbacks, then maps each index to its
     * picture URL and to the same fixed caption before starting auto scroll; an empty list passes
     * a size of 0.
     */
    private void initPosterAdsBanner(List<Advertisement> adverts) {

        adsbanner_poster.setPosterSize(adverts.size(),
                new AdsBanner.CallBack() {

                    @Override
                    public void onItemSelected(int pos) {
                    }

                    @Override
                    public void onItemClick(int pos) {
                    }
                });

        SparseArray<String> urlMap = new SparseArray<String>();
        SparseArray<String> nameMap = new SparseArray<String>();
        for (int i = 0; i < adverts.size(); i++) {
            String urlString = adverts.get(i).getPicUrl();
            String name = "示例快送";
            nameMap.put(i, name);
            urlMap.put(i, urlString);
        }
        adsbanner_poster.updateImageURL(urlMap, nameMap);
        adsbanner_poster.startAutoScroll();
    }

    /**
     * The drawer adapter is built from initDateSlide, whose item order fixes the positions that
     * onItemClick switches on.
     */
    private void initAdapter() {
        mainOrderAdapter = new MainOrderAdapter(this);
        orderlistV.setAdapter(mainOrderAdapter);
        slidingMenuAdapter = new SlidingMenuAdapter(initDateSlide(), this);
        slidelistv.setAdapter(slidingMenuAdapter);
    }

    private List<SlidingMenuDate> initDateSlide() {
        List<SlidingMenuDate> menuDate = new ArrayList<SlidingMenuDate>();
        menuDate.add(new SlidingMenuDate(R.drawable.slidingwallet, "我的钱包"));
        menuDate.add(new SlidingMenuDate(R.drawable.slidingvip, "会员中心"));
        menuDate.add(new SlidingMenuDate(R.drawable.slidingshare, "分享赚钱"));
        menuDate.add(new SlidingMenuDate(R.drawable.slidingjoin, "加入我们"));
        menuDate.add(new SlidingMenuDate(R.drawable.msg_slide, "消息中心"));
        menuDate.add(new SlidingMenuDate(R.drawable.slidingserve, "意见反馈"));
        menuDate.add(new SlidingMenuDate(R.drawable.slidingset, "设置"));
        return menuDate;
    }

    /**
     * Binds the stored push client id only when both gt_cid and the user id are non-empty in
     * preferences; the result is just logged.
     */
    private void bindUserCid() {
        AppLog.d(TAG + "bindUserCid");
        Object cid = SharedPreferencesUtils.getParam(this, "gt_cid", "");
        Object userId = SharedPreferencesUtils.getParam(this, "id", "");
        if (!TextUtils.isEmpty(cid.toString())
                && !TextUtils.isEmpty(userId.toString())) {
            VolleyUtil.getInstance(this).bindUserCid(cid.toString(),
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppLog.e(TAG + "bindUserCid:" + response.toString());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.e(TAG + "bindUserCid:" + error.toString());
                        }
                    });
        } else {
            AppLog.e(TAG + "Welcome cid is null");
        }
    }

    private ArrayList<MainGridViewAdapter.MainGridViewItem> getRoleViewData() {
        ArrayList<MainGridViewAdapter.MainGridViewItem> data = new ArrayList<MainGridViewAdapter.MainGridViewItem>();
        data.add(new MainGridViewAdapter.MainGridViewItem("闪电送",
                R.drawable.shandian, R.drawable.shandian));
        data.add(new MainGridViewAdapter.MainGridViewItem("普通快递",
                R.drawable.fajian, R.drawable.fajian));
        data.add(new MainGridViewAdapter.MainGridViewItem("我的订单",
                R.drawable.receive, R.drawable.receive));
        data.add(new MainGridViewAdapter.MainGridViewItem("我要加入",
                R.drawable.join, R.drawable.join));
        return data;
    }

    /**
     * Handles the four entry buttons. Lightning delivery, express and my orders first require fine
     * location permission and only show a toast without it; batch and my orders send tourists to
     * LoginActivity with request code 100.
     */
    View.OnClickListener gridViewClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.shandian:
                    if (PhoneUtil
                            .notPermission(
                                    "android.permission.ACCESS_FINE_LOCATION",
                                    MainActivity.this)) {
                        Toast.makeText(MainActivity.this, "请您在设置中打开示例快送的定位权限",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent shandianIntent = new Intent(MainActivity.this,
                            SendOrderActivity.class);
                    MainActivity.this.startActivity(shandianIntent);
                    break;
                case R.id.express:
                    if (PhoneUtil
                            .notPermission(
                                    "android.permission.ACCESS_FINE_LOCATION",
                                    MainActivity.this)) {
                        Toast.makeText(MainActivity.this, "请您在设置中打开示例快送的定位权限",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent commonSendOrderIntent = new Intent(
                            MainActivity.this, CommonSendOrder.class);
                    MainActivity.this.startActivity(commonSendOrderIntent);
                    break;
                case R.id.batch:
                    if (isTourist()) {
                        Intent loginIntent = new Intent(MainActivity.this,
                                LoginActivity.class);
                        MainActivity.this.startActivityForResult(loginIntent,
                                100);
                    } else {
                        Intent mintent = new Intent(MainActivity.this,
                                SelectBatchCompanyActivity.class);
                        MainActivity.this.startActivity(mintent);
                    }
                    break;
                case R.id.myorder:
                    if (isTourist()) {
                        Intent loginIntent = new Intent(MainActivity.this,
                                LoginActivity.class);
                        MainActivity.this.startActivityForResult(loginIntent,
                                100);
                    } else {
                        if (PhoneUtil
                                .notPermission(
                                        "android.permission.ACCESS_FINE_LOCATION",
                                        MainActivity.this)) {
                            Toast.makeText(MainActivity.this,
                                    "请您在设置中打开示例快送的定位权限", Toast.LENGTH_SHORT)
                                    .show();
                            return;
                        }
                        Intent mintent = new Intent(MainActivity.this,
                                MyOrderActivity.class);
                        MainActivity.this.startActivity(mintent);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles the header, banner and price buttons. Tapping the account button opens the drawer
     * for a logged-in user, while a tourist is sent to login and this activity finishes, as
     * vipdetail also does.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.user_img:
                    Intent intent = new Intent();
                    intent.setClass(MainActivity.this, PersonInfoActivity.class);
                    startActivityForResult(intent, 101);
                    break;
                case R.id.vip_btn:
                    if (isTourist()) {
                        Intent iv = new Intent(MainActivity.this,
                                LoginActivity.class);
                        MainActivity.this.startActivity(iv);
                    } else {
                        Intent iv = new Intent(MainActivity.this,
                                VIPActivity.class);
                        MainActivity.this.startActivity(iv);
                    }
                    vas_layout.setVisibility(View.GONE);
                    break;
                case R.id.vasclose:
                    vas_layout.setVisibility(View.GONE);
                    break;
                case R.id.account_login:
                    if (!isTourist()) {
                        drawer.openDrawer(Gravity.START);
                    } else {
                        Intent itent = new Intent(MainActivity.this,
                                LoginActivity.class);
                        startActivityForResult(itent, 100);
                        MainActivity.this.finish();
                    }
                    break;
                case R.id.city_btn:
                    Intent addressIntent = new Intent();
                    addressIntent
                            .setClass(MainActivity.this, ChoseCityActivity.class);
                    startActivityForResult(addressIntent, 115);
                    break;
                case R.id.intomyorder:
                    if (PhoneUtil
                            .notPermission(
                                    "android.permission.ACCESS_FINE_LOCATION",
                                    MainActivity.this)) {
                        Toast.makeText(MainActivity.this, "请您在设置中打开示例快送的定位权限",
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent myorder = new Intent(MainActivity.this,
                            MyOrderActivity.class);
                    MainActivity.this.startActivity(myorder);
                    break;
                case R.id.pricedetail:
                    startWebRuleActivity();
                    break;
                case R.id.vipdetail:
                    if (isTourist()) {
                        Intent idv = new Intent(MainActivity.this,
                                LoginActivity.class);
                        MainActivity.this.startActivity(idv);
                        MainActivity.this.finish();
                    } else {
                        Intent vipcenter = new Intent(MainActivity.this,
                                VIPActivity.class);
                        MainActivity.this.startActivity(vipcenter);
                    }
                    break;
                case R.id.headlayout:
                    drawer.closeDrawer(Gravity.START);
                    if (isTourist()) {
                        Intent intm = new Intent(MainActivity.this,
                                LoginActivity.class);
                        MainActivity.this.startActivity(intm);
                    } else {
                        Intent in = new Intent(MainActivity.this,
                                PersonInfoActivity.class);
                        MainActivity.this.startActivity(in);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Loads the profile. On a non-success code it shows a toast from UserConfigure.getRequestRsStr
     * with the code and desc, and on any exception a generic data-error toast; network errors are
     * ignored.
     */
    private void initUserInfo() {

        VolleyUtil.getInstance(this).getUserInfo(0,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            AppLog.d("getCourierInfo:" + response.toString());
                            if (response == null
                                    || !response.has("code")
                                    || !response.getString("code").equals(
                                    "10000")) {
                                Toast.makeText(
                                        MainActivity.this,
                                        UserConfigure.getRequestRsStr(
                                                response.getString("code"),
                                                response.getString("desc")),
                                        Toast.LENGTH_LONG).show();

                                return;
                            }


                                // The monthly badge follows isMonthly == 1, the phone and nickname
                                // texts are filled, and isMonthly is stored as is_monthly for
                                // other screens.
                                Gson gson = new Gson();
                                UserInfo useInfo = gson
                                        .fromJson(
                                                response.getJSONObject("data")
                                                        .toString(),
                                                new TypeToken<UserInfo>() {
                                                }.getType());
                                if (useInfo != null && !isTourist()) {
                                    if (useInfo.getIsMonthly() == 1) {
                                        findViewById(R.id.mouthly_knot_img)
                                                .setVisibility(View.VISIBLE);
                                    } else {
                                        findViewById(R.id.mouthly_knot_img)
                                                .setVisibility(View.GONE);
                                    }
                                    ((TextView) findViewById(R.id.tel))
                                            .setText(useInfo.getUserno());
                                    ((TextView) findViewById(R.id.name))
                                            .setText(useInfo.getNickname());
                                    SharedPreferencesUtils.setParam(
                                            MainActivity.this, "is_monthly",
                                            useInfo.getIsMonthly());
                                    Object ip = SharedPreferencesUtils.getParam(
                                            MainActivity.this,
                                            "beldatec_app_ip", "");
                                    String photoUrl = "http://"
                                            + ip.toString().trim()
                                            + useInfo.getPhotoUrl();
                                    cImageView.setImageUrl(photoUrl, mImageLoader);
                                    if (isTourist()) {
                                        if (drawer != null)
                                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                    } else {
                                        if (drawer != null)

                                            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                                    }
                                }

                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(MainActivity.this,
                                    "数据异常，请稍后重试。",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
        // Runs right after the request is queued, not after its response, so a tourist sees an
        // empty phone field and the 游客 name at once.
        if (isTourist()) {
            ((TextView) findViewById(R.id.tel)).setText("");
            ((TextView) findViewById(R.id.name)).setText("游客");
        }
    }

    private void startCustormService() {
        Intent intent = new Intent(this, CustormServiceActivity.class);
        this.startActivity(intent);
    }

    /**
     * Back first closes an open drawer; only a closed drawer lets the default back handling run.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else
            super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is taken here: it closes an open drawer, otherwise it goes to the
        // double-press exit; returning false reports the event as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (drawer.isDrawerOpen(Gravity.START)) {
                drawer.closeDrawer(Gravity.START);
            } else {
                exitBy2Click();
            }
        }
        return false;
    }

    /**
     * Double-press exit: the first press sets isExit, shows a toast and schedules a reset after
     * 1500 ms. A second press inside that window notifies the analytics agent, stops location and
     * finishes the activity.
     */
    private void exitBy2Click() {
        Timer tExit = null;
        if (isExit == false) {
            isExit = true; // 准备退出
            Toast.makeText(this, "再按一次退出程序",
                    Toast.LENGTH_SHORT).show();
            tExit = new Timer();
            tExit.schedule(new TimerTask() {
                @Override
                public void run() {
                    isExit = false; // 取消退出
                }
            }, 1500); // 1.5秒后重置退出标记
        } else {
            MobclickAgent.onKillProcess(this);
            GpsUtil.getInstance(this).stopLocal();
            finish();
        }

    }

    /**
     * A missing or empty beldatec_clienttoken counts as tourist; this is read from preferences on
     * each call, so a login elsewhere takes effect the next time it is checked.
     */
    public boolean isTourist() {
        Object obj = SharedPreferencesUtils.getParam(MainActivity.this,
                "beldatec_clienttoken", "");
        return (obj == null || obj.toString().equals(""));
    }

    /**
     * Only the city picker result is handled: request 115 with result 116 re-reads the city from
     * preferences instead of from the returned intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case 115:
                if (resultCode == 116) {
                    String cityName = (String) SharedPreferencesUtils
                            .getParam(this, "beldatec_clientselectcity", "南京市");
                    city_btn.setText(cityName);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles a location fix. On first install (flag "0"), a supported area saves city, adcode,
     * book_date and sets the flag to "1"; a restricted area leaves the flag at "0", so the next
     * fix runs this branch again.
     */
    @Override
    public void getPostion(AMapLocation map) {
        AppLog.e(TAG + "getPostion:" + map.toString());
        String adcode = SharedPreferencesUtils.getParam(MainActivity.this,
                "beldatec_clientselectadcode", "320100").toString();
        if (SharedPreferencesUtils.getParam(MainActivity.this,
                "beldatec_clientisfirstinstall", "0").toString().equals("0")) {
            if (isRestrictArea(map.getAdCode())) {
                showRestrictDialog();
            } else {
                SharedPreferencesUtils.setParam(MainActivity.this,
                        "beldatec_clientselectcity", map.getCity());
                SharedPreferencesUtils.setParam(MainActivity.this,
                        "beldatec_clientselectadcode", map.getAdCode());
                SharedPreferencesUtils.setParam(MainActivity.this,
                        "beldatec_clientisfirstinstall", "1");
                SharedPreferencesUtils.setParam(MainActivity.this, "book_date",
                        getBookDate(map.getAdCode()));
                city_btn.setText(map.getCity());
            }
        } else {
            // After first install the saved and current adcodes are compared at city level through
            // StringUtils.getCityAdcodeByDistrict, so moving between districts of one city raises
            // no dialog.
            if (isRestrictArea(map.getAdCode())) {
                showRestrictDialog();
            } else if (!StringUtils.getCityAdcodeByDistrict(adcode).equals(
                    StringUtils.getCityAdcodeByDistrict(map.getAdCode()))) {
                showCityChangeDialog(map.getCity(), map.getAdCode());
            }
        }

        // Every fix is uploaded, whatever the dialog outcome, then location stops, so one
        // startLocal yields at most one handled fix.
        uploadTokenInfo(map.getLongitude(), map.getLatitude(), map.getAdCode());
        GpsUtil.getInstance(this).stopLocal();
    }

    @Override
    public void getDistance(long distance) {

    }

    @Override
    public void getCodeLatAndLng(double lat, double lng, String adCode, int code) {
    }

    @Override
    public void getException(int code) {
    }

    /**
     * Sends longitude, latitude and adcode in that order; the reply and any error are only logged.
     */
    public void uploadTokenInfo(double lng, double lat, String adcode) {
        VolleyUtil.getInstance(this).uploadTokenInfo(lng, lat, adcode,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.d("uploadTokenInfo:" + response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        AppLog.d("uploadTokenInfo:" + error.toString());
                    }
                });
    }

    /**
     * Shows the detected city and asks whether to switch. Yes stores the city, adcode and
     * recomputed book_date and updates the button; No leaves the stored city unchanged.
     */
    public void showCityChangeDialog(final String city, final String adcode) {
        cityChangeDialog = new KYBaseDialog(this, "提示", city);
        cityChangeDialog.setContentlayoutid(R.layout.area_changedialog);
        cityChangeDialog.isChangeArea(true);
        cityChangeDialog.addCancelButton("否");
        cityChangeDialog.addAcceptButton("是");
        cityChangeDialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setParam(MainActivity.this,
                        "beldatec_clientselectcity", city);
                SharedPreferencesUtils.setParam(MainActivity.this,
                        "beldatec_clientselectadcode", adcode);
                SharedPreferencesUtils.setParam(MainActivity.this, "book_date",
                        getBookDate(adcode));
                city_btn.setText(city);
                cityChangeDialog.dismiss();
            }
        });
        cityChangeDialog.show();
    }

    /**
     * Returns the payDay of the first area price entry whose city-level adcode matches, or 10 when
     * none does.
     */
    public int getBookDate(String adcode) {
        List<AreaPrice> list = UserConfigure.instance().getAreaPriceList(this);

        for (AreaPrice price : list) {
            if (StringUtils.getCityAdcodeByDistrict(adcode).equals(
                    StringUtils.getCityAdcodeByDistrict(price.getAdcode()))) {
                return price.getPayDay();
            }
        }
        return 10;
    }

    /**
     * Starts as restricted and clears only when some area entry matches at city level; a null or
     * empty area list therefore makes every location restricted.
     */
    public boolean isRestrictArea(String adcode) {
        boolean isRestrict = true;
        List<AreaPrice> areaList = UserConfigure.instance().getAreaPriceList(
                this);
        if (areaList == null || areaList.size() == 0) {
        } else {
            for (int i = 0; i < areaList.size(); i++) {
                if (StringUtils.getCityAdcodeByDistrict(adcode).equals(
                        StringUtils.getCityAdcodeByDistrict(areaList.get(i)
                                .getAdcode()))) {
                    isRestrict = false;
                }
            }
        }
        return isRestrict;
    }

    /**
     * Tells the user the service is not available here; its accept button opens the city picker
     * with request 115, whose result onActivityResult applies.
     */
    private void showRestrictDialog() {
        cityChangeDialog = new KYBaseDialog(this, "提示", "暂未开通服务");
        cityChangeDialog.setContentlayoutid(R.layout.area_changedialog);
        cityChangeDialog.addCancelButton("取消");
        cityChangeDialog.addAcceptButton("去设置");
        cityChangeDialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent addressIntent = new Intent();
                addressIntent
                        .setClass(MainActivity.this, ChoseCityActivity.class);
                startActivityForResult(addressIntent, 115);
            }
        });
        cityChangeDialog.show();
    }

    /**
     * Builds the fee-detail page address from the selected city and that city's prices, falling
     * back to the fixed defaults when no entry matches.
     */
    private void startWebRuleActivity() {
        String adcode = SharedPreferencesUtils.getParam(MainActivity.this,
                "beldatec_clientselectadcode", "320100").toString();
        String city = SharedPreferencesUtils.getParam(MainActivity.this,
                "beldatec_clientselectcity", "南京市").toString();
        String startingPrice = "15";
        String weightPrice = "1.8";
        String distancePrice = "1.8";
        String startDistance = "5";

        List<AreaPrice> areaPriceList = UserConfigure.instance().getAreaPriceList(this);
        if (areaPriceList == null || areaPriceList.size() == 0) {
        } else {
            // The loop does not stop at a match, so when several entries share a city-level adcode
            // the last one sets the prices.
            for (int i = 0; i < areaPriceList.size(); i++) {
                if (StringUtils.getCityAdcodeByDistrict(adcode).equals(
                        StringUtils.getCityAdcodeByDistrict(areaPriceList.get(i).getAdcode()))) {
                    AreaPrice mAreaPrice = areaPriceList.get(i);
                    startingPrice = mAreaPrice.getStartPrice() + "";
                    weightPrice = mAreaPrice.getWeightPrice() + "";
                    distancePrice = mAreaPrice.getDistancePrice() + "";
                    startDistance = mAreaPrice.getStartDistance() + "";
                }
            }
        }
        // Values are concatenated into the query string as is, with no encoding of the city name.
        String priceUrl = "http://www.shili.example/service/PriceServlet?city=" + city + "&startingPrice=" + startingPrice + "&weightPrice=" + weightPrice + "&distancePrice=" + distancePrice + "&startDistance=" + startDistance;
        AppLog.d(TAG + "priceUrl:" + priceUrl);
        Intent intent = new Intent(this,
                WebRuleActivity.class);
        intent.putExtra(WebRuleActivity.REWORD_URL,
                priceUrl);
        intent.putExtra(WebRuleActivity.TITLE, "收费明细");
        startActivity(intent);
    }

    /**
     * Shows the unread message count on the drawer. A success sets the number from data, while a
     * JSON error or a network error resets it to 0, so a stale badge is not kept.
     */
    public void getUnreadCount() {
        Object userId = SharedPreferencesUtils.getParam(this, "id", "");
        VolleyUtil.getInstance(this).getUnreadCount(userId.toString(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.d("getUnreadCount:" + response.toString());
                        try {
                            if (response.getString("code").equals("10000")) {
                                int number = response.getInt("data");

                                slidingMenuAdapter.setMsgNumber(number);
                                slidingMenuAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            slidingMenuAdapter.setMsgNumber(0);
                            slidingMenuAdapter.notifyDataSetChanged();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        slidingMenuAdapter.setMsgNumber(0);
                        slidingMenuAdapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Drawer rows, numbered in initDateSlide order. Rows 0 to 3 send tourists to LoginActivity,
     * row 4 opens messages for everyone, row 5 opens customer service only when call permission is
     * held and otherwise requests it, and row 6 opens settings.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent;
        switch (position) {
            case 0:
                if (isTourist()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, MyWalletActivity.class));
                }
                break;
            case 1:
                if (isTourist()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, VIPActivity.class));
                }
                break;
            case 2:
                if (isTourist()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, ShareProfitActivity.class));
                }
                break;
            case 3:
                if (isTourist()) {
                    intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    startActivity(new Intent(this, JoinActivity.class));
                }
                break;
            case 4:
                startActivity(new Intent(this, UserMessageActivity.class));
                break;
            case 5:
                if (PhoneUtil.notPermission(
                        "android.permission.CALL_PHONE", this)) {
                    ActivityCompat
                            .requestPermissions(
                                    MainActivity.this,
                                    new String[]{"android.permission.CALL_PHONE"},
                                    1);
                } else {
                    startCustormService();
                }
                break;
            case 6:
                startActivity(new Intent(this, SettingActivity.class));
                break;
        }
        // The drawer is closed after every row tap, including when a permission request was made
        // instead of opening a screen.
        drawer.closeDrawer(Gravity.START);
    }

}
