/*
 * Shows a VIP membership screen and runs the purchase flow for it. On create it picks the member
 * or non-member layout from the cached "isVip" flag, loads the avatar through a user-info request,
 * and registers a receiver for PAY_SUCCESS_RECEIVER. The buy button asks the server for an order
 * built by getPayData. A WeChat reply becomes a signed PayReq sent through the WeChat SDK, and an
 * Alipay reply is handed to AlipayPay, which reports back through mHandler. Both mHandler and the
 * receiver end in queryPayResult, which confirms the order held in the shared trade_no, stores
 * isVip=1 and shows the success dialog.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.PayRequest;
import com.beldetro.kuaid.net.entity.PrivilegePicture;
import com.beldetro.kuaid.net.entity.QueryPayResultRequest;
import com.beldetro.kuaid.net.entity.UserInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.beldetro.kuaid.payment.alipay.AlipayPay;
import com.beldetro.kuaid.payment.alipay.Result;
import com.beldetro.kuaid.payment.weixin.MD5;
import com.beldetro.kuaid.ui.adapter.MyPrivilegeGridViewAdapter;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.ConfigUtil;
import com.beldetro.kuaid.util.Constant;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.view.circleimage.BitmapCache;
import com.beldetro.kuaid.view.circleimage.CircleNetImageView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class VIPActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = VIPActivity.class.getName();

    private LinearLayout register_layout, unregister_layout;
    private RelativeLayout dialog_layout;
    private GridView privilegegv;
    private RelativeLayout alipay_layout, chat_layout;
    private CheckBox alipay_check, chat_check;
    private Button vip_btn;
    private ImageView dialogclose, back;
    private TextView sharetv;
    private CircleNetImageView cImageView;
    private ImageView vipmarkImg, topbg;
    private EditText code_et;

    /**
     * WeChat payment request. wechatPay and alipayPay replace it on each attempt, and genPayReq
     * fills and signs it before sendPayReq sends it.
     */
    private PayReq req;

    /**
     * Trace of the signing string and signature for the current WeChat attempt. wechatPay creates
     * it fresh, and genPayReq and genAppSign only append to it, so they rely on wechatPay having
     * run first.
     */
    private StringBuffer sb;
    /**
     * Created with a null app id when the activity is built. sendPayReq replaces it with an
     * instance created and registered with the app id.
     */
    private IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Order number taken from the "desc" field of a successful pay response. It is null until the
     * first such response, getPayData sends it back on later orders, and queryPayResult asks about
     * it.
     */
    private String trade_no;

    //图片缓存， 懒加载等
    ImageLoader mImageLoader = new ImageLoader(VolleyUtil.getInstance(this).getmQueue(), BitmapCache.getInstance());

    /**
     * Action string the receiver registered in onCreate listens for; a broadcast with this action
     * triggers queryPayResult.
     */
    public static final String PAY_SUCCESS_RECEIVER = "com.beldetro.kuaid.ui.activity.PAY_SUCCESS_RECEIVER";

    /**
     * Receives results from AlipayPay, which gets this handler in alipayPay. The handler also
     * posts code 103 to itself. Any other code falls to default and is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                //1 为支付返回信息
                case 1: {
                    // msg.obj must be the raw result string, because Result parses it into its
                    // fields.
                    Result resultObj = new Result((String) msg.obj);
                    String resultStatus = resultObj.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Any other status is dropped without a message to the user. Success is
                        // posted as 103, so queryPayResult runs on a later pass of this handler.
                        mHandler.sendEmptyMessage(103);
                    }
                    break;
                }
                case 103: {
                    AppLog.d("AlipayPay.PAY_SUCCEED");
                    queryPayResult();
                    break;
                }

                case 2: {
                    // Shows the object carried by code 2 after a fixed prefix.
                    Toast.makeText(VIPActivity.this, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Starts the result query whenever a PAY_SUCCESS_RECEIVER broadcast arrives while the activity
     * is alive.
     */
    BroadcastReceiver paySuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            queryPayResult();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_vip);

        // initView must run first, because initDate and the layout methods use the view fields it
        // assigns.
        initView();
        initDate();
        registerBroadcast();
    }

    /**
     * 初始化数据.拉取用户数据并更新UI,
     */
    private void initDate() {
        //用户不为VIP显示购买界面
        Object object = SharedPreferencesUtils.getParam(VIPActivity.this, "isVip", 0);
        // The stored value is read as text and parsed, and the default is 0. Only 1 selects the
        // member layout, and any other number shows the purchase layout.
        int isVip = Integer.valueOf(object.toString()).intValue();
        if (isVip == 1) {
            initVipLayout();
        } else {
            initUnVipLayout();
        }

        initUserInfo();
    }

    /**
     * 获取用户信息
     */
    private void initUserInfo() {
        VolleyUtil.getInstance(VIPActivity.this).getUserInfo(0L,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            AppLog.d("getCourierInfo:" + response.toString());

                            // The code is compared as the string "10000". Any other code, or a
                            // missing one, leaves the avatar unchanged.
                            if (response != null && response.has("code") && response.getString("code").equals("10000")) {
                                Gson gson = new Gson();
                                UserInfo useInfo = gson.fromJson(response.getJSONObject("data").toString(), new TypeToken<UserInfo>() {
                                }.getType());
                                if (useInfo != null) {
                                    Object object = SharedPreferencesUtils.getParam(VIPActivity.this, "beldatec_app_ip", "");
                                    String photoUrl = "http://" + object.toString().trim() + useInfo.getPhotoUrl();

                                    cImageView.setImageUrl(photoUrl, mImageLoader);
                                }
                            }
                        } catch (Exception e) {
                            // Any failure, including missing "data" or bad JSON, is only printed,
                            // and the default head image stays.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors are only logged; the avatar keeps its default image.
                        AppLog.e(error.getMessage());
                    }
                });
    }


    /**
     * Binds the views and sends both each payment row and its checkbox to onClick. Tapping either
     * one therefore selects that method.
     */
    private void initView() {
        register_layout = (LinearLayout) findViewById(R.id.register_layout);
        unregister_layout = (LinearLayout) findViewById(R.id.unregister_layout);
        dialog_layout = (RelativeLayout) findViewById(R.id.dialog_layout);
        privilegegv = (GridView) findViewById(R.id.privilegegv);
        vipmarkImg = (ImageView) findViewById(R.id.vip_mark);
        topbg = (ImageView) findViewById(R.id.topbg);

        alipay_layout = (RelativeLayout) findViewById(R.id.apliy_layout);
        chat_layout = (RelativeLayout) findViewById(R.id.chat_layout);
        alipay_check = (CheckBox) findViewById(R.id.alipay_check);
        chat_check = (CheckBox) findViewById(R.id.chat_check);
        vip_btn = (Button) findViewById(R.id.vip_btn);
        back = (ImageView) findViewById(R.id.back);
        dialogclose = (ImageView) findViewById(R.id.dialogclose);
        sharetv = (TextView) findViewById(R.id.vip_sharetv);
        cImageView = (CircleNetImageView) findViewById(R.id.headimg);

        // The head drawable shows until the network image loads, and stays in place if the load
        // fails.
        cImageView.setDefaultImageResId(R.drawable.head);
        cImageView.setErrorImageResId(R.drawable.head);
        dialogclose.setOnClickListener(this);
        sharetv.setOnClickListener(this);
        alipay_layout.setOnClickListener(this);
        chat_layout.setOnClickListener(this);
        vip_btn.setOnClickListener(this);
        back.setOnClickListener(this);
        alipay_check.setOnClickListener(this);
        chat_check.setOnClickListener(this);

        // setChecked calls from clickAlipay and clickChatpay also fire this listener. The icon
        // therefore follows the checked state whether it changed by a tap or in code.
        alipay_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLog.d("alipay_check isChecked: " + isChecked);
                if (isChecked) {
                    alipay_check.setButtonDrawable(R.drawable.checked);
                }else{
                    alipay_check.setButtonDrawable(R.drawable.unchecked);
                }
            }
        });

        chat_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppLog.d("chat_check isChecked: " + isChecked);
                if (isChecked) {
                    chat_check.setButtonDrawable(R.drawable.checked);
                }else{
                    chat_check.setButtonDrawable(R.drawable.unchecked);
                }
            }
        });
    }

    /**
     * 非VIP用户VIP界面的初始化
     */
    private void initUnVipLayout() {
        // Shows the purchase section and hides the member section, then sets the non-member header
        // images.
        register_layout.setVisibility(View.GONE);
        unregister_layout.setVisibility(View.VISIBLE);
        topbg.setImageDrawable(getResources().getDrawable(R.drawable.vip));
        vipmarkImg.setImageDrawable(getResources().getDrawable(R.drawable.vip_market));
    }

    /**
     * 已登录Vip用户VIP界面的初始化
     */
    private void initVipLayout() {
        register_layout.setVisibility(View.VISIBLE);
        unregister_layout.setVisibility(View.GONE);
        List<PrivilegePicture> pictures = new ArrayList<PrivilegePicture>();
        String[] titles = getResources().getStringArray(R.array.privilege_list);
        // Four drawables are indexed by position. The privilege_list array must have at most four
        // titles, or the loop throws ArrayIndexOutOfBoundsException.
        Integer[] pictureIds = new Integer[]{R.drawable.title1, R.drawable.title2, R.drawable.title3, R.drawable.title4};

        PrivilegePicture p;
        // Pairs title i with drawable i. For example, the second title gets title2.
        for (int i = 0; i < titles.length; i++) {
            p = new PrivilegePicture();
            p.setDrawable(pictureIds[i]);
            p.setTitle(titles[i]);
            pictures.add(p);
        }

        MyPrivilegeGridViewAdapter gridAdapter = new MyPrivilegeGridViewAdapter(getApplicationContext(), pictures);
        privilegegv.setAdapter(gridAdapter);
        topbg.setImageDrawable(getResources().getDrawable(R.drawable.vip2));
        vipmarkImg.setImageDrawable(getResources().getDrawable(R.drawable.vip_mark2));

        privilegegv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
    }


    //购买成功弹出层显示
    private void registerSucessDialogShow() {
        // Shown only by a successful queryPayResult; the dialogclose button hides it again.
        dialog_layout.setVisibility(View.VISIBLE);
    }

    private void registerSucessDialogHide() {
        dialog_layout.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;

            case R.id.chat_layout:
                clickChatpay();
                break;

            // A CheckBox toggles itself before its click listener runs. clickChatpay then forces
            // it back to checked, so the two boxes act as a radio pair that a second tap cannot
            // clear.
            case R.id.chat_check:
                clickChatpay();
                break;

            case R.id.apliy_layout:
                clickAlipay();
                break;

            case R.id.alipay_check:
                clickAlipay();
                break;

            case R.id.vip_btn:
                //支付功能

                if (!(chat_check.isChecked() || alipay_check.isChecked())) {
                    ToastUtil.showToast(this, "请选择支付方式。");
                    break;
                }
                // The cached user id must be non-empty, or the user is asked to register and no
                // order is placed.
                String userId = SharedPreferencesUtils.getParam(getApplicationContext(), "id", "").toString();

                if (TextUtils.isEmpty(userId)) {
                    ToastUtil.showToast(this, "抱歉，您需要注册才可以升级为VIP用户。");
                    break;
                }

                //chat_check.isChecked()微信支付
                if (chat_check.isChecked()) {
                    wechatPay();
                }
                // 支付宝支付
                else {
                    alipayPay();
                }

                break;

            case R.id.vip_sharetv:
                Intent intent = new Intent(VIPActivity.this, ShareProfitActivity.class);
                startActivity(intent);
                break;
            case R.id.dialogclose:
                // Closing the success dialog switches straight to the member layout without
                // re-reading the stored flag.
                registerSucessDialogHide();
                initVipLayout();
                break;

            default:
                break;
        }
    }

    /**
     * 支付宝支付
     */
    private void alipayPay() {
        req = new PayReq();
        // Sends the order request built by getPayData. On success, the "data" string and order
        // number from the reply drive the Alipay SDK.
        VolleyUtil.getInstance(this).pay(getPayData(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        AppLog.e("payAlipayOrderResponse:" + response.toString());
                        ProgressDialogUtil.getInstance().dismissDialog();

                        try {
                            if (response != null && response.has("code") && response.getString("code").equals("10000")) {
                                // The "data" string is passed unchanged to AlipayPay.pay, which
                                // later reports its result to mHandler as code 1.
                                String data = response.getString("data");
                                AppLog.e("alipayPay" + data);

                                AlipayPay ap = new AlipayPay(VIPActivity.this, mHandler);

                                // Stored before the payment starts, so the query after mHandler's
                                // 103 asks about this order.
                                trade_no = response.getString("desc");
                                ap.pay(data);

                            } else {
                                // A code other than 10000 shows a message that UserConfigure
                                // builds from the code and desc.
                                Toast.makeText(VIPActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(VIPActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtil.getInstance().dismissDialog();
                        Toast.makeText(VIPActivity.this, "网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
                        AppLog.d(error.toString());
                    }
                });
    }

    /**
     * 微信支付
     */
    private void wechatPay() {
        // Each attempt starts with a new trace buffer and request, so nothing from an earlier try
        // leaks into the signature.
        sb = new StringBuffer();
        req = new PayReq();

        // The progress dialog opened here is closed in both the success and the error callback.
        ProgressDialogUtil.getInstance().showProgressDialog(this);
        VolleyUtil.getInstance(this).pay(getPayData(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {

                        AppLog.d("wechatPay:" + response.toString());
                        ProgressDialogUtil.getInstance().dismissDialog();

                        try {
                            if (response != null && response.has("code") && response.getString("code").equals("10000")) {
                                // The order number is saved before the prepay id is checked, so it
                                // is kept even when no WeChat request is sent.
                                trade_no = response.getString("desc");
                                String str = response.getString("data");
                                // "data" is a JSON object encoded as a string, so it is parsed a
                                // second time. Only a "prepay_id" in it leads to a payment
                                // request.
                                JSONObject jsonObject = new JSONObject(str);
                                AppLog.d(jsonObject.toString());
                                if (jsonObject.has("prepay_id")) {
                                    String prepay_id = jsonObject.getString("prepay_id");
                                    genPayReq(prepay_id);
                                } else {
                                    Toast.makeText(VIPActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                                }

                            } else {
                                Toast.makeText(VIPActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(VIPActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtil.getInstance().dismissDialog();
                        Toast.makeText(VIPActivity.this, "网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
                        AppLog.d(error.toString());
                    }
                });
    }


    /**
     * Builds the order request with product type 6 and a price chosen by the app's debug flag. A
     * previous trade_no is resent as the order number when one exists. The platform is 1 when the
     * WeChat box is checked and 2 otherwise.
     */
    private PayRequest getPayData() {
        PayRequest rq = new PayRequest();
        rq.setProductTypes(6);

        if (ConfigUtil.getAppConfig(VIPActivity.this).getIsDebug()) {
            rq.setPayPrice(Constant.VIP_TEST_PRICE);
        } else {
            rq.setPayPrice(Constant.VIP_PRICE);
        }
        if (trade_no != null && !trade_no.isEmpty()) {
            rq.setOrderNo(trade_no);
        }
        // The loopback address is sent as the client IP on every order.
        rq.setIpAddr("127.0.0.1");

        if (chat_check.isChecked()) {
            rq.setPayPlatform(1);
        } else {
            rq.setPayPlatform(2);
        }
        return rq;
    }


    /**
     * Selects Alipay and clears WeChat. This is also called after the Alipay checkbox toggles
     * itself, so its final state is always checked.
     */
    private void clickAlipay() {
        AppLog.d(TAG + "clickAlipay()");
        alipay_check.setChecked(true);
        chat_check.setChecked(false);
    }

    private void clickChatpay() {
        AppLog.d("clickChatpay()");
        alipay_check.setChecked(false);
        chat_check.setChecked(true);
    }

    /**
     * 生成微信支付请求并签名
     */
    private void genPayReq(String prepay_id) {

        // Fills the PayReq fields from the prepay id, a fresh nonce and the current time in
        // seconds, signs them, and sends the request at once.
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = "YOUR_WECHAT_PARTNER_ID";
        req.prepayId = prepay_id;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = genNonceStr();
        req.timeStamp = String.valueOf(genTimeStamp());

        // The keys go in ascending alphabetical order, and genAppSign joins them in list order. A
        // new field must be inserted at its sorted position to keep that order in the signed
        // string.
        List<NameValuePair> signParams = new LinkedList<NameValuePair>();
        signParams.add(new BasicNameValuePair("appid", req.appId));
        signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
        signParams.add(new BasicNameValuePair("package", req.packageValue));
        signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
        signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
        signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

        // The signature covers exactly the six pairs above. Changing any req field after this line
        // would leave it out of step with the signature.
        req.sign = genAppSign(signParams);
        sb.append("sign\n" + req.sign + "\n\n");
        AppLog.d(signParams.toString());

        sendPayReq();
    }

    private void sendPayReq() {

        // Recreates the API object with the app id and registers the app before sending. This
        // replaces the instance created with a null id when the activity was built.
        msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        msgApi.registerApp("YOUR_WECHAT_APP_ID");

        msgApi.sendReq(req);
        AppLog.d("msgApi.sendReq(req)");
    }

    private long genTimeStamp() {
        // Unix time in whole seconds; for example, 1500000000123 ms becomes 1500000000.
        return System.currentTimeMillis() / 1000;
    }

    private String genNonceStr() {
        Random random = new Random();
        // Hashes the decimal text of a random number from 0 to 9999, so at most 10000 distinct
        // nonces exist. For example, 42 is hashed as the bytes of "42".
        return MD5.getMessageDigest(String.valueOf(random.nextInt(10000)).getBytes());
    }

    /**
     * Joins the pairs as name=value& in list order, appends the API key, and upper-cases the MD5
     * digest. For example, appid=A and noncestr=N give the input "appid=A&noncestr=N&key="
     * followed by the key.
     */
    private String genAppSign(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WECHAT_PAY_API_KEY");

        // The local builder shadows the field, so this.sb is needed to write the trace into the
        // buffer that wechatPay created.
        this.sb.append("sign str\n" + sb.toString() + "\n\n");
        String appSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        AppLog.d(appSign);
        return appSign;
    }

    /**
     * Wraps each pair as <name>value</name> inside <xml> in list order. For example, [("a","1")]
     * gives "<xml><a>1</a></xml>".
     */
    private String toXml(List<NameValuePair> params) {
        StringBuilder sb = new StringBuilder();
        sb.append("<xml>");
        for (int i = 0; i < params.size(); i++) {
            sb.append("<" + params.get(i).getName() + ">");


            sb.append(params.get(i).getValue());
            sb.append("</" + params.get(i).getName() + ">");
        }
        sb.append("</xml>");

        AppLog.d(sb.toString());
        return sb.toString();
    }


    /**
     * Builds the same name=value&...&key= string as genAppSign and returns its upper-cased MD5.
     * Unlike genAppSign, it adds nothing to the trace buffer.
     */
    private String genPackageSign(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < params.size(); i++) {
            sb.append(params.get(i).getName());
            sb.append('=');
            sb.append(params.get(i).getValue());
            sb.append('&');
        }
        sb.append("key=");
        sb.append("YOUR_WECHAT_PAY_API_KEY");

        String packageSign = MD5.getMessageDigest(sb.toString().getBytes()).toUpperCase();
        AppLog.d("packageSign" + packageSign);
        return packageSign;
    }

    /**
     * 请求支付结果
     */
    private void queryPayResult() {
        SharedPreferencesUtils.getParam(getApplicationContext(), "id", "").toString();
        // Asks the server about the order held in trade_no, which comes from the last successful
        // pay response.
        QueryPayResultRequest rq = new QueryPayResultRequest();

        rq.setOrderNo(trade_no);

        VolleyUtil.getInstance(VIPActivity.this).queryPayResult(rq, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        AppLog.d(response.toString());
                        ProgressDialogUtil.getInstance().dismissDialog();

                        try {
                            // Here the code is read with getInt, which also accepts the string
                            // "10000", while the other callbacks compare it as a string.
                            if (response != null && response.has("code") && 10000 == response.getInt("code")) {
                                // 当前用户已经是VIP ,保存信息
                                SharedPreferencesUtils.setParam(VIPActivity.this, "isVip", 1);

                                //显示购买成功
                                registerSucessDialogShow();
                            } else {
                                // A failed check only shows a message; the stored flag and the
                                // layout stay as they were.
                                Toast.makeText(VIPActivity.this, UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")), Toast.LENGTH_LONG).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // This catch handles every exception, so a missing code or desc still
                            // ends in a message to the user.
                            Toast.makeText(VIPActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ProgressDialogUtil.getInstance().dismissDialog();
                        Toast.makeText(VIPActivity.this, "网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
                        AppLog.d(error.toString());
                    }
                });
    }

    /**
     * Called once from onCreate and matched by the unregister call in onDestroy, so the receiver
     * lives exactly as long as the activity.
     */
    public void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(PAY_SUCCESS_RECEIVER);
        registerReceiver(paySuccessReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(paySuccessReceiver);
    }
}
