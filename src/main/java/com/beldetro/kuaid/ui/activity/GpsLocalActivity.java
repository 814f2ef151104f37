/*
 * Shows a map centred on an order's pickup point, or on its destination when the order is in
 * delivery, and polls the server every ten seconds for courier positions. Until a courier is known
 * (isReceived false) it fetches every courier in the order's area code; afterwards it fetches only
 * the courier held in expressId. Poll results go to mHandler as message 1 (a list) or 2 (one
 * position), which redraws markers and, for a single courier, requests a riding route whose travel
 * time replaces the address text. A courier is recorded either by the order-received broadcast or
 * by the cancel flow, which checks the order detail first; both paths call receivedOrder. onCreate
 * must call initUIAndData before initMap and geoCode, because those read the coordinates and flags
 * it sets.
 */
package com.beldetro.kuaid.ui.activity;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RidePath;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkRouteResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.Order;
import com.beldetro.kuaid.net.entity.UserAddressInfo;
import com.beldetro.kuaid.net.entity.UserInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.beldetro.kuaid.util.AMapUtil;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.Constant;
import com.beldetro.kuaid.util.GpsUtil;
import com.beldetro.kuaid.util.PhoneUtil;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.RideRouteOverlay;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.view.BaseDialog;
import com.beldetro.kuaid.view.KYBaseDialog;
import com.beldetro.kuaid.view.circleimage.BitmapCache;
import com.beldetro.kuaid.view.circleimage.CircleNetImageView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户下单地图页,订单成功后,实时接收快递员地址位置
 */
public class GpsLocalActivity extends BaseActivity implements LocationSource, GpsUtil.GetPositionListenter, AMap.OnCameraChangeListener, View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Prefix for the log lines written in getOrderDetail and onDestroy.
     */
    private static final String TAG = GpsLocalActivity.class.getName();

    private LinearLayout mapBodyll;
    private TextView getlettertv;

    /**
     * Map centre and self-marker position. They come from the order's destination when its status
     * is DELIVERY, from its pickup point otherwise, or from the fromAddress extra for a new order.
     */
    private double sendlat, sendlng;

    private MapView mapView;
    private AMap aMap;
    private RelativeLayout receive_ly;
    private LinearLayout submit_ly;
    /**
     * Stored by activate when the map turns this location source on.
     */
    private OnLocationChangedListener mListener = null;
    private AMapOptions amp;
    private String phoneNumber;
    private LinearLayout call;
    private CircleNetImageView cImageView;
    private MarkerOptions selfMark;
    private TextView nicename, courier_tel, titletv, hinttv;
    private Order mOrder;
    private UserAddressInfo sendAddressInfo, receiveAddressInfo;
    /**
     * Taken from the order or from the "OrderType" extra, which defaults to -1. The value 4
     * selects the hint text, the confirmation before cancelling and the refund dialog shown after
     * a cancel.
     */
    private int OrderType;
    /**
     * Area code sent with the all-courier location request. It is set only for new orders and for
     * orders whose status is PUBLIC.
     */
    private String adcode;
    /**
     * Order sent by getOrderDetail and cancelOrder. It is assigned only on the new-order path and
     * the PUBLIC-status path.
     */
    private long orderId;
    /**
     * volatile because the Timer thread reads isReceived in downExpresserGPS while the main thread
     * writes it. isShowBackDialog decides whether the back key asks before leaving.
     */
    private volatile boolean isReceived = false, isShowBackDialog = true;
    /**
     * Loads the courier avatar through the shared Volley queue, with BitmapCache as its cache.
     */
    ImageLoader mImageLoader = new ImageLoader(VolleyUtil.getInstance(this).getmQueue(), BitmapCache.getInstance());
    /**
     * Last successful riding route result, kept from onRideRouteSearched.
     */
    private RideRouteResult mRideRouteResult;
    /**
     * Created during activity construction on the main thread, so the map redraws in handleMessage
     * run on that thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive after the activity is destroyed, when the map may no
            // longer be usable.
            if (isDestroyed()) {
                return;
            }

            switch (msg.what) {
                // "data" holds a JSON array string of objects with "lat" and "lng" as strings.
                // Each object becomes a car marker, so after a three-element array the marker
                // field points at the third one.
                case 1:

                    // 删除所有Maker点
                    aMap.clear(true);

                    try {
                        JSONObject object = (JSONObject) msg.obj;

                        // A missing "data" key throws JSONException, which is caught below and
                        // leaves the map cleared.
                        String tar = object.getString("data");

                        JSONArray array = new JSONArray(tar);

                        // An empty array leaves only the self marker on the map.
                        if (array != null && array.length() > 0) {

                            for (int i=0; i<array.length(); i++) {
                                JSONObject jsonObj = array.getJSONObject(i);
                                addMarker(Double.parseDouble(jsonObj.getString("lat")), Double.parseDouble(jsonObj.getString("lng")));
                            }
                        }
                        // The self marker is added again after every clear so the pickup point
                        // stays visible; selfMark is null only until geoCode has run.
                        if (selfMark != null) {
                            aMap.addMarker(selfMark);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;

                // "data" is a single object with numeric lat and lng. When it is null the courier
                // has not reported yet: a toast is shown and the existing markers stay.
                case 2:
                    try {
                        JSONObject object = (JSONObject) msg.obj;
                        JSONObject tar = object.optJSONObject("data");

                        AppLog.d("tar: " + tar);

                        if (tar == null) {
                            ToastUtil.showToast(GpsLocalActivity.this, "非常抱歉，快递员正在为您定位。");
                        } else {
                            double lng = tar.getDouble("lng");
                            double lat = tar.getDouble("lat");

                            aMap.clear(true);
                            addMarker(lat, lng);

                            if (selfMark != null) {
                                aMap.addMarker(selfMark);

                                // marker now holds the courier position just added, so the route
                                // runs from the courier to the self marker.
                                if (marker != null) {
                                    RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(new LatLonPoint(
                                            marker.getPosition().latitude, marker.getPosition().longitude),
                                            new LatLonPoint(selfMark.getPosition().latitude, selfMark.getPosition().longitude));

                                    // When the route arrives the map is cleared again and replaced
                                    // by the route overlay.
                                    searchRideRoute(fromAndTo);
                                }
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
            }
        }
    };

    /**
     * Fits the courier marker and the self marker into one view, at most once, because isMove is
     * set before moving. It does nothing while either marker is missing.
     */
    private void moveCamera() {

        if (selfMark != null && marker != null && isMove == false) {

            isMove = true;

            final LatLngBounds bounds = new LatLngBounds.Builder()
                    .include(new LatLng(marker.getPosition().latitude, marker.getPosition().longitude))
                    .include(new LatLng(selfMark.getPosition().latitude, selfMark.getPosition().longitude))
                    .build();

            // Padding of 300 pixels keeps both points away from the screen edges.
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 300));

        }
    }

    /**
     * Receiver for the order-received action; onDestroy unregisters it.
     */
    private void initBrdRe() {

        IntentFilter intentFilter = new IntentFilter("com.ikyit.order.received");
        // Only this app (KYIntentService) sends it: other apps cannot deliver it from API 33 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(myBroadcastReceiver, intentFilter);
        }

    }

    private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Once a courier has been recorded, repeat broadcasts are ignored.
            if ("com.ikyit.order.received".equals(intent.getAction()) && !isReceived) {
                // The "courier" extra is a serialized UserInfo. Its id drives single-courier
                // polling and its user number becomes the dial number.
                courier = (UserInfo) intent.getSerializableExtra("courier");
                expressId = courier.getId();
                phoneNumber = courier.getUserno();
                Object ip = SharedPreferencesUtils.getParam(GpsLocalActivity.this, "beldatec_app_ip", "");
                String photoUrl = "http://" + ip.toString().trim() + courier.getPhotoUrl();

                receivedOrder(photoUrl);

            }
        }
    };

    /**
     * Switches the screen to the assigned-courier state: the courier panel is shown, the submit
     * panel is hidden, scrolling is enabled and the back dialog is turned off. Setting isReceived
     * makes the next timer tick poll only this courier. courier and phoneNumber must already be
     * set.
     */
    public void receivedOrder(String photoUrl) {

        cImageView.setImageUrl(photoUrl, mImageLoader);
        AppLog.d("reciver  reciver_order broadcast courierId:" + courier.getUserno());
        receive_ly.setVisibility(View.VISIBLE);
        submit_ly.setVisibility(View.GONE);
        titletv.setText("已派单");
        // Hides the donotclick_ly layer together with enabling scroll gestures.
        findViewById(R.id.donotclick_ly).setVisibility(View.GONE);
        aMap.getUiSettings().setScrollGesturesEnabled(true);
        courier_tel.setText(phoneNumber);
        nicename.setText(courier.getNickname());
        isReceived = true;
        isShowBackDialog = false;
    }

    /**
     * Checks the order on the server before cancelling. Every error, parse failure or unexpected
     * answer falls through to cancelOrder.
     */
    public void getOrderDetail(long orderId) {
        VolleyUtil.getInstance(this).getOrderDetail(orderId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    AppLog.d(TAG + ":" + response.toString());

                    if (response.getString("code").equals("10000")) {

                        Gson gson = new Gson();
                        Order mOrder = gson.fromJson(response.getJSONObject("data").toString(), new TypeToken<Order>() {
                        }.getType());

                        // Example: if the status is READY and no courier is known locally, the
                        // courier is looked up; any other status, or an already received order, is
                        // cancelled straight away.
                        if (mOrder.getStatus().equals(Constant.OrderStatus.READY.getStatus()) && !isReceived) {
                            getCourierInfo(mOrder.getCourierId());
                        } else {
                            cancelOrder();
                        }
                    } else {
                        cancelOrder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelOrder();

                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                cancelOrder();
            }
        });
    }

    /**
     * Loads the courier's profile. If no courier had been recorded yet, it records this one and
     * asks the user whether to still cancel.
     */
    private void getCourierInfo(long courierId) {

        AppLog.d("getCourierInfo ID:" + courierId);

        VolleyUtil.getInstance(this).getUserInfo(courierId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    AppLog.d("getCourierInfo:" + response.toString());

                    if (response != null && response.has("code")) {
                        if (response.getString("code").equals("10000")) {

                            Gson gson = new Gson();
                            courier = gson.fromJson(response.getJSONObject("data").toString(), new TypeToken<UserInfo>() {}.getType());

                            // If the broadcast already recorded a courier while this request was
                            // running, the order is cancelled instead.
                            if (!isReceived) {
                                expressId = courier.getId();
                                phoneNumber = courier.getUserno();
                                Object ip = SharedPreferencesUtils.getParam(GpsLocalActivity.this, "beldatec_app_ip", "");
                                String photoUrl = "http://" + ip.toString().trim() + courier.getPhotoUrl();

                                receivedOrder(photoUrl);
                                // Accepting this dialog calls cancelOrder; declining keeps the
                                // order with its courier shown.
                                cancelOrderDialog.show();
                            } else {
                                cancelOrder();
                            }
                        } else {
                            cancelOrder();
                        }
                    } else {
                        cancelOrder();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    cancelOrder();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                cancelOrder();
            }
        });
    }

    /**
     * The result reaches cancelResponse or errorListener, and both dismiss the shared progress
     * dialog.
     */
    public void cancelOrder() {
        VolleyUtil.getInstance(this).cancelOrder(orderId, cancelResponse, errorListener);
    }

    /**
     * Ends the activity when the cancel succeeds. On any other answer it shows a message and stays
     * open.
     */
    Response.Listener<JSONObject> cancelResponse = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            ProgressDialogUtil.getInstance().dismissDialog();
            AppLog.d("cancelResponse:" + response.toString());

            try {
                if (response.getString("code").equals("10000")) {

                    // For order type 4 the refund dialog stays up for 2000 ms before the activity
                    // finishes; other types finish at once.
                    if (OrderType == 4) {
                        returnfundsDialog.show();

                        // Posting through mHandler runs the dismiss and finish on the main thread.
                        mHandler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                returnfundsDialog.dismiss();
                                finish();

                            }
                        }, 2000);
                    } else {
                        finish();
                    }

                } else {
                    // A non-success code shows the text UserConfigure builds from the code and
                    // "desc", and the activity stays open.
                    Toast.makeText(GpsLocalActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                }
            } catch (JSONException e) {
                Toast.makeText(GpsLocalActivity.this, "操作失败，请稍后重试。", Toast.LENGTH_LONG).show();
                e.printStackTrace();
            }

        }
    };

    /**
     * Network failure of the cancel request: the user is told and the activity stays open.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            ProgressDialogUtil.getInstance().dismissDialog();
            Toast.makeText(GpsLocalActivity.this, "操作失败，请检查您的网络。", Toast.LENGTH_LONG).show();
            AppLog.e(error.toString());
        }
    };
    /**
     * Assigned courier, set by the broadcast or by getCourierInfo.
     */
    private UserInfo courier;

    /**
     * Courier id for downSingleExpress. It is volatile because the Timer thread reads it.
     */
    private volatile long expressId;
    /**
     * Created in setCirculate and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * One-shot guard so moveCamera fits the camera only once.
     */
    private boolean isMove = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, because Android rejects window
        // features once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_gpslocal);

        initUIAndData();

        // Uses sendlat/sendlng from initUIAndData and starts the polling timer.
        initMap(savedInstanceState);

        initBrdRe();

        // Runs after initMap because it animates aMap.
        geoCode();

        initCancelDialog();

    }

    /**
     * Builds the MapView in code and forwards lifecycle calls to it in onResume, onPause and
     * onDestroy.
     */
    private void initMap(Bundle savedInstanceState) {
        amp = new AMapOptions();
        LatLng mlatlng = new LatLng(sendlat, sendlng);

        // Camera target is the send point, with zoom 18, tilt 0 and bearing 30.
        amp.camera(new CameraPosition(mlatlng, 18, 0, 30));
        mapView = new MapView(getApplicationContext(), amp);
        mapBodyll.addView(mapView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromView(LayoutInflater.from(GpsLocalActivity.this).inflate(R.layout.map_head_me, null)));
        // Color.alpha(0) is 0, a fully transparent fill, and a stroke width of 0 removes the
        // accuracy circle's border.
        myLocationStyle.radiusFillColor(Color.alpha(0));
        myLocationStyle.strokeWidth(0);
        aMap.setMyLocationStyle(myLocationStyle);
        UiSettings us = aMap.getUiSettings();
        us.setZoomControlsEnabled(false);

        // Scrolling stays enabled only when the screen comes from an existing order
        // (sendAddressInfo null) that already has a courier. Otherwise it is disabled until
        // receivedOrder turns it on.
        if (sendAddressInfo != null || !isReceived) {
            us.setScrollGesturesEnabled(false);
        }

        aMap.setTrafficEnabled(true);

        aMap.setLocationSource(this);// 设置定位监听
        aMap.setOnCameraChangeListener(this);// 对amap添加移动地图事件监听器

        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 是否显示定位按钮
        aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);//定位一次，且将视角移动到地图中心点。
        // Polling starts at once, before geoCode has built the self marker.
        setCirculate();
    }

    /**
     * 定时取快递员位置
     */
    public void setCirculate() {

        // A daemon Timer thread, so each tick and its request call run off the main thread.
        timer = new Timer(true);
        // No initial delay and a period of 10 * 1 * 1000 = 10000 ms.
        timer.schedule(new TimerTask() {
            public void run() {
                downExpresserGPS();
            }
        }, 0, 10 * 1 * 1000);
    }

    /**
     * Re-checks isReceived on every tick, so the mode switches on the first tick after
     * receivedOrder.
     */
    private void downExpresserGPS() {

        if (isReceived) {
            downSingleExpress();
        } else {
            downAllExpress();
        }
    }

    /**
     * Asks for all courier positions in the area code. A success code hands the whole response to
     * mHandler as message 1.
     */
    private void downAllExpress() {
        AppLog.d("downloadAllExpressLocation():" + adcode);
        VolleyUtil.getInstance(getApplicationContext()).downloadAllExpressLocation(adcode, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                try {
                    if (response.getString("code").equals("10000")) {
                        Message msg = Message.obtain();
                        msg.what = 1;
                        msg.obj = response;
                        AppLog.d(response.toString());
                        mHandler.sendMessage(msg);
                    } else {
                        // A non-success code shows the mapped server message. A parse exception is
                        // only printed.
                        Toast.makeText(GpsLocalActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e("获取快递员位置错误：" + error.getMessage());
            }
        });
    }

    /**
     * Asks for the position of the expressId courier. Success goes to mHandler as message 2; a bad
     * code, exception or network error each show the courier-offline toast.
     */
    private void downSingleExpress() {
        AppLog.d("downSingleExpress()");
        VolleyUtil.getInstance(getApplicationContext()).downloadSingleExpressLocation(expressId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                AppLog.e("getCourierLocation:" + response.toString());

                try {
                    if (response.getString("code").equals("10000")) {
                        Message msg = Message.obtain();
                        msg.what = 2;
                        msg.obj = response;
                        AppLog.d(response.toString());
                        mHandler.sendMessage(msg);
                    } else {
                        ToastUtil.showToast(GpsLocalActivity.this, "快递员不在线");
                    }
                } catch (Exception e) {
                    ToastUtil.showToast(GpsLocalActivity.this, "快递员不在线");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                ToastUtil.showToast(GpsLocalActivity.this, "快递员不在线");
            }
        });


    }

    /**
     * 初始化UI
     */
    private void initUIAndData() {
        // There are two entry modes. An "order" extra opens an existing order; otherwise the
        // fromAddress, toAddress, OrderType and orderId extras describe a new one.
        findViewById(R.id.setting_back).setOnClickListener(this);
        mapBodyll = (LinearLayout) findViewById(R.id.mapbody);
        titletv = (TextView) findViewById(R.id.titletv);
        titletv.setText("地图");
        getlettertv = (TextView) findViewById(R.id.btn);
        submit_ly = (LinearLayout) findViewById(R.id.submit_ly);
        receive_ly = (RelativeLayout) findViewById(R.id.receive_ly);
        nicename = (TextView) findViewById(R.id.nicename);
        cImageView = (CircleNetImageView) findViewById(R.id.headimg);
        cImageView.setDefaultImageResId(R.drawable.coursier);
        cImageView.setErrorImageResId(R.drawable.coursier);
        call = (LinearLayout) findViewById(R.id.call);
        call.setOnClickListener(this);
        courier_tel = (TextView) findViewById(R.id.courier_tel);
        hinttv = (TextView) findViewById(R.id.hinttv);
        findViewById(R.id.cancel).setOnClickListener(this);

        if (getIntent().hasExtra("order")) {
            mOrder = (Order) getIntent().getSerializableExtra("order");
            expressId = mOrder.getCourierId();
            // An order in DELIVERY centres on its destination; every other status centres on its
            // pickup point.
            if (mOrder.getStatus().equals(Constant.OrderStatus.DELIVERY.getStatus())) {
                AppLog.e("GpsLocalActivty from delivery:lat:" + mOrder.getToLat() + "|lng:" + mOrder.getToLng());
                sendlat = mOrder.getToLat();
                sendlng = mOrder.getToLng();
            } else {
                sendlat = mOrder.getFromLat();
                sendlng = mOrder.getFromLng();
            }
            String fromAddress;
            // An address containing "&" shows its first two parts joined by a space, so "A&B&C"
            // becomes "A B". The -1 limit keeps trailing empty parts, so "A&" becomes "A ".
            if (mOrder.getFromAddress().contains("&")) {
                String[] froms = mOrder.getFromAddress().split("&", -1);
                fromAddress = froms[0] + " " + froms[1];
            } else {
                fromAddress = mOrder.getFromAddress();
            }

            String toAddress;
            if (mOrder.getToAddress().contains("&")) {
                String[] tos = mOrder.getToAddress().split("&", -1);
                toAddress = tos[0] + " " + tos[1];
            } else {
                toAddress = mOrder.getToAddress();
            }

            getlettertv.setText("地址:" + fromAddress);
            // Any status other than PUBLIC counts as received. Polling then targets the order's
            // courier id and both bottom panels are hidden.
            if (!mOrder.getStatus().equals(Constant.OrderStatus.PUBLIC.getStatus())) {
                isReceived = true;
                findViewById(R.id.donotclick_ly).setVisibility(View.GONE);
                phoneNumber = mOrder.getCourierTel();
                submit_ly.setVisibility(View.GONE);
                receive_ly.setVisibility(View.GONE);
            } else {
                submit_ly.setVisibility(View.VISIBLE);
                receive_ly.setVisibility(View.GONE);
                // Concatenating with "" turns the order's area code into the string the location
                // request needs.
                adcode = mOrder.getAdcode() + "";
                orderId = mOrder.getId();
            }
            ((TextView) findViewById(R.id.sendtv)).setText(fromAddress);
            ((TextView) findViewById(R.id.receivetv)).setText(toAddress);
            OrderType = mOrder.getOrderType();
            // Marks an existing order so onKeyDown never intercepts the back key.
            isFromOrderList = true;
            isShowBackDialog = false;

        } else {
            // The new-order path reads these extras without null checks.
            sendAddressInfo = (UserAddressInfo) getIntent().getSerializableExtra("fromAddress");
            receiveAddressInfo = (UserAddressInfo) getIntent().getSerializableExtra("toAddress");
            OrderType = getIntent().getIntExtra("OrderType", -1);
            sendlat = sendAddressInfo.getLat();
            sendlng = sendAddressInfo.getLng();
            adcode = sendAddressInfo.getAdcode();
            // orderId arrives as a string, so "123" becomes 123, and a non-numeric value throws
            // NumberFormatException.
            orderId = Long.parseLong(getIntent().getStringExtra("orderId"));

            getlettertv.setText("地址:" + sendAddressInfo.getAddressDetail() + sendAddressInfo.getAddressAccurate());
            ((TextView) findViewById(R.id.sendtv)).setText(sendAddressInfo.getAddressDetail() + sendAddressInfo.getAddressAccurate());
            ((TextView) findViewById(R.id.receivetv)).setText(receiveAddressInfo.getAddressDetail() + receiveAddressInfo.getAddressAccurate());

            AppLog.d("resend GpsLocalActivty fromaddress:" + sendAddressInfo.getAddressDetail());
            AppLog.d("resend GpsLocalActivty toaddress:" + receiveAddressInfo.getAddressDetail());

            submit_ly.setVisibility(View.VISIBLE);
            isFromOrderList = false;
            isShowBackDialog = true;
        }

        // Order type 4 gets its own hint text; every other type, including the default -1, gets
        // the standard hint.
        if (OrderType == 4) {
            hinttv.setText(R.string.batch_hint);
        } else {
            hinttv.setText(R.string.custom_hint);
        }

    }

    /**
     * Most recent courier marker. Message 2, geoCode and moveCamera use it as the courier end of
     * the route.
     */
    private MarkerOptions marker;

    /**
     * Courier markers default to the car icon.
     */
    private void addMarker(double latitude, double longitude) {
        addMarker(latitude, longitude, R.drawable.hongcar);
    }

    /**
     *   添加一个marker
     */
    public void addMarker(double latitude, double longitude, int drawableId){
        // Each call replaces the marker field, so only the last marker added stays reachable.
        marker = new MarkerOptions();
        marker.position(new LatLng(latitude, longitude));
        marker.setFlat(true);
        marker.perspective(true);

        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(drawableId);
        marker.icon(bd);
        aMap.addMarker(marker);
    }

    /**
     * The map calls this when its location layer starts.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;

    }

    @Override
    public void deactivate() {

    }


    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /****** 定位接口实现 ******/
    @Override
    public void getPostion(AMapLocation amapLocation) {

    }

    @Override
    public void getDistance(long distance) {

    }

    @Override
    public void getCodeLatAndLng(double lat, double lng, String adcode, int provideId) {

    }

    @Override
    public void getException(int errorCode) {

    }


    /**
     * The timer is cancelled so no further poll requests start after the activity is gone. The
     * receiver registered in initBrdRe and the GpsUtil listener are removed here too.
     */
    @Override
    protected void onDestroy() {
        AppLog.e(TAG + "onDestory");
        super.onDestroy();
        mapView.onDestroy();
        timer.cancel();
        timer = null;
        unregisterReceiver(myBroadcastReceiver);
        GpsUtil.getInstance(getApplicationContext()).cancleListenerGps(this);

    }

    /**
     * Hides the address bar while the camera moves; onCameraChangeFinish shows it again.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

        if (getlettertv.getVisibility() == View.VISIBLE) {
            getlettertv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cp) {
        getlettertv.setVisibility(View.VISIBLE);

    }

    /**
     * Builds the self marker at the send point without adding it; message handling adds it after
     * each clear. It also animates the camera to the same view that initMap sets.
     */
    private void geoCode() {

        selfMark = new MarkerOptions();
        selfMark.position(new LatLng(sendlat, sendlng));
        selfMark.setFlat(true);
        selfMark.perspective(true);

        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.location);
        selfMark.icon(bd);
        aMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(sendlat, sendlng), 18, 0, 30)));
        // A route is requested here only if a courier marker already exists.
        if (marker != null) {
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude),
                    new LatLonPoint(sendlat, sendlng));
            searchRideRoute(fromAndTo);
        }

    }

    /**
     * Creates a new RouteSearch for each request and asks for a riding route in mode 0. The result
     * arrives asynchronously in onRideRouteSearched.
     */
    private void searchRideRoute(RouteSearch.FromAndTo fromAndTo) {
        AppLog.d("lat: " + fromAndTo.getFrom().getLatitude());
        AppLog.d("Lon: " + fromAndTo.getFrom().getLongitude());
        AppLog.d("lat: " + fromAndTo.getTo().getLatitude());
        AppLog.d("Lon: " + fromAndTo.getTo().getLongitude());

        RouteSearch mRouteSearch = new RouteSearch(this);
        RouteSearch.RideRouteQuery query = new RouteSearch.RideRouteQuery(fromAndTo, 0);
        mRouteSearch.calculateRideRouteAsyn(query);
        mRouteSearch.setRouteSearchListener(new RouteSearch.OnRouteSearchListener() {
            @Override
            public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

            }

            @Override
            public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

            }

            @Override
            public void onWalkRouteSearched(WalkRouteResult walkRouteResult, int i) {

            }

            @Override
            public void onRideRouteSearched(RideRouteResult result, int errorCode) {
                // Only a success code is handled; any other error code gives no feedback.
                if (errorCode == AMapException.CODE_AMAP_SUCCESS) {
                    if (result.getPaths().size() > 0) {

                        // 删除所有标记图标
                        aMap.clear();

                        mRideRouteResult = result;
                        // Only the first suggested path is drawn and timed.
                        RidePath ridePath = mRideRouteResult.getPaths().get(0);
                        RideRouteOverlay rideRouteOverlay = new RideRouteOverlay(GpsLocalActivity.this, aMap, ridePath,
                                mRideRouteResult.getStartPos(),
                                mRideRouteResult.getTargetPos());

                        rideRouteOverlay.setNodeIconVisibility(false);
                        // Removing before adding ensures the overlay is not drawn twice.
                        rideRouteOverlay.removeFromMap();
                        rideRouteOverlay.addToMap();
                        rideRouteOverlay.zoomToSpan();

                        int distance = (int) ridePath.getDistance();
                        int dur = (int) ridePath.getDuration();
                        // The duration is cast to int and formatted by AMapUtil.getFriendlyTime
                        // into the arrival message.
                        String des = "快递员大约" + AMapUtil.getFriendlyTime(dur) + "分钟后到达指定地点";

                        // The address bar is restyled white-on-black to show the arrival time in
                        // place of the address.
                        getlettertv.setTextColor(getResources().getColor(R.color.white));
                        getlettertv.setBackgroundColor(getResources().getColor(R.color.black));
                        getlettertv.setText( des);
                    } else {
                        showToast( "对不起，没有搜索到相关数据！");
                    }
                }
            }
        });
    }
    /**
     * True when opened from an existing order. It disables the back-key confirmation.
     */
    private boolean isFromOrderList = false;

    private void showToast( String message) {
        Toast.makeText(
                this,
                message,
                Toast.LENGTH_SHORT
        ).show();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is intercepted only for a new order that has no courier yet; the title back
        // button always shows the dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK && !isFromOrderList && isShowBackDialog) {
            showDialog();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private KYBaseDialog notedialog;

    /**
     * A new dialog is built on each call. Accepting closes it and finishes the activity.
     */
    private void showDialog() {
        notedialog = new KYBaseDialog(this, "提示", "退出当前页面后可以在【首页-我的订单】查看当前订单状态");
        notedialog.setOnAcceptButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                notedialog.dismiss();
                finish();
            }
        });
        // -1 is passed as the left button color.
        notedialog.setLeftAndRightColor(-1, R.color.title_color);
        notedialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_back:
                showDialog();
                break;
            case R.id.cancel:
                // Order type 4 first asks for confirmation, and the shown check avoids stacking
                // dialogs. Other types go straight to the order-status check.
                if (OrderType == 4) {
                    if (!cancelOrderhintDialog.isShowing()) {
                        cancelOrderhintDialog.show();
                    }
                }else {
                    getOrderDetail(orderId);
                }
                break;
            case R.id.call:
                callPermssion();

                break;
            default:
                break;
        }

    }

    /**
     * 打电话所需要的权限
     */
    public void callPermssion() {
        // Request code 1 is the one onRequestPermissionsResult matches. The number dialled is the
        // text in courier_tel.
        if (PhoneUtil.notPermission("android.permission.CALL_PHONE", GpsLocalActivity.this)) {
            ActivityCompat.requestPermissions(GpsLocalActivity.this, new String[]{"android.permission.CALL_PHONE"}, 1);
        } else {
            callPhone(courier_tel.getText().toString());
        }
    }

    /**
     * 给第三方拨号所提供的权限回调结果
     *
     * @param requestCode  第一个参数是申请码(如果一次申请多个权限会通过申请码判断相应的权限)
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //获取与之相对应的结果
        if (requestCode == 1) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before reading the first entry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callPhone(courier_tel.getText().toString());
            } else {
                Toast.makeText(this, "请您在设置中打开裹裹的电话权限", Toast.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * 拨打给定号码
     */
    private void callPhone(String phone) {
        // ACTION_CALL dials without user confirmation, which needs CALL_PHONE, so permission is
        // checked again before starting.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ToastUtil.showToast(this, "请打开拨号权限");
            return;
        }
        startActivity(intent);
    }
    private KYBaseDialog cancelOrderDialog, cancelOrderhintDialog;
    private BaseDialog returnfundsDialog;
    /**
     * Creates the three dialogs once. The cancel dialogs are used later by getCourierInfo and
     * onClick, and the refund dialog by cancelResponse.
     */
    public void initCancelDialog() {
        cancelOrderDialog = new KYBaseDialog(GpsLocalActivity.this, null, "您订单已被抢,确定取消订单?");
        cancelOrderDialog.addAcceptButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });
        cancelOrderDialog.addCancelButton("取消");
        cancelOrderDialog.setLeftAndRightColor(R.color.default_text_two, R.color.title_color);

        cancelOrderhintDialog = new KYBaseDialog(GpsLocalActivity.this, null, "是否取消订单?");
        cancelOrderhintDialog.setMessage2("(取消订单款项将退回至钱包)");
        cancelOrderhintDialog.addAcceptButton("是", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getOrderDetail(orderId);
            }
        });
        cancelOrderhintDialog.addCancelButton("否");
        cancelOrderhintDialog.setLeftAndRightColor(R.color.title_color, R.color.default_text_two);

        returnfundsDialog = new BaseDialog(this);
        returnfundsDialog.setContentView(R.layout.dialog_ok);
    }
}
