/*
 * Lets the user enter a top-up amount, pick one of two payment checkboxes and pay through Alipay
 * or WeChat. Both paths post the same PayRequest from getPayData; a reply with code "10000" puts
 * the trade number into trade_no and hands the platform data to AlipayPay or to a signed WeChat
 * PayReq. Success reaches queryPayResult either as Alipay status "9000" through mHandler or as a
 * broadcast caught by paySuccessReceiver, while failures show payfailDialog. queryPayResult asks
 * the server about trade_no and, on code 10000, opens RechargeSuccessActivity with the entered
 * amount and closes this screen.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.PayRequest;
import com.beldetro.kuaid.net.entity.QueryPayResultRequest;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.payment.alipay.AlipayPay;
import com.beldetro.kuaid.payment.alipay.Result;
import com.beldetro.kuaid.payment.weixin.MD5;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.PhoneUtil;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.SharedPreferencesUtils;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.view.BaseDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值页面Activity
 *
 */
public class RechargeActivity extends BaseActivity implements OnClickListener {

	private static final String TAG = RechargeActivity.class.getName();

	public static final String WECHAT_PAY_QUERY = "com.beldetro.kuaid.ui.activity.WECHAT_PAY_QUERY";

	private LinearLayout alipay_layout;
	private LinearLayout chat_layout;
	private CheckBox alipay_check;
	private CheckBox chat_check;
	private EditText moneyet;
	private TextView btn_recharge;

	/**
	 * Layer made visible by unableClick and hidden by ableClick, in step with disabling and
	 * enabling btn_recharge.
	 */
	private LinearLayout unablely;

	/**
	 * Built once in initDialog and shown both from mHandler and from paySuccessReceiver; each
	 * caller checks isShowing first so repeated failures do not show it twice.
	 */
	private BaseDialog payfailDialog;
	/**
	 * 交易号
	 */
	private String trade_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);

		// initView must run before initListener, which dereferences the views it assigns.
		// payfailDialog is created later, but receiver and handler callbacks run on the main
		// thread only after onCreate returns, so the dialog exists before they can use it.
		initView();
		initListener();
		registerBroadcast();
		initDialog();
	}

	/**
	 * Inflates the failure layout and fills in fixed texts; the accept button only dismisses the
	 * dialog.
	 */
	private void initDialog() {
		payfailDialog = new BaseDialog(this);
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_payfail,
				null);
		payfailDialog.setContentView(view);

		TextView tv;
		tv = (TextView) payfailDialog.findViewById(R.id.upcontent);
		tv.setText("充值失败");

		tv = (TextView) payfailDialog.findViewById(R.id.downcontent);
		tv.setText("请核实支付方式后重试");

		payfailDialog.findViewById(R.id.button_accept).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						payfailDialog.dismiss();
					}

				});
	}

	private void initListener() {
		findViewById(R.id.back).setOnClickListener(this);

		alipay_layout.setOnClickListener(this);
		chat_layout.setOnClickListener(this);
		alipay_check.setOnClickListener(this);
		chat_check.setOnClickListener(this);
		btn_recharge.setOnClickListener(this);

		// Swapping the drawable here keeps the icon in step with the checked state, whether a tap
		// changed it or setChecked in clickAlipay or clickChatpay did.
		alipay_check
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						AppLog.d("alipay_check isChecked: " + isChecked);
						if (isChecked) {
							alipay_check
									.setButtonDrawable(R.drawable.checked);
						} else {
							alipay_check
									.setButtonDrawable(R.drawable.unchecked);
						}
					}
				});

		chat_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				AppLog.d("chat_check isChecked: " + isChecked);
				if (isChecked) {
					chat_check.setButtonDrawable(R.drawable.checked);
				} else {
					chat_check.setButtonDrawable(R.drawable.unchecked);
				}
			}
		});

		// The button starts disabled and is re-enabled only after afterTextChanged sees text that
		// PhoneUtil.isDouble accepts. getPayData relies on this before it calls
		// Double.parseDouble.
		unableClick();
		// 监控editView变化
		moneyet.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, so clearing the field or typing a non-number disables the
				// button again right away.
				if (!PhoneUtil.isDouble(s.toString())) {
					unableClick();

				} else {

					ableClick();
				}
			}
		});

	}

	private void initView() {
		alipay_layout = (LinearLayout) findViewById(R.id.apliy_layout);
		chat_layout = (LinearLayout) findViewById(R.id.chat_layout);
		alipay_check = (CheckBox) findViewById(R.id.alipay_check);
		chat_check = (CheckBox) findViewById(R.id.chat_check);

		moneyet = (EditText) findViewById(R.id.moneyet);
		btn_recharge = (TextView) findViewById(R.id.btn_recharge);
		unablely = (LinearLayout) findViewById(R.id.unablely);
	}

	private void unableClick() {
		unablely.setVisibility(View.VISIBLE);
		btn_recharge.setClickable(false);
		btn_recharge.setEnabled(false);

	}

	private void ableClick() {
		unablely.setVisibility(View.GONE);
		btn_recharge.setClickable(true);
		btn_recharge.setEnabled(true);
	}

	/**
	 * A tap on an already checked box toggles it off before onClick runs; setChecked(true) turns
	 * it back on, so one method always stays selected and the other is cleared.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.chat_layout:
			AppLog.e(TAG + ":chat_layout click");
			clickChatpay();
			break;
		case R.id.chat_check:
			AppLog.e(TAG + ":chat_check click");
			clickChatpay();
			break;
		case R.id.apliy_layout:
			AppLog.e(TAG + ":apliy_layout click");
			clickAlipay();
			break;
		case R.id.alipay_check:
			AppLog.e(TAG + ":alipay_check click");
			clickAlipay();
			break;
		case R.id.btn_recharge:
			AppLog.e(TAG + ":btn_recharge click");
			// 支付操作逻辑处理

			if (chat_check.isChecked() == false
					&& alipay_check.isChecked() == false) {
				ToastUtil.showToast(this, "请选择支付方式。");
			} else {
				if (chat_check.isChecked()) {
					wechatPay();
				} else {
					alipayPay();
				}

			}
			break;

		default:
			break;
		}

	}

	/**
	 * 用预支付单号生成签名的微信支付请求并发给微信（订单详情页支付订单也用它）
	 */
	static void genPayReq(Context context, String prepay_id) {
		PayReq req = new PayReq();
		req.appId = "YOUR_WECHAT_APP_ID";
		req.partnerId = "YOUR_WECHAT_PARTNER_ID";
		req.prepayId = prepay_id;
		req.packageValue = "Sign=WXPay";
		req.nonceStr = genNonceStr();
		req.timeStamp = String.valueOf(genTimeStamp());

		// genAppSign joins the pairs in list order, so their order is part of the signature. The
		// keys are listed in ascending alphabetical order: appid, noncestr, package, partnerid,
		// prepayid, timestamp.
		List<NameValuePair> signParams = new LinkedList<NameValuePair>();
		signParams.add(new BasicNameValuePair("appid", req.appId));
		signParams.add(new BasicNameValuePair("noncestr", req.nonceStr));
		signParams.add(new BasicNameValuePair("package", req.packageValue));
		signParams.add(new BasicNameValuePair("partnerid", req.partnerId));
		signParams.add(new BasicNameValuePair("prepayid", req.prepayId));
		signParams.add(new BasicNameValuePair("timestamp", req.timeStamp));

		req.sign = genAppSign(signParams);

		AppLog.d(signParams.toString());
		sendPayReq(context, req);
	}

	/**
	 * The app is registered with the SDK before sendReq. Nothing here waits for a result; this
	 * screen learns the outcome only through the broadcasts that paySuccessReceiver listens for.
	 */
	private static void sendPayReq(Context context, PayReq req) {
		IWXAPI msgApi = WXAPIFactory.createWXAPI(context, "YOUR_WECHAT_APP_ID", false);
		msgApi.registerApp("YOUR_WECHAT_APP_ID");
		msgApi.sendReq(req);
		AppLog.d("msgApi.sendReq(req)");
	}

	/**
	 * Message 1 carries the raw Alipay result string, which Result parses for its status. "9000"
	 * leads to message 103, which starts queryPayResult; any other status shows the failure
	 * dialog. Message 2 only shows its obj in a toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				// 支付宝支付结果
				Result resultObj = new Result((String) msg.obj);
				String resultStatus = resultObj.getResultStatus();

				if (TextUtils.equals(resultStatus, "9000")) {
					mHandler.sendEmptyMessage(103);
				} else {
					if (!payfailDialog.isShowing()) {
						payfailDialog.show();
					}

				}
				break;
			}

			case 103: {
				AppLog.d("AlipayPay.PAY_SUCCEED");
				queryPayResult();

				break;
			}
			case 2: {
				Toast.makeText(RechargeActivity.this,
						"检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * Posts the PayRequest for Alipay. On code "10000" the data string goes to AlipayPay, which
	 * reports back to mHandler. Other codes are shown as the message that
	 * UserConfigure.getRequestRsStr maps them to, and a JSONException from a missing field shows a
	 * generic data error.
	 */
	private void alipayPay() {
		VolleyUtil.getInstance(this).pay(getPayData(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppLog.e("payAlipayOrderResponse:" + response.toString());
						ProgressDialogUtil.getInstance().dismissDialog();
						try {
							if (response != null && response.has("code")
									&& response.getString("code").equals("10000")) {

								String data = response.getString("data");
								AppLog.e("alipayPay" + data);
								AlipayPay ap = new AlipayPay(RechargeActivity.this, mHandler);
								// trade_no is set before ap.pay, so queryPayResult can read it
								// once the success status comes back.
								trade_no = response.getString("desc");
								ap.pay(data);

							} else {
								Toast.makeText(
										RechargeActivity.this,
										UserConfigure.getRequestRsStr(
												response.getString("code"),
												response.getString("desc")),
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RechargeActivity.this,
									"数据异常，请稍后重试。", Toast.LENGTH_LONG)
									.show();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtil.getInstance().dismissDialog();
						Toast.makeText(RechargeActivity.this,
								"网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
						AppLog.d(error.toString());
					}
				});
	}

	/**
	 * Shows the progress dialog before the request; each callback dismisses it first. The reply's
	 * data field holds JSON text, which is parsed a second time, and it must contain prepay_id
	 * before genPayReq is called.
	 */
	private void wechatPay() {

		ProgressDialogUtil.getInstance().showProgressDialog(this);

		VolleyUtil.getInstance(this).pay(getPayData(),
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppLog.d("wechatPay:" + response.toString());
						ProgressDialogUtil.getInstance().dismissDialog();
						try {
							if (response != null && response.has("code")
									&& response.getString("code").equals("10000")) {

								// trade_no is stored before the WeChat request goes out, because a
								// later success broadcast queries the server by this number.
								trade_no = response.getString("desc");
								JSONObject jsonObject = new JSONObject(response.getString("data"));
								AppLog.d(jsonObject.toString());
								if (jsonObject.has("prepay_id")) {
									String prepay_id = jsonObject
											.getString("prepay_id");
									genPayReq(RechargeActivity.this, prepay_id);
								} else {
									Toast.makeText(
											RechargeActivity.this,
											UserConfigure
													.getRequestRsStr(
															response.getString("code"),
															response.getString("desc")),
											Toast.LENGTH_LONG).show();
								}

							} else {
								Toast.makeText(
										RechargeActivity.this,
										UserConfigure.getRequestRsStr(
												response.getString("code"),
												response.getString("desc")),
										Toast.LENGTH_LONG).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(RechargeActivity.this,
									"数据异常，请稍后重试。", Toast.LENGTH_LONG)
									.show();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtil.getInstance().dismissDialog();
						Toast.makeText(RechargeActivity.this,
								"网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
						AppLog.d(error.toString());
					}
				});
	}

	/**
	 * Product type is fixed at 5, and the platform is 1 for WeChat and 2 for Alipay. The amount
	 * text is parsed as it stands: "50" becomes 50.0. Text that is not a number would throw
	 * NumberFormatException, which the button's enabled state guards against.
	 */
	private PayRequest getPayData() {
		PayRequest rq = new PayRequest();
		rq.setProductTypes(5);

		rq.setPayMoney(Double.parseDouble(moneyet.getText().toString()));
		rq.setIpAddr("127.0.0.1");
		if (chat_check.isChecked()) {
			rq.setPayPlatform(1);// 微信支付
		} else {
			rq.setPayPlatform(2);// 支付宝支付
		}
		return rq;

	}

	/**
	 * Whole seconds since the epoch: 1700000000123 ms becomes 1700000000.
	 */
	private static long genTimeStamp() {
		return System.currentTimeMillis() / 1000;
	}

	/**
	 * The nonce is the MD5 digest of a random integer from 0 to 9999 written in decimal, for
	 * example the text "4821".
	 */
	private static String genNonceStr() {
		Random random = new Random();
		return MD5.getMessageDigest(String.valueOf(random.nextInt(10000))
				.getBytes());
	}

	/**
	 * Each pair is appended as name=value&, then key= and the API key. With pairs a=1 and b=2 the
	 * input is "a=1&b=2&key=" plus the key, and its MD5 digest is upper-cased.
	 */
	private static String genAppSign(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();

		for (int i = 0; i < params.size(); i++) {
			sb.append(params.get(i).getName());
			sb.append('=');
			sb.append(params.get(i).getValue());
			sb.append('&');
		}
		sb.append("key=");
		sb.append("YOUR_WECHAT_API_KEY");

		String appSign = MD5
				.getMessageDigest(sb.toString().getBytes()).toUpperCase();
		AppLog.d(appSign);
		return appSign;
	}

	/**
	 * Pairs with registerBroadcast in onCreate. Unregistering a receiver that is not registered
	 * throws IllegalArgumentException, so the two calls must stay matched.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(paySuccessReceiver);
	}

	public static final String PAY_FAILL_RECEIVER = "com.beldetro.kuaid.ui.activity.PAY_FAILL_RECEIVER";

	/**
	 * The success action starts a server check of trade_no instead of trusting the broadcast
	 * alone; the failure action only shows the dialog.
	 */
	BroadcastReceiver paySuccessReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction()
					.equals("com.beldetro.kuaid.ui.activity.PAY_SUCCESS_RECEIVER")) {
				queryPayResult();
			} else if (intent.getAction().equals(PAY_FAILL_RECEIVER)) {
				if (!payfailDialog.isShowing()) {
					payfailDialog.show();
				}
			}
		}
	};

	private void queryPayResult() {
		SharedPreferencesUtils.getParam(
				getApplicationContext(), "id", "").toString();

		// Asks the server about the trade number saved by alipayPay or wechatPay.
		QueryPayResultRequest rq = new QueryPayResultRequest();
		rq.setOrderNo(trade_no);

		VolleyUtil.getInstance(this).queryPayResult(rq,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						AppLog.d(response.toString());
						ProgressDialogUtil.getInstance().dismissDialog();
						try {
							if (response != null && response.has("code")
									&& 10000 == response.getInt("code")) {

								Intent intent = new Intent();
								intent.setClass(RechargeActivity.this,
										RechargeSuccessActivity.class);
								// Passes the amount as typed, not an amount from the server;
								// RechargeSuccessActivity parses it as a double. finish() takes
								// this screen off the back stack.
								intent.putExtra("money", moneyet.getText()
										.toString());
								startActivity(intent);
								finish();

							} else {
								Toast.makeText(
										RechargeActivity.this,
										UserConfigure.getRequestRsStr(
												response.getString("code"),
												response.getString("desc")),
										Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast.makeText(RechargeActivity.this,
									"数据异常，请稍后重试。", Toast.LENGTH_LONG)
									.show();
						}

					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ProgressDialogUtil.getInstance().dismissDialog();
						Toast.makeText(RechargeActivity.this,
								"网络异常，请稍后重试。", Toast.LENGTH_LONG).show();
						AppLog.d(error.toString());
					}
				});
	}

	/**
	 * One receiver handles both the success and the failure action. The receiver is unregistered
	 * in onDestroy.
	 */
	public void registerBroadcast() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("com.beldetro.kuaid.ui.activity.PAY_SUCCESS_RECEIVER");
		myIntentFilter.addAction(PAY_FAILL_RECEIVER);
		// 注册广播
		registerReceiver(paySuccessReceiver, myIntentFilter);
	}
}
