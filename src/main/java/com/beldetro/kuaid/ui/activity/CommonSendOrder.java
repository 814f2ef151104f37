/*
 * Drives a screen for placing a shipping order: the user picks sender and receiver addresses, a
 * courier, the goods weight and an optional insured value, then submits. onCreate builds the
 * views, attaches listeners, requests the user's default address from the server to prefill the
 * sender, and registers a broadcast receiver. Addresses come back through onActivityResult from
 * AddAddressActivity, and edits made elsewhere arrive by broadcast. The route distance arrives
 * later through the GpsUtil listener callback. A user with no stored token first goes through an
 * SMS dialog (send code, countdown, login, authentication), and authentication then calls
 * sendOrder, which posts a SubmitOrderInfo built from the screen and opens GpsLocalActivity on
 * success.
 */
package com.beldetro.kuaid.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.ExpressCompanyInfo;
import com.beldetro.kuaid.net.entity.OrderPayDetailInfo;
import com.beldetro.kuaid.net.entity.SmsVerificationRequest;
import com.beldetro.kuaid.net.entity.SubmitOrderInfo;
import com.beldetro.kuaid.net.entity.UserAddressInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.DealSecondClickUtil;
import com.beldetro.kuaid.util.GpsUtil;
import com.beldetro.kuaid.util.PhoneUtil;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.StringUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.util.Validator;
import com.beldetro.kuaid.view.SupportValueDialog;
import com.squareup.picasso.Picasso;

import java.math.BigDecimal;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class CommonSendOrder extends BaseActivity implements GpsUtil.GetPositionListenter{
    protected static final String TAG = SendOrderActivity.class.getSimpleName();

    /**
     * Request codes for startActivityForResult. onActivityResult tells the three pickers apart by
     * these values, and each result is applied only when resultCode is 1.
     */
    private static final int SEND_CODE = 0;

    private static final int GET_CODE = 1;

    private static final int SELECT_COMPANY = 2;

    /**
     * Filled only by supportValueListener and reset to 0 when the dialog returns an empty field.
     * getViewData copies both into the order's OrderPayDetailInfo.
     */
    private double insuranceValue;
    private double insuranceFee;
    /**
     * Last value delivered by GpsUtil through getDistance. It stays 0 until that callback fires,
     * and it is sent as is in the order.
     */
    private long distance;

    private ImageView selectexpressimg;//快递公司logo
    private TextView expressname;//快递公司名字
    private CheckBox select_check;//是否使用默认快递
    private TextView fromNametv;//发件人姓名
    private TextView fromTeltv;//发件人电话
    private TextView fromAddressAreatv;//发件人地址行政区域
    private TextView fromAddressdetailtv;//发件人详细地址
    private TextView sender_hint;//发件人提示

    private TextView toNametv;//收件人姓名
    private TextView toTeltv;//收件人电话
    private TextView toAddressAreatv;//收件人地址行政区域
    private TextView toAddressdetailtv;//收件人详细地址
    private TextView receive_hint;//收件人提示

    private EditText goodName_et;//物品名称
    private EditText weight_et;//物品重量

    private TextView insurancefeetv;//投保费用
    private EditText commentEt;

    /**
     * Stays null until a sender address is loaded or chosen. The submit handler refuses to
     * continue while it is null, and getViewData dereferences it without a check.
     */
    private UserAddressInfo sendAddressInfo;
    /**
     * Coordinates as "lat,lng" text, e.g. 31.98 and 118.76 give "31.98,118.76". It is passed to
     * GpsUtil.showTwoPointDistance when an address is updated by broadcast.
     */
    private String sendAddress;
    private UserAddressInfo receiveAddressInfo;
    private String receiveAddress;


    /**
     * Built once by initRegisterDialog and shown only when isTourist reports no stored token at
     * submit time.
     */
    private Dialog registerDialog;
    private EditText telet;
    private EditText code;
    private TextView getCode;
    /**
     * Seconds left in the SMS resend countdown. pollingCode resets it to 60 before each run, and
     * the timer ticks lower it by one.
     */
    private int time = 60;
    /**
     * Starts as a bare object with id 1 from initDate and is replaced by whatever
     * SelectCompanyActivity returns.
     */
    private ExpressCompanyInfo companyInfo;
    private SupportValueDialog svdDialog;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run first, because setListener and initDate's network callback write to
        // the views it looks up. companyInfo is only created in initDate, but the checkbox
        // listener reads it only on later user taps, so the order is safe.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_send_order);
        initView();
        setListener();
        initDate();
        regisetBroadcast();
    }

    private void initDate() {
        // Starts the default-address request before companyInfo is set. The response is handled
        // asynchronously on a later callback, so the assignment below is not raced.
        getMyDefAddress();
        companyInfo = new ExpressCompanyInfo();
        companyInfo.setId(1);
    }

    /**
     获取用户默认地址
     */
    private void getMyDefAddress() {
        // Each path through both callbacks dismisses this progress dialog, including the early
        // return below, because that return sits inside the try whose finally dismisses it.
        ProgressDialogUtil.getInstance().showProgressDialog(this);
        VolleyUtil.getInstance(CommonSendOrder.this).getMyDefAddress(new Response.Listener<JSONObject>(){
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e(TAG+"getMyDefAddress:" + response.toString());
                try {
                    if ( response.getString("code").equals("10000")) {
                        // getString throws if "data" is absent, and that case lands in the catch.
                        // A JSON null comes back from getString as the text "null", which is why
                        // that literal is also treated as no default address.
                        if(response.getString("data") == null || response.getString("data").isEmpty() || response.getString("data").equals("null")){
                            return;
                        }
                        // The adcode stored for the user's chosen area, falling back to the given
                        // default when none is saved. Both codes are reduced to their city part by
                        // StringUtils.getCityAdcodeByDistrict before they are compared.
                        String adcode = SharedPreferencesUtils.getParam(CommonSendOrder.this, "beldatec_clientselectadcode", "320110").toString();
                        Gson gson = new Gson();
                        UserAddressInfo saddress = gson.fromJson(response.getString("data"), new TypeToken<UserAddressInfo>() {}.getType());
                        // The default address fills the sender only when it is in the same city as
                        // the stored selection. Otherwise the sender stays empty and the hint
                        // stays visible.
                        if(StringUtils.getCityAdcodeByDistrict(adcode).equals(StringUtils.getCityAdcodeByDistrict(saddress.getAdcode()))){
                            sendAddressInfo = saddress;
                            fromNametv.setText(sendAddressInfo.getName());
                            fromTeltv.setText(sendAddressInfo.getTel());
                            fromAddressAreatv.setText(sendAddressInfo.getAddressArea());
                            fromAddressdetailtv.setText(sendAddressInfo.getAddressDetail()+sendAddressInfo.getAddressAccurate());
                            sender_hint.setVisibility(View.GONE);
                            sendAddress = sendAddressInfo.getLat() + "," + sendAddressInfo.getLng();
                        }
                    }else{
                        AppLog.e(TAG+"getMyDefAddress fail");
                    }
                }catch(Exception e) {
                    AppLog.e(TAG+"getMyDefAddress fail");
                } finally {
                    ProgressDialogUtil.getInstance().dismissDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppLog.e(TAG+"getMyDefAddress fail");
                ProgressDialogUtil.getInstance().dismissDialog();
            }
        });
    }

    private void initView() {
        selectexpressimg = (ImageView) this.findViewById(R.id.selectexpressimg);
        expressname = (TextView) this.findViewById(R.id.expressname);
        select_check = (CheckBox) this.findViewById(R.id.select_check);
        // Checked before the listener is attached, so this initial state does not trigger the
        // listener or its toast.
        select_check.setChecked(true);
        select_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // While the selected company has id 1, which is also the default from initDate,
                // the box cannot be unchecked. It is forced back on and a toast is shown.
                // getViewData sends company id 0 whenever the box is checked.
                if(!isChecked && companyInfo.getId() == 1){
                    select_check.setChecked(true);
                    ToastUtil.showToast(CommonSendOrder.this, "您所在的城市暂未开通示例快运业务");
                }
            }
        });

        fromNametv = (TextView) this.findViewById(R.id.fromNametv);
        fromTeltv = (TextView) this.findViewById(R.id.fromTeltv);
        fromAddressAreatv = (TextView) this.findViewById(R.id.fromAddressAreatv);
        fromAddressdetailtv = (TextView) this.findViewById(R.id.fromAddressdetailtv);
        sender_hint = (TextView) this.findViewById(R.id.sender_hint);

        toNametv = (TextView) this.findViewById(R.id.toNametv);
        toTeltv = (TextView) this.findViewById(R.id.toTeltv);
        toAddressAreatv = (TextView) this.findViewById(R.id.toAddressAreatv);
        toAddressdetailtv = (TextView) this.findViewById(R.id.toAddressdetailtv);
        receive_hint = (TextView) this.findViewById(R.id.receive_hint);

        goodName_et = (EditText) this.findViewById(R.id.goodName_et);
        weight_et = (EditText) this.findViewById(R.id.weight_et);
        weight_et.addTextChangedListener(watcher);
        weight_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                //失去焦点且未填写时恢复默认重量
                if(!hasFocus){
                    if(weight_et.getText().toString().isEmpty()){
                        weight_et.setText("5");
                    }
                }
            }
        });
        insurancefeetv = (TextView) this.findViewById(R.id.insurancefee);
        commentEt = (EditText) this.findViewById(R.id.commentet);
        svdDialog = new SupportValueDialog(this);
        svdDialog.setListener(supportValueListener);
        // Set after the watcher is attached, so it goes through the range check. 5 lies inside
        // 1..50 and stays unchanged.
        weight_et.setText("5");
        initRegisterDialog();
    }

    /**
     * Builds the phone-login dialog once. Its close, get-code and submit views share
     * onClickListener with the main screen, which is why that switch also handles dialog ids.
     */
    private void initRegisterDialog(){
        registerDialog = new Dialog(this, R.style.KYBaseDialog);
        registerDialog.setContentView(R.layout.dialog_register);
        telet = (EditText) registerDialog.findViewById(R.id.tel);
        code = (EditText) registerDialog.findViewById(R.id.idcode);
        getCode = (TextView) registerDialog.findViewById(R.id.getcode);
        TextView submit = (TextView) registerDialog.findViewById(R.id.submit);
        registerDialog.findViewById(R.id.close_phone_dialog).setOnClickListener(onClickListener);
        telet.addTextChangedListener(mTextWatcher);
        code.addTextChangedListener(mCodeWatcher);
        getCode.setOnClickListener(onClickListener);
        submit.setOnClickListener(onClickListener);
        // The get-code button starts disabled. mTextWatcher enables it only once the phone field
        // passes Validator.isMobile.
        getCode.setClickable(false);
        getCode.setEnabled(false);
    }

    private void setListener() {
        // Registers this activity for position and distance callbacks. onDestroy removes it
        // through cancleListenerGps.
        GpsUtil.getInstance(getApplicationContext()).addPositionListener(this);
        findViewById(R.id.selectexpressly).setOnClickListener(onClickListener);
        findViewById(R.id.support_layout).setOnClickListener(onClickListener);
        findViewById(R.id.send_layout).setOnClickListener(onClickListener);
        findViewById(R.id.consignee_ly).setOnClickListener(onClickListener);
        findViewById(R.id.send_order_back).setOnClickListener(onClickListener);
        findViewById(R.id.send_order_clause).setOnClickListener(onClickListener);
        findViewById(R.id.send_submit).setOnClickListener(onClickListener);
    }

    private View.OnClickListener onClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.send_order_back://返回键
                    CommonSendOrder.this.finish();
                    break;
                case R.id.send_layout://选择发件地址
                    startAddressManger(SEND_CODE,"from");
                    break;
                case R.id.consignee_ly://选择收件地址
                    startAddressManger(GET_CODE,"to");
                    break;
                case R.id.send_order_clause://发货契约
                    startWebRuleActivity("http://www.courier.example/statement/shipping", "发货契约");
                    break;
                case R.id.send_submit://确认下单
                    // Ignores a second tap that arrives too soon after the first, so one tap
                    // cannot queue two orders.
                    if (!DealSecondClickUtil.isFastDoubleClick()) {
                        if (sendAddressInfo == null) {
                            ToastUtil.showToast(CommonSendOrder.this,"发件地址不能为空");
                            return;
                        }
                        if (receiveAddressInfo == null) {
                            ToastUtil.showToast(CommonSendOrder.this,"收件地址不能为空");
                            return;
                        }
                        // The weight text must parse as a number. The watcher only clamps values
                        // that parse, so an empty or malformed field is caught here.
                        if(!PhoneUtil.isDouble(weight_et.getText().toString())){
                            ToastUtil.showToast(CommonSendOrder.this,"物品重量不能为空");
                            return;
                        }
                        // A user with no token gets the login dialog instead. The order is then
                        // sent from authentication once login succeeds, so the checks above are
                        // not repeated.
                        if (isTourist()) {
                            if (registerDialog != null) {
                                registerDialog.show();
                            }
                            return;
                        }
                        sendOrder();
                    }
                    break;
                case R.id.selectexpressly://选择快递公司
                    Intent intent = new Intent(CommonSendOrder.this,
                            SelectCompanyActivity.class);
                    // The result returns through onActivityResult under SELECT_COMPANY with
                    // resultCode 1.
                    startActivityForResult(intent, SELECT_COMPANY);
                    break;
                case R.id.support_layout://保价
                    if(!insurancefeetv.getText().toString().isEmpty()){
                        // Prefills the dialog with the shown fee times 100. For example, the text
                        // "2.5" becomes "250.0". An empty fee leaves the dialog content untouched.
                        svdDialog.setContent(Double.parseDouble(insurancefeetv.getText().toString())*100+"");
                    }
                    svdDialog.show();
                    break;
                case R.id.close_phone_dialog:
                    if (registerDialog != null) {
                        registerDialog.dismiss();
                    }
                    break;
                case R.id.getcode:
                    // Sends the SMS code request. getTelCode also disables the button until the
                    // request fails or the countdown ends.
                    getTelCode();
                    break;
                case R.id.submit:
                    // Validates the phone and code fields, then logs in. Success goes on through
                    // authentication to sendOrder.
                    loginAndSubmitOrder();
                    break;
            }
        }

    };



    /**
     * 获取地址
     */
    public void startAddressManger(int code,String type){
        // The type extra ("from" or "to") tells the address screen which side it edits. The
        // current address for that side is passed along when one exists, so it opens for editing
        // rather than blank.
        Intent intent = new Intent();
        intent.putExtra("type", type);
        if(type.equals("to")){
            if(receiveAddressInfo != null){
                intent.putExtra("UserAddressInfo", receiveAddressInfo);
            }
        }else{
            if(sendAddressInfo != null){
                intent.putExtra("UserAddressInfo", sendAddressInfo);
            }
        }
        intent.putExtra("restrict", false);
        intent.setClass(CommonSendOrder.this, AddAddressActivity.class);
        startActivityForResult(intent, code);
    }

    private void startWebRuleActivity(String path,String title)
    {
        Intent intent=new Intent(CommonSendOrder.this,WebRuleActivity.class);
        intent.putExtra(WebRuleActivity.REWORD_URL, path);
        intent.putExtra(WebRuleActivity.TITLE, title);
        startActivity(intent);
    }

    //下单
    private void sendOrder() {
        // getViewData reads both address fields without a null check, so this must only be reached
        // after the submit handler has confirmed both are set.
        SubmitOrderInfo mOrder = getViewData();
        if (mOrder != null) {
            ProgressDialogUtil.getInstance().showProgressDialog(this);
            VolleyUtil.getInstance(CommonSendOrder.this).sendOrder(mOrder,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            AppLog.e(TAG+"sendorder:"+response.toString());
                            // The dialog is dismissed before parsing, so a JSON error in the
                            // response does not leave it on screen.
                            ProgressDialogUtil.getInstance().dismissDialog();
                            try {
                                if (response.getString("code").equals("10000")) {
                                    Intent intentorder = new Intent(CommonSendOrder.this,
                                            GpsLocalActivity.class);
                                    intentorder.putExtra("fromAddress", sendAddressInfo);
                                    intentorder.putExtra("toAddress", receiveAddressInfo);
                                    // On success, "data" holds the new order id. It is handed to
                                    // GpsLocalActivity together with both addresses and order type
                                    // 2, matching the type set in getViewData.
                                    intentorder.putExtra("orderId", response.getString("data"));
                                    intentorder.putExtra("OrderType", 2);
                                    startActivity(intentorder);
                                    CommonSendOrder.this.finish();
                                    // Runs after finish(). finish only schedules the teardown, so
                                    // the stored profit_price is still reset to "0.00" for the
                                    // next order.
                                    SharedPreferencesUtils.setParam(CommonSendOrder.this, "profit_price", "0.00");
                                }else{
                                    // A non-success code is turned into a message by
                                    // UserConfigure.getRequestRsStr from the server's code and
                                    // desc.
                                    Toast.makeText(CommonSendOrder.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")),Toast.LENGTH_LONG).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            AppLog.e(error.toString());
                            ProgressDialogUtil.getInstance().dismissDialog();
                            Toast.makeText(CommonSendOrder.this, "网络异常，请重试...",Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    private SubmitOrderInfo getViewData(){
        // Copies the two addresses, the form fields and the insurance values into a new order.
        // Both address fields must be non-null.
        SubmitOrderInfo mOrder = new SubmitOrderInfo();
        mOrder.setFromName(sendAddressInfo.getName());
        mOrder.setFromTel(sendAddressInfo.getTel());
        // The area and the rest of the address are joined by "&". For example, area "A", detail
        // "B" and accurate "C" give "A&BC". Receiver addresses use the same format.
        mOrder.setFromAddress(sendAddressInfo.getAddressArea()+"&"+sendAddressInfo.getAddressDetail()+sendAddressInfo.getAddressAccurate());
        mOrder.setFromLat(sendAddressInfo.getLat());
        mOrder.setFromLng(sendAddressInfo.getLng());
        // The sender's adcode must be numeric text, since Long.parseLong throws on anything else.
        mOrder.setAdcode(Long.parseLong(sendAddressInfo.getAdcode()));
        mOrder.setToName(receiveAddressInfo.getName());
        mOrder.setToTel(receiveAddressInfo.getTel());
        mOrder.setToAddress(receiveAddressInfo.getAddressArea()+"&"+receiveAddressInfo.getAddressDetail()+receiveAddressInfo.getAddressAccurate());
        mOrder.setToLat(receiveAddressInfo.getLat());
        mOrder.setToLng(receiveAddressInfo.getLng());
        mOrder.setGoodName(goodName_et.getText().toString());
        // The weight has already passed PhoneUtil.isDouble in the submit handler, and the watcher
        // keeps it between 1 and 50.
        mOrder.setWeight(Double.parseDouble(weight_et.getText().toString()));
        OrderPayDetailInfo paydetail = new OrderPayDetailInfo();
        paydetail.setInsuranceValue(insuranceValue);
        paydetail.setInsuranceFee(insuranceFee);
        mOrder.setFeeDetail(paydetail);
        mOrder.setIsToPay(0);
        mOrder.setWillDate(0L);
        mOrder.setDistance(distance);
        if(companyInfo != null){
            // A checked box sends company id 0. Otherwise the id of the picked company is sent,
            // e.g. a picked id 7 with the box unchecked sends 7.
            mOrder.setCompanyId(select_check.isChecked()?0:companyInfo.getId());
        }
        mOrder.setOrderType(2);
        mOrder.setComment(commentEt.getText().toString());
        return mOrder;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null data intent, such as a picker closed with back, changes nothing here and skips
        // the super call.
        if (data != null) {
            if (requestCode == SELECT_COMPANY && resultCode == 1) {
                companyInfo = (ExpressCompanyInfo)data.getSerializableExtra("company");
                if(companyInfo != null){
                    // Picking the company with id 1 re-checks the default box, in line with the
                    // checkbox listener that refuses to uncheck it for that id.
                    if(companyInfo.getId() == 1){
                        select_check.setChecked(true);
                    }
                    // Picasso loads the logo asynchronously and shows the bundled placeholder
                    // while loading and if loading fails.
                    Picasso.with(CommonSendOrder.this)
                            .load(companyInfo.getLogoUrl())
                            .placeholder(R.drawable.kaibz).error(R.drawable.kaibz)
                            .into(selectexpressimg);
                    expressname.setText(companyInfo.getName());
                }
            }
            // The address extra is read for every request code, but it is applied only under
            // SEND_CODE or GET_CODE with resultCode 1.
            UserAddressInfo info = (UserAddressInfo)data.getSerializableExtra("UserAddressInfo");
            if(info != null){
                if (requestCode == SEND_CODE && resultCode == 1) {
                    // Rejects a sender equal to the current receiver: coordinates equal after
                    // rounding to two decimals and the same detail text. When receiveAddressInfo
                    // is null, isLatlngSame returns false first, so getAddressDetail is never
                    // called on null.
                    if(isLatlngSame(receiveAddressInfo, info) && receiveAddressInfo.getAddressDetail().equals(info.getAddressDetail())){
                        ToastUtil.showToast(CommonSendOrder.this, "发货和收货地址不可为同一地址");
                        return;
                    }
                    fromNametv.setText(info.getName());
                    fromTeltv.setText(info.getTel());
                    fromAddressAreatv.setText(info.getAddressArea());
                    fromAddressdetailtv.setText(info.getAddressDetail()+info.getAddressAccurate());
                    sender_hint.setVisibility(View.GONE);
                    sendAddress = info.getLat() + "," + info.getLng();
                    // The field is assigned only after the rejection check passes, so a rejected
                    // pick keeps the previous sender and its display.
                    sendAddressInfo = info;
                } else if (requestCode == GET_CODE && resultCode == 1) {
                    // Mirror of the sender check: the receiver may not match the current sender in
                    // rounded coordinates and detail.
                    if(isLatlngSame(sendAddressInfo, info) && sendAddressInfo.getAddressDetail().equals(info.getAddressDetail())){
                        ToastUtil.showToast(CommonSendOrder.this, "发货和收货地址不可为同一地址");
                        return;
                    }
                    toNametv.setText(info.getName());
                    toTeltv.setText(info.getTel());
                    toAddressAreatv.setText(info.getAddressArea());
                    toAddressdetailtv.setText(info.getAddressDetail()+info.getAddressAccurate());
                    receive_hint.setVisibility(View.GONE);
                    receiveAddress = info.getLat() + "," + info.getLng();
                    receiveAddressInfo = info;
                }
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private boolean isLatlngSame(UserAddressInfo data1,UserAddressInfo data2){
        // False when either side is null. Otherwise latitude and longitude are compared after
        // DoubleRound. For example, 31.981 and 31.984 both round to 31.98 and count as equal.
        return data1 != null && data2 != null && DoubleRound(data1.getLat()) == DoubleRound(data2.getLat()) && DoubleRound(data1.getLng()) == DoubleRound(data2.getLng());
    }

    /**
     * Rounds half-up to two decimals through BigDecimal, e.g. 31.98765 becomes 31.99. The ==
     * comparisons in isLatlngSame depend on both sides going through this same rounding.
     */
    private double DoubleRound(double data){
        BigDecimal bd = new BigDecimal(data);
        return bd.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public void regisetBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.ikyit.order.address_reset_broadcast");
        // From Android 13 on, registering with RECEIVER_NOT_EXPORTED keeps other apps' broadcasts
        // from reaching this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(broadcastReceiver, intentFilter);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the address-reset action is handled. The updated address comes in the
            // "UserAddressInforeset" extra.
            if (intent.getAction().equals("com.ikyit.order.address_reset_broadcast")) {
                UserAddressInfo info = (UserAddressInfo) intent.getSerializableExtra("UserAddressInforeset");
                if (info != null) {
                    // Addresses are matched by id. The sender and receiver blocks are checked
                    // separately, so both are refreshed when they share the id.
                    if (sendAddressInfo != null && sendAddressInfo.getId() == info.getId()) {
                        sendAddressInfo = info;
                        fromNametv.setText(info.getName());
                        fromTeltv.setText(info.getTel());
                        fromAddressAreatv.setText(info.getAddressArea());
                        fromAddressdetailtv.setText(info.getAddressDetail() + info.getAddressAccurate());
                        sender_hint.setVisibility(View.GONE);
                        sendAddress = info.getLat()+","+info.getLng();
                        String from = fromAddressAreatv.getText().toString();
                        String to = toAddressAreatv.getText().toString();
                        // Distance is recomputed only when both area labels are filled. The result
                        // arrives later through getDistance rather than being returned here.
                        if(!from.isEmpty() && !to.isEmpty()){
                            GpsUtil.getInstance(CommonSendOrder.this).showTwoPointDistance(sendAddress, receiveAddress);
                        }
                    }
                    if (receiveAddressInfo != null && receiveAddressInfo.getId() == info.getId()) {
                        toNametv.setText(info.getName());
                        toTeltv.setText(info.getTel());
                        toAddressAreatv.setText(info.getAddressArea());
                        toAddressdetailtv.setText(info.getAddressDetail() + info.getAddressAccurate());
                        receive_hint.setVisibility(View.GONE);
                        receiveAddress = info.getLat()+","+info.getLng();
                        receiveAddressInfo = info;
                        String from = fromAddressAreatv.getText().toString();
                        String to = toAddressAreatv.getText().toString();
                        if(!from.isEmpty() && !to.isEmpty()){
                            GpsUtil.getInstance(CommonSendOrder.this).showTwoPointDistance(sendAddress, receiveAddress);
                        }
                    }
                }
            }
        }
    };
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the receiver registered in onCreate and detaches from GpsUtil, so neither calls
        // back into a destroyed activity.
        unregisterReceiver(broadcastReceiver);
        GpsUtil.getInstance(this).cancleListenerGps(this);
        // Stops the shared countdown timer, so a pending tick cannot touch the dialog views after
        // destruction.
        mTimer.cancel();
    }

    @Override
    public void getPostion(AMapLocation map) {
    }

    @Override
    public void getDistance(long distance) {
        // Stored for the next getViewData call. It is not shown on screen.
        this.distance = distance;
    }

    @Override
    public void getCodeLatAndLng(double latitude, double longitude, String adcode, int code) {
    }

    @Override
    public void getException(int code) {
    }

    /**
     * A user counts as a tourist when the stored token is null or the empty text. After a
     * successful login, loginAndSubmitOrder stores a token, so later submits skip the dialog.
     */
    public boolean isTourist() {
        boolean result = false;
        Object token = SharedPreferencesUtils.getParam(this, "beldatec_clienttoken", "");
        if (token == null || token.toString().equals("")) {
            result = true;
        }
        return result;
    }

    SupportValueDialog.SupportValueDialogListener supportValueListener = new SupportValueDialog.SupportValueDialogListener() {

        @Override
        public void supportMoney(String insurance,String insurancefee) {
            // If either field is empty, the fee label is cleared and both amounts drop to 0, so
            // the order carries no insurance.
            if(insurance.isEmpty() || insurancefee.isEmpty()){
                insurancefeetv.setText("");
                insuranceFee = 0;
                insuranceValue = 0;
            }else{
                // Amounts are taken only when the fee parses as a number. Otherwise the previous
                // label and amounts are kept.
                if((PhoneUtil.isDouble(insurancefee))){
                    insurancefeetv.setText(insurancefee);
                    insuranceFee = Double.parseDouble(insurancefee);
                    insuranceValue = Double.parseDouble(insurance);
                }
            }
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
            // Clamps the weight into 1..50 kg. For example, "0.5" is replaced with "1.0" and "80"
            // with "50.0". The replacement re-runs this watcher, but the new value is in range, so
            // it stops there.
            if (PhoneUtil.isDouble(s + "")) {
                if(Double.parseDouble(s + "") < 1){
                    weight_et.setText("1.0");
                    ToastUtil.showToast(CommonSendOrder.this, "重量不能小于1kg");
                }else if(Double.parseDouble(s + "") > 50){
                    weight_et.setText("50.0");
                    ToastUtil.showToast(CommonSendOrder.this, "重量不能超过50kg");
                }
            }
        }
    };
    private TextWatcher mTextWatcher = new TextWatcher() {     //监听手机号文本框
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // The get-code button follows the phone field's validity on every edit, including its
            // enabled state and its color.
            String number = telet.getText().toString();
            boolean isOk = Validator.isMobile(number);
            if (isOk) {
                getCode.setClickable(true);
                getCode.setEnabled(true);
                getCode.setTextColor(getResources().getColor(R.color.title_color));
            } else {
                // The format toast appears only at exactly 11 characters, so partial input while
                // typing does not produce it.
                if(telet.getText().length()==11){
                    Toast.makeText(CommonSendOrder.this, "您输入的手机号格式不正确",Toast.LENGTH_SHORT).show();
                }
                getCode.setClickable(false);
                getCode.setEnabled(false);
                getCode.setTextColor(getResources().getColor(R.color.text_grey));
            }
        }
    };
    private TextWatcher mCodeWatcher = new TextWatcher() {     //监听验证码文本框
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only changes the submit button's background: it looks active once the phone is valid
            // and the code has 6 characters. Taps are still handled, and loginAndSubmitOrder does
            // its own checks.
            String number = telet.getText().toString();
            boolean isOk = Validator.isMobile(number);
            String codeStr = code.getText().toString();
            if (isOk && (codeStr.length()==6)) {
                registerDialog.findViewById(R.id.submit).setBackgroundResource(R.drawable.dialog_btn_bg_canpress);
            } else {
                registerDialog.findViewById(R.id.submit).setBackgroundResource(R.drawable.dialog_btn_bg);
            }
        }
    };


    //获取验证码
    private void getTelCode() {
        // The button is disabled right away, before the response. This stops repeated sends while
        // the request is in flight, and the failure paths turn it back on.
        getVerificationCode();
        getCode.setClickable(false);
        getCode.setEnabled(false);
    }

    //发送验证码请求
    private void getVerificationCode() {
        Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e(TAG, "register response data: " + response.toString());
                try {
                    // Only a success code starts the countdown. The countdown is what keeps the
                    // button disabled for the next minute.
                    if (response.getString("code").equals("10000")) {
                        pollingCode();
                        Toast.makeText(CommonSendOrder.this, "发送验证码成功.", Toast.LENGTH_LONG).show();
                    } else {
                        // Any failure, whether a server code, bad JSON or a network error,
                        // re-enables the button so the user can retry.
                        getCode.setClickable(true);
                        getCode.setEnabled(true);
                        Toast.makeText(CommonSendOrder.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(CommonSendOrder.this, "发送验证码失败，请稍后再试...", Toast.LENGTH_LONG).show();
                    getCode.setClickable(true);
                    getCode.setEnabled(true);
                }
            }
        };
        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "register errorresponse data: " + error.toString());
                getCode.setClickable(true);
                getCode.setEnabled(true);
                Toast.makeText(CommonSendOrder.this, "发送验证码失败，请稍后再试...", Toast.LENGTH_LONG).show();

            }
        };
        SmsVerificationRequest smsRequest = new SmsVerificationRequest();
        // The phone number is read from the field at send time. The countdown disables that field
        // afterwards, so it cannot change mid-countdown.
        smsRequest.setTel(telet.getText().toString());
        smsRequest.setType(1);
        VolleyUtil.getInstance(CommonSendOrder.this).smsVerification(smsRequest,response, mErrorListener);

    }

    private TimerTask mTimerTask;
    /**
     * One Timer serves every countdown run. Each pollingCode call schedules a new task on it, and
     * onDestroy cancels the whole timer.
     */
    private Timer mTimer = new Timer();

    /**
     * Ticks every second, starting at once. With time at 60, the ticks show 60 down to 1 seconds,
     * and the tick after that sees 0, restores the button text, re-enables the controls and
     * cancels the task. Each tick posts its UI work with runOnUiThread, since TimerTask runs on
     * the timer's own thread.
     */
    public void pollingCode() {
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(time<=0){
                            getCode.setClickable(true);
                            getCode.setEnabled(true);
                            getCode.setText("发送验证码");
                            telet.setEnabled(true);
                            // Cancelling stops further runs of this task. The time-- below still
                            // runs once more and leaves time at -1, which is harmless because
                            // pollingCode resets it.
                            mTimerTask.cancel();

                        }else{
                            getCode.setClickable(false);
                            getCode.setEnabled(false);
                            getCode.setText("剩余" + time + "秒");
                            telet.setEnabled(false);
                        }
                        time--;
                    }
                });
            }
        };
        // Reset before scheduling, so a second countdown always starts from 60.
        time = 60;
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    public void authentication() {
        // Called after loginAndSubmitOrder has set the new token header, and before the
        // authentication request is built.
        VolleyUtil.setInstancenull();
        VolleyUtil.getInstance(CommonSendOrder.this).authentication(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                AppLog.e("authentication:" + response.toString());
                try {
                    String code = response.getString("code");
                    if (code.equals("10000")) {
                        // The dialog is closed only on success, so on failure the user can correct
                        // the input and retry.
                        if (registerDialog.isShowing()) {
                            registerDialog.dismiss();
                        }
                        JSONObject user = response.getJSONObject("data");
                        // Saves the returned profile and the login phone number to preferences. A
                        // missing key throws and is reported by the catch without sending the
                        // order.
                        SharedPreferencesUtils.setParam(CommonSendOrder.this, "id", user.getString("id"));
                        SharedPreferencesUtils.setParam(CommonSendOrder.this, "username", telet.getText().toString());
                        SharedPreferencesUtils.setParam(CommonSendOrder.this, "isVip", user.getInt("isVip"));
                        SharedPreferencesUtils.setParam(CommonSendOrder.this, "isNullPayPassword", user.getInt("isNullPayPassword"));
                        SharedPreferencesUtils.setParam(CommonSendOrder.this, "isPassPassword", user.getInt("isPassPassword"));
                        SharedPreferencesUtils.setParam(CommonSendOrder.this, "invtCode", user.getString("invtCode"));
                        // Announces the profile change, then places the order that was waiting on
                        // login. The submit checks already passed before the dialog opened.
                        sendBroadcast(new Intent("com.beldetro.kuaid.ui.activity.userinfo_update"));
                        sendOrder();
                    } else {
                        Toast.makeText(CommonSendOrder.this, UserConfigure.getRequestRsStr(code, response.getString("desc")), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e) {
                    Toast.makeText(CommonSendOrder.this," 数据异常，请稍后在试", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(CommonSendOrder.this, " 数据异常，请稍后在试", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 免密登录
     **/
    private void loginAndSubmitOrder() {


        // The SMS code typed in the dialog is sent as the login password.
        String password = code.getText().toString();
        String username = telet.getText().toString();

        // The checks run in this order: empty phone, phone shorter than 11 characters, then empty
        // code. Only the first failing check shows a toast, and no request is sent.
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(CommonSendOrder.this, "请输入手机号", Toast.LENGTH_LONG).show();
        } else if (username.length() < 11) {
            Toast.makeText(CommonSendOrder.this, "您输入的手机号格式不正确", Toast.LENGTH_LONG).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(CommonSendOrder.this, "请输入验证码", Toast.LENGTH_LONG).show();
        } else {
            Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {

                @Override
                public void onResponse(JSONObject response) {
                    ProgressDialogUtil.getInstance().dismissDialog();
                    // the response carries the session token, so only the result code is logged
                    Log.e(TAG, "login response code: " + response.optString("code"));
                    try {
                        String code = response.getString("code");
                        if (code.equals("10000")) {
                            // Stores the returned token, so isTourist now reports false, and sets
                            // it as the request header before authentication runs.
                            SharedPreferencesUtils.setParam(CommonSendOrder.this, "beldatec_clienttoken", response.getString("data"));
                            UserConfigure.instance().setHttpHeader("X-BELDATEC-APP-Token", response.getString("data"));
                            authentication();
                        } else {
                            Toast.makeText(CommonSendOrder.this, UserConfigure.getRequestRsStr(code, response.getString("desc")), Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        Toast.makeText(CommonSendOrder.this, " 数据异常，请稍后在试", Toast.LENGTH_SHORT).show();
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    ProgressDialogUtil.getInstance().dismissDialog();
                    Log.e(TAG, "login errorresponse data: " + error.toString());
                    Toast.makeText(CommonSendOrder.this, "网络异常 ，请稍后再试...", Toast.LENGTH_LONG).show();
                }
            };
            VolleyUtil.getInstance(CommonSendOrder.this).login(username, password, 5, response, errorListener);

            // Shown after the request is queued. Volley delivers its callbacks on the main thread,
            // so their dismiss cannot run before this show.
            ProgressDialogUtil.getInstance().showProgressDialog(CommonSendOrder.this);
        }
    }
}
