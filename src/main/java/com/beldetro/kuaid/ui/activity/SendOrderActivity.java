/*
 * Runs the send-order screen, where the user picks sender and receiver addresses, weight, pickup
 * time, insurance, an optional extra fee and a coupon, and the screen prices and submits the
 * order. Pricing is a chain of asynchronous steps. GpsUtil reports a distance to getDistance,
 * which goes through mHander to calculateDistancePrice and computeOrderFee; the server's fee comes
 * back through mHander to setAllPrice, which may query usable coupons and finish in
 * showCouponState. The fields distance, distancePrice, addPrice, instancefee, offerfee, feeDetail,
 * firstLastPrice and lastprice are the shared price state that these steps read and rewrite. A
 * visitor without a stored token first logs in with an SMS code in the register dialog, and
 * authentication then calls sendOrder.
 */
package com.beldetro.kuaid.ui.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.google.android.gms.appindexing.Action;
import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.appindexing.Thing;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.OrderPayDetailInfo;
import com.beldetro.kuaid.net.entity.SmsVerificationRequest;
import com.beldetro.kuaid.net.entity.SubmitOrderInfo;
import com.beldetro.kuaid.net.entity.UserAddressInfo;
import com.beldetro.kuaid.net.entity.UserOfferDetailInfo;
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
import com.beldetro.kuaid.view.IOSDialog;
import com.beldetro.kuaid.view.PriceDetailDialog;
import com.beldetro.kuaid.view.SupportValueDialog;
import com.beldetro.kuaid.view.WheelViewDialog;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as GpsUtil's position listener, which delivers distances or errors, and as
 * WheelViewDialog's listener, which delivers the chosen pickup time; both callbacks write into the
 * shared price and order state below.
 */
public class SendOrderActivity extends BaseActivity implements GpsUtil.GetPositionListenter,WheelViewDialog.ExpressStyleListener{
	/**
	 * Widgets of the register dialog (phone field, SMS code field and get-code button); they are
	 * bound in initRegisterDialog, not in initView.
	 */
	private EditText code, telet;
	private TextView getCode, receive_hint,sender_hint;
	private Dialog registerDialog;
	protected static final String TAG = SendOrderActivity.class.getSimpleName();
	private TextView fromNametv, fromTeltv, fromAddressAreatv,fromAddressdetailtv,toNametv,toTeltv,toAddressAreatv,toAddressdetailtv,coupon_content
	,lastpricetv,weightsmall_tv, isDaopaytv, getTimetv,insurancefeetv,weighthint;
	private UserAddressInfo sendAddressInfo, receiveAddressInfo;
	private CheckBox isAddPriceBox;
	private PriceDetailDialog Detaildialog;
	private WheelViewDialog wheelDialog;
	private SupportValueDialog svdDialog;
	/**
	 * Total before any coupon, set by setAllPrice; setCouponPrice subtracts offerfee from it and
	 * showCouponState puts lastprice back to it.
	 */
	private double firstLastPrice;
	/**
	 * Insurance fee and declared insurance value from SupportValueDialog; both return to zero when
	 * the dialog reports an empty field.
	 */
	private double instancefee, instance;
	/**
	 * Amount shown at the bottom and sent as the payment, rounded to two decimals through df;
	 * while it is zero the submit button refuses the order.
	 */
	private double lastprice;
	/**
	 * sendAddress and receiveAddress hold "lat,lng" strings built from the chosen addresses and
	 * passed to GpsUtil.showTwoPointDistance.
	 */
	private String sendAddress, receiveAddress, userId;
	private EditText goodName_et, weight_et;
	private EditText commentEt;
	private ImageView yuan5img, yuan10img, yuan15img, yuan20img;
	/**
	 * Raw distance from getDistance, displayed divided by 1000; zero means no usable distance, and
	 * both calculateDistancePrice and setAllPrice return early on it.
	 */
	private long distance;
	/**
	 * The four extra-fee images in the order added by setListener; clearOther walks this list to
	 * reset every image except the selected one.
	 */
	private List<View> ImgList = new ArrayList<View>();
	/**
	 * distancePrice is the server's goods fee from the last computeOrderFee; addPrice is the
	 * selected extra of 5, 10, 15 or 20, or zero when none is selected.
	 */
	private double distancePrice = 0, addPrice = 0;
	/**
	 * Latest fee breakdown from computeOrderFee; its premium is part of the total, and while it is
	 * null setAllPrice computes a total of zero.
	 */
	private OrderPayDetailInfo feeDetail;
	private double latitude,longitude;
	private TimerTask mTimerTask;
	/**
	 * Seconds left in the SMS countdown; pollingCode resets it to 60 and each timer tick
	 * decrements it.
	 */
	private int time = 60;
	private DecimalFormat df;
	private TextView distance_tv;
	private RelativeLayout couponly;
	/**
	 * A single timer for the activity; every countdown task is scheduled on it and onDestroy
	 * cancels it.
	 */
	private Timer mTimer = new Timer();
	private UserOfferDetailInfo userOfferDetailInfo;
	/**
	 * Number of usable coupons from the last getUsefulOfferList response; the coupon row opens
	 * only while it is nonzero.
	 */
	private int couponCount = 0;
	private GoogleApiClient client;
	/**
	 * Request codes for onActivityResult: SEND_CODE for the sender address, GET_CODE for the
	 * receiver and GET_COUPON for the coupon picker.
	 */
	private final static int GET_CODE = 1;
	private final static int SEND_CODE = 0;
	private final static int GET_COUPON = 3;
	/**
	 * Created while the activity is constructed on the UI thread, so its messages run there.
	 * Message 0 carries the formatted distance; message 1 carries the fee breakdown from
	 * computeOrderFee.
	 */
	Handler mHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 获取到物品的重量和物品的公里数
			case 0:
				// 展示公里数
				distance_tv.setText((String) msg.obj);
				// 判断物品重量有没有值

				if (!weight_et.getText().toString().isEmpty()) {
					// Prices with the current weight text; if the weight is blank, only the
					// distance label changes until a weight is entered.
					calculateDistancePrice(distance,
							weight_et.getText().toString());
				}

				break;
			// 显示费用详情
			case 1:
				// Only the goods fee is copied here; the premium is read later from feeDetail,
				// which computeOrderFee stored before sending this message.
				OrderPayDetailInfo payDetailInfo = (OrderPayDetailInfo) msg.obj;
				// 物品运费
				distancePrice = payDetailInfo.getGoodsFee();
				// 重新计算总价
				setAllPrice();
				break;
			}
		};
	};
	/**
	 * One listener serves both the screen and the register dialog, dispatching on the clicked
	 * view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.send_order_back:
				// 点击返回
				finish();
				break;
			case R.id.send_layout:
				// 选择发件人
				startAddressManger(SEND_CODE, "from");
				break;
			case R.id.consignee_ly:
				// 选择收货人
				startAddressManger(GET_CODE, "to");
				break;
			case R.id.price:// 总价格
				formPrice();
				Detaildialog.show();
				break;
			case R.id.send_order_clause:// 遵守条约
				startWebRuleActivity("http://www.shipping.example/KY/shippingStatement", "发货契约");
				break;
			case R.id.send_submit:// 下单
				// Drops a second tap that arrives too soon after the first, so a single order is
				// not submitted twice.
				if (DealSecondClickUtil.isFastDoubleClick()) {
					return;
				}
				// The checks run in order and only the first failing one shows a message; a zero
				// lastprice means distance or weight pricing has not succeeded.
				boolean isFinish = true;
				if (sendAddressInfo == null) {
					isFinish = false;
					ToastUtil.showToast(SendOrderActivity.this, "请输入发送地址");

				} else if (receiveAddressInfo == null) {
					isFinish = false;
					ToastUtil.showToast(SendOrderActivity.this, "请输入收件地址");
				} else if (lastprice == 0) {
					isFinish = false;
					ToastUtil.showToast(SendOrderActivity.this, "距离或重量输入不正常");
				} else if (lastprice == 0) {
					isFinish = false;
					ToastUtil.showToast(SendOrderActivity.this, "距离或重量输入不正常");
				}
				if (isFinish) {
					// 去登录，游客登录，用户登陆

					if (isTourist()) {
						// 游客区
						if (registerDialog != null) {
							// For a visitor, the dialog collects a phone number and an SMS code;
							// its submit button leads to loginAndSubmitOrder, and from there to
							// authentication and sendOrder.
							registerDialog.show();
						} else {
							ToastUtil.showToast(SendOrderActivity.this,
									"游客登录，验证码输入出错。");
						}
					} else {
						// 用户区
						sendOrder();
					}
				}
				break;
			case R.id.support_layout:// 已有保价费时带入对话框
				// An existing fee is multiplied by 100 before it is handed back to the dialog; for
				// example, "2.0" becomes "200.0".
				if (!insurancefeetv.getText().toString().isEmpty()) {
					svdDialog.setContent(Double
							.parseDouble(insurancefeetv.getText().toString())
							* 100 + "");
				}
				svdDialog.show();
				break;
			case R.id.couponly:
				// couponCount becomes nonzero only after a priced order, and pricing needs
				// sendAddressInfo, so the adcode is available here. The picked coupon returns in
				// onActivityResult under GET_COUPON.
				if (couponCount != 0) {
					Intent intent = new Intent();
					intent.putExtra("adcode", sendAddressInfo.getAdcode());
					// The goods fee before extras, insurance and coupon is what goes out under the
					// key "lastprice".
					intent.putExtra("lastprice", distancePrice);
					if (userOfferDetailInfo != null) {
						intent.putExtra("userOfferDetail", userOfferDetailInfo);
					}
					intent.setClass(SendOrderActivity.this, CouponActivity.class);
					startActivityForResult(intent, GET_COUPON);
				}
				break;
			case R.id.revert_ly:
				// 到付
				iosdialog.show();
				break;
			case R.id.choose_type:
				// 选择取件时间

				wheelDialog.show();
				break;
			case R.id.price_bottom:
				// 展示价格详情
				if (!Detaildialog.isShowing()) {
					formPrice();
					Detaildialog.show();
				}
				break;
			case R.id.close_phone_dialog:
				// 关闭对话框
				if (registerDialog != null) {
					registerDialog.dismiss();
				}
				break;
			case R.id.getcode:
				// 获取验证码
				getTelCode();
				break;
			case R.id.submit:
				// 点击提交下单
				loginAndSubmitOrder();
				break;
			}
		}
	};
	private IOSDialog iosdialog;
	/**
	 * The chosen answer becomes the label, and the tag becomes 1 only for the answer "是" and 0
	 * otherwise; getViewData parses this tag into the order's to-pay flag.
	 */
	IOSDialog.IOSDialogListener iosDialogListener = new IOSDialog.IOSDialogListener() {

		@Override
		public void isDaopay(String isUserPay) {
			if (isUserPay.equals("是")) {
				isDaopaytv.setTag(1);
			} else {
				isDaopaytv.setTag(0);
			}
			isDaopaytv.setText(isUserPay);
		}
	};
	SupportValueDialog.SupportValueDialogListener sl = new SupportValueDialog.SupportValueDialogListener() {

		@Override
		public void supportMoney(String insurance, String insurancefee) {
			// Three cases: both fields are filled and the fee is numeric, so the values are stored
			// and repriced; both are filled but the fee is not numeric, so nothing changes; either
			// is empty, so insurance is cleared and repriced.
			if (!insurance.isEmpty() && !insurancefee.isEmpty()) {
				// 设置价格哪些项目
				if (PhoneUtil.isDouble(insurancefee)) {
					insurancefeetv.setText(insurancefee);
					instancefee = Double.parseDouble(insurancefee);
					instance = Double.parseDouble(insurance);
					setAllPrice();
				}

			} else {
				insurancefeetv.setText("");
				instancefee = 0;
				instance = 0;
				setAllPrice();
			}

		}
	};
	// 支持五元等
	View.OnClickListener addPriceitemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isAddPriceBox.isChecked()) {
				switch (v.getId()) {
				case R.id.yuan5:
					// 5元则去存5元

					changeState(v, 5, R.drawable.yuan5selected, R.drawable.yuan5);

					break;
				case R.id.yuan10:
					changeState(v, 10, R.drawable.yuan10selected,
							R.drawable.yuan10);

					break;
				case R.id.yuan15:
					changeState(v, 15, R.drawable.yuan15selected,
							R.drawable.yuan15);

					break;
				case R.id.yuan20:
					changeState(v, 20, R.drawable.yuan20selected,
							R.drawable.yuan20);

					break;
				}
			}
		}
	};
	// 重量改变监听
	TextWatcher watcher = new TextWatcher() {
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
			// The Editable is turned into a String for PhoneUtil.isDouble.
			String weight = s + "";
			// 重量为空或不是数字（如只输入"."）时清空价格
			if (!PhoneUtil.isDouble(weight)) {
				weightsmall_tv.setText("");
				distancePrice = 0;
				lastprice = 0;
				lastpricetv.setText(lastprice + "");
				lastpricetv.setClickable(false);
				findViewById(R.id.price_bottom).setClickable(false);
			} else if (Double.parseDouble(s + "") < 1) {
				// setText re-enters this watcher with "1.0", which takes the 1–50 branch; for
				// example, typing "0.5" ends with the field showing 1.0 and a price for 1 kg.
				weight_et.setText("1.0");
				calculateDistancePrice(distance, "1");
                 weighthint.setVisibility(View.INVISIBLE);
				ToastUtil.showToast(SendOrderActivity.this, "重量不能小于1kg");
			} else if (Double.parseDouble(s + "") <= 50) {
				// 重量在1-50之间，计算重量
				calculateDistancePrice(distance, s + "");
				weightsmall_tv.setText(weight);
				weighthint.setVisibility(View.INVISIBLE);
				
				// The hint is shown only when the weight equals exactly 5, the value the field
				// starts with.
				if (Double.parseDouble(s + "")==5) {
					weighthint.setVisibility(View.VISIBLE);
				} 
			} else {
				// 超过50
				weight_et.setText("50.0");
				calculateDistancePrice(distance, "50");
				weighthint.setVisibility(View.INVISIBLE);
				ToastUtil.showToast(SendOrderActivity.this, "重量不能超过50kg");
			}
		}
	};
	CompoundButton.OnCheckedChangeListener checkBoxChangeListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Unchecking resets every image and the extra to zero. Image tags cannot change while
			// the box is unchecked, so on checking, changeState always selects the 5 image.
			if (!isChecked) {
				clearOther(null);
				addPrice = 0;
			} else {
				changeState(yuan5img, 5, R.drawable.yuan5selected, R.drawable.yuan5);
			}

			setAllPrice();
		}
	};
	/**
	 * Refreshes an address that was edited elsewhere while this screen holds it, matching on the
	 * address id, and recomputes the distance.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.ikyit.order.address_reset_broadcast")) {
				// 修改地址数据
				UserAddressInfo info = (UserAddressInfo) intent
						.getSerializableExtra("UserAddressInforeset");
				if (info != null) {

					// The sender and the receiver are checked separately, so an address used as
					// both is refreshed in both places.
					if (sendAddressInfo != null) {
						// 被修改的是发件地址
						if (sendAddressInfo.getId() == info.getId()) {
							// 调用地址的内容去填入
							sendAddressInfo = info;
							fromNametv.setText(info.getName());
							fromTeltv.setText(info.getTel());
							fromAddressAreatv.setText(info.getAddressArea());
							fromAddressdetailtv.setText(info.getAddressDetail()
									+ info.getAddressAccurate());
							sender_hint.setVisibility(View.GONE);
							sendAddress = info.getLat() + "," + info.getLng();
							String fromAddressArea = fromAddressAreatv.getText()
									.toString();
							String toAddressArea = toAddressAreatv.getText()
									.toString();
							// The distance is recomputed only when both area labels are filled,
							// that is, once both addresses have been chosen.
							if (!fromAddressArea.isEmpty()&&!toAddressArea.isEmpty()) {
								// 计算两点距离
								GpsUtil.getInstance(SendOrderActivity.this)
										.showTwoPointDistance(sendAddress,
												receiveAddress);

							}
						}
					}
					if (receiveAddressInfo != null) {
						if (receiveAddressInfo.getId() == info.getId()) {
							toNametv.setText(info.getName());
							toTeltv.setText(info.getTel());
							toAddressAreatv.setText(info.getAddressArea());
							toAddressdetailtv.setText(info.getAddressDetail()
									+ info.getAddressAccurate());
							receive_hint.setVisibility(View.GONE);
							receiveAddress = info.getLat() + "," + info.getLng();
							receiveAddressInfo = info;
							String fromAddressArea = fromAddressAreatv.getText()
									.toString();
							String toAddressArea = toAddressAreatv.getText()
									.toString();
							if (!fromAddressArea.isEmpty()&&!toAddressArea.isEmpty()) {
								// 计算两点距离
								GpsUtil.getInstance(SendOrderActivity.this)
										.showTwoPointDistance(sendAddress,
												receiveAddress);

							}
						}
					}
				}

			}
		}
	};

	/**
	 * initView must run before setListener, which attaches listeners to the views it finds. It
	 * must also run before initDate, whose network response writes into those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_order);
		initView();
		setListener();
		initDate();
		regisetBroadcast();
		client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
	}

	private void initDate() {
		// "#.00" always gives two decimals; for example, 12.5 becomes "12.50" and 0.5 becomes
		// ".50", which Double.parseDouble reads back as 0.5.
		df = new DecimalFormat("#.00");
		// 用户id
		userId = SharedPreferencesUtils.getParam(SendOrderActivity.this,
				"id", "").toString();
		getMyDefAddress();
	}

	/**
	 * 获取发件人地址数据
	 */
	private void getMyDefAddress() {
		// Loads the user's default address into the sender fields. The progress dialog opened here
		// is closed in the finally block or in the error listener.
		ProgressDialogUtil.getInstance().showProgressDialog(
				SendOrderActivity.this);
		VolleyUtil.getInstance(this).getMyDefAddress(
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppLog.e(TAG + "getMyDefAddress:"
								+ response.toString());
						try {
							if (response.getString("code").equals(
									"10000")) {
								// 获取数据成功
								if (response.getString("data") != null
										&& !response.getString("data").isEmpty()
										&& !response.getString("data").equals(
												"null")) {
									// Falls back to a fixed adcode when no city selection has been
									// saved under this key.
									String adcode = SharedPreferencesUtils
											.getParam(
													SendOrderActivity.this,
													"beldatec_clientselectadcode",
													"320110").toString();
									UserAddressInfo saddress = new Gson()
											.fromJson(
													response.getString("data"),
													new TypeToken<UserAddressInfo>() {
													}.getType());
									// The default address is used only when its city adcode,
									// derived through StringUtils.getCityAdcodeByDistrict, equals
									// that of the saved selection; otherwise the sender stays
									// empty. No distance is requested here.
									if (StringUtils
											.getCityAdcodeByDistrict(adcode)
											.equals(StringUtils
													.getCityAdcodeByDistrict(saddress
															.getAdcode()))) {
										sendAddressInfo = saddress;
										// 填入地址为新地址
										fromNametv.setText(sendAddressInfo
												.getName());
										fromTeltv.setText(sendAddressInfo
												.getTel());
										fromAddressAreatv
												.setText(sendAddressInfo
														.getAddressArea());
										fromAddressdetailtv
												.setText(sendAddressInfo
														.getAddressDetail()
														+ sendAddressInfo
																.getAddressAccurate());
										sender_hint.setVisibility(View.GONE);
										sendAddress = sendAddressInfo.getLat()
												+ ","
												+ sendAddressInfo.getLng();

									}

								}

							} else {
								// 失败，不作处理
								AppLog.e(TAG + "getMyDefAddress fail");
							}
						} catch (Exception e) {
							AppLog.e(TAG + "getMyDefAddress fail");

						} finally {
							// Runs on success, failure and parse exceptions alike, so the progress
							// dialog never stays open after a response.
							ProgressDialogUtil.getInstance().dismissDialog();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						AppLog.e(TAG + "getMyDefAddress fail");
						ProgressDialogUtil.getInstance().dismissDialog();
					}
				});

	}

	/**
	 * Binds the screen's views, creates the dialogs and wires their listeners. It also sets
	 * defaults for the pay flag, pickup time, coupon label and weight.
	 */
	private void initView() {
		fromNametv = (TextView) findViewById(R.id.fromNametv);
		fromTeltv = (TextView) findViewById(R.id.fromTeltv);
		fromAddressAreatv = (TextView) findViewById(R.id.fromAddressAreatv);
		fromAddressdetailtv = (TextView) findViewById(R.id.fromAddressdetailtv);
		sender_hint = (TextView) findViewById(R.id.sender_hint);
		// 收货地址
		toNametv = (TextView) findViewById(R.id.toNametv);
		toTeltv = (TextView) findViewById(R.id.toTeltv);
		toAddressAreatv = (TextView) findViewById(R.id.toAddressAreatv);
		toAddressdetailtv = (TextView) findViewById(R.id.toAddressdetailtv);
		receive_hint = (TextView) findViewById(R.id.receive_hint);
		goodName_et = (EditText) findViewById(R.id.goodName_et);
		weight_et = (EditText) findViewById(R.id.weight_et);
		weighthint = (TextView) findViewById(R.id.weighthint);
		insurancefeetv = (TextView) findViewById(R.id.insurancefee);
		isDaopaytv = (TextView) findViewById(R.id.isdaopay);
		// Default answer with tag 0; iosDialogListener later sets tag 1 only for the answer "是".
		isDaopaytv.setText("否");
		isDaopaytv.setTag(0);
		getTimetv = (TextView) findViewById(R.id.get_time);
		// 添加金额
		isAddPriceBox = (CheckBox) findViewById(R.id.isAddPriceBox);
		yuan5img = (ImageView) findViewById(R.id.yuan5);
		yuan10img = (ImageView) findViewById(R.id.yuan10);
		yuan15img = (ImageView) findViewById(R.id.yuan15);
		yuan20img = (ImageView) findViewById(R.id.yuan20);
		couponly = (RelativeLayout) findViewById(R.id.couponly);
		coupon_content = (TextView) findViewById(R.id.coupon_content);
		coupon_content.setText("0张可用");
		commentEt = (EditText) findViewById(R.id.commentet);
		// 最下面的价格
		lastpricetv = (TextView) findViewById(R.id.price);
		weightsmall_tv = (TextView) findViewById(R.id.weightsmall_tv);

		distance_tv = (TextView) findViewById(R.id.distance_tv);
		// 详情对话框
		Detaildialog = new PriceDetailDialog(this);
		// 取件时间选择
		wheelDialog = new WheelViewDialog(this);
		wheelDialog.setListener(this);
		iosdialog = new IOSDialog(this);
		iosdialog.setListener(iosDialogListener);
		svdDialog = new SupportValueDialog(this);
		svdDialog.setListener(sl);
		initRegisterDialog();
		getTimetv.setText("立即取件");
		// Tag 0L marks immediate pickup; getStyle replaces it with a time in milliseconds, and
		// getViewData sends it as the will-date.
		getTimetv.setTag(0L);

		// 重量初始化为5
		weight_et.setText("5");
		weightsmall_tv.setText("5");
	}

	/**
	 * The get-code button starts disabled; mTextWatcher enables it once the phone field holds a
	 * valid mobile number.
	 */
	private void initRegisterDialog() {
		registerDialog = new Dialog(this, R.style.KYBaseDialog);
		registerDialog.setContentView(R.layout.dialog_register);
		telet = (EditText) registerDialog.findViewById(R.id.tel);
		code = (EditText) registerDialog.findViewById(R.id.idcode);
		code.addTextChangedListener(mCodeWatcher);
		getCode = (TextView) registerDialog.findViewById(R.id.getcode);
		telet.addTextChangedListener(mTextWatcher);
		getCode.setOnClickListener(onClickListener);
		registerDialog.findViewById(R.id.close_phone_dialog).setOnClickListener(
				onClickListener);
		registerDialog.findViewById(R.id.submit).setOnClickListener(
				onClickListener);
		getCode.setClickable(false);
		getCode.setEnabled(false);
	}

	@Override
	public void getPostion(AMapLocation map) {

	}

	@Override
	public void getDistance(long distance) {
		AppLog.e(TAG + "distance:" + distance);
		// A local formatter that shadows the field df; the pattern "######0.00" keeps a leading
		// zero, so 500 gives "0.50".
		DecimalFormat df = new DecimalFormat("######0.00");
		String result = df.format(distance / 1000.0);
		this.distance = distance;
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = result;
		mHander.sendMessage(msg);
	}

	@Override
	public void getCodeLatAndLng(double latitude, double longitude,
			String adcode, int code) {

	}

	@Override
	public void getException(int code) {
		if (code == 1) {
			// 距离计算出错
			distance = 0;
			// 设置显示价格状态
			distancePrice = 0;
			lastprice = 0;
			lastpricetv.setText(lastprice + "");
			lastpricetv.setClickable(false);
			distance_tv.setText("");
			findViewById(R.id.price_bottom).setClickable(false);
			ToastUtil.showToast(this, "您输入的地址，无法算出距离");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			if (requestCode == GET_COUPON) {
				userOfferDetailInfo = (UserOfferDetailInfo) data
						.getSerializableExtra("userOfferDetailInfo");
				// 将设置的优惠券设置上去
				if (userOfferDetailInfo != null) {
					coupon_content.setText("-"+userOfferDetailInfo.getOffer()+"元");
					coupon_content.setTextColor(getResources().getColor(
							R.color.title_color));
					couponly.setClickable(true);
					setCouponPrice(userOfferDetailInfo);
				} else {
					// No coupon was chosen, so the discount is dropped and showCouponState
					// restores the price to firstLastPrice.
					offerfee = 0;
					showCouponState();

				}

			} else {
				UserAddressInfo info = (UserAddressInfo) data
						.getSerializableExtra("UserAddressInfo");
				// An address is accepted only with result code 1 and only under its own request
				// code; for any other combination, the fields stay unchanged.
				if (info != null)
					if (requestCode == SEND_CODE && resultCode == 1) {
						// 判断地址是否一样
						if (isLatlngSame(receiveAddressInfo, info)) {
							// 地址相同
							if (receiveAddressInfo.getAddressDetail().equals(
									info.getAddressDetail())) {
								ToastUtil.showToast(this, "发货和收货地址不可为同一地址");
								return;
							}
						}

						fromNametv.setText(info.getName());
						fromTeltv.setText(info.getTel());
						fromAddressAreatv.setText(info.getAddressArea());
						fromAddressdetailtv.setText(info.getAddressDetail()
								+ info.getAddressAccurate());
						sender_hint.setVisibility(View.GONE);
						sendAddress = info.getLat() + "," + info.getLng();
						sendAddressInfo = info;

					} else if (requestCode == GET_CODE && resultCode == 1) {
						// 判断地址是否一样
						if (isLatlngSame(sendAddressInfo, info)) {
							// 地址相同
							if (sendAddressInfo.getAddressDetail().equals(
									info.getAddressDetail())) {
								ToastUtil.showToast(this, "发货和收货地址不可为同一地址");
								return;
							}
						}
						toNametv.setText(info.getName());
						toTeltv.setText(info.getTel());
						toAddressAreatv.setText(info.getAddressArea());
						toAddressdetailtv.setText(info.getAddressDetail()
								+ info.getAddressAccurate());
						receive_hint.setVisibility(View.GONE);
						receiveAddress = info.getLat() + "," + info.getLng();
						receiveAddressInfo = info;
					}

				// Runs for every address result, even a rejected or ignored one; it recomputes the
				// distance only when both area labels are already filled.
				String fromAddressArea = fromAddressAreatv.getText().toString();
				String toAddressArea = toAddressAreatv.getText().toString();
				if (!fromAddressArea.isEmpty() && !toAddressArea.isEmpty()) {
					// 计算两点距离
					GpsUtil.getInstance(getApplication()).showTwoPointDistance(
							sendAddress, receiveAddress);

				}
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Compares coordinates after rounding to two decimals; for example, 31.2345 and 31.2312 both
	 * round to 31.23 and count as the same. Either address being null counts as different.
	 */
	private boolean isLatlngSame(UserAddressInfo data1, UserAddressInfo data2) {
		if (data1 != null && data2 != null) {
			if (DoubleRound(data1.getLat()) == DoubleRound(data2.getLat())
					&& DoubleRound(data1.getLng()) == DoubleRound(data2.getLng())) {
				return true;
			}
		}
		return false;

	}

	/**
	 * Rounds half up to two decimals through BigDecimal; for example, 118.786 gives 118.79.
	 */
	private double DoubleRound(double data) {
		BigDecimal b = new BigDecimal(data);
		return b.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();

	}

	/**
	 * Attaches the GPS listener and the click handlers. The price views start unclickable and
	 * become clickable once setAllPrice or showCouponState has a price.
	 */
	private void setListener() {
		GpsUtil.getInstance(getApplicationContext()).addPositionListener(this);
		lastpricetv.setOnClickListener(onClickListener);
		findViewById(R.id.price_bottom).setOnClickListener(onClickListener);
		lastpricetv.setClickable(false);
		findViewById(R.id.price_bottom).setClickable(false);
		findViewById(R.id.choose_type).setOnClickListener(onClickListener);
		findViewById(R.id.support_layout).setOnClickListener(onClickListener);
		findViewById(R.id.send_layout).setOnClickListener(onClickListener);
		findViewById(R.id.consignee_ly).setOnClickListener(onClickListener);
		findViewById(R.id.revert_ly).setOnClickListener(onClickListener);
		findViewById(R.id.send_order_back).setOnClickListener(onClickListener);
		findViewById(R.id.send_order_clause).setOnClickListener(onClickListener);
		findViewById(R.id.send_submit).setOnClickListener(onClickListener);
		findViewById(R.id.couponly).setOnClickListener(onClickListener);
		couponly.setClickable(false);
		weight_et.addTextChangedListener(watcher);
		// Leaving the weight field empty refills it with "5", which the weight watcher then
		// prices.
		weight_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					if (weight_et.getText().toString().isEmpty()) {
						weight_et.setText("5");
					}
					
				}
			}
		});
		isAddPriceBox.setOnCheckedChangeListener(checkBoxChangeListener);
		// Tag 0 means unselected and 1 means selected; changeState and clearOther read and write
		// these tags.
		yuan5img.setTag(0);
		yuan10img.setTag(0);
		yuan15img.setTag(0);
		yuan20img.setTag(0);
		yuan5img.setOnClickListener(addPriceitemClick);
		yuan10img.setOnClickListener(addPriceitemClick);
		yuan15img.setOnClickListener(addPriceitemClick);
		yuan20img.setOnClickListener(addPriceitemClick);
		ImgList.add(yuan5img);
		ImgList.add(yuan10img);
		ImgList.add(yuan15img);
		ImgList.add(yuan20img);
	}

	/**
	 * Logs in with the phone number as username and the SMS code as password. On success, it
	 * stores the token in preferences, sets it as the request header and calls authentication.
	 */
	private void loginAndSubmitOrder() {
		String password = code.getText().toString();
		String username = telet.getText().toString();
		if (TextUtils.isEmpty(username)) {
			Toast.makeText(this, "请输入手机号", Toast.LENGTH_LONG).show();
		} else if (username.length() < 11) {
			Toast.makeText(this, "您输入的手机号格式不正确", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(password)) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
		} else {
			Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					ProgressDialogUtil.getInstance().dismissDialog();
					// 响应中含登录令牌，只记录返回码
					Log.e(TAG, "login response code: " + response.optString("code"));
					try {
						String code = response.getString("code");
						if (code.equals("10000")) {
							SharedPreferencesUtils.setParam(
									SendOrderActivity.this,
									"beldatec_clienttoken",
									response.getString("data").toString());
							UserConfigure.instance()
									.setHttpHeader(
											"X-BELDATEC-APP-Token",
											response.getString("data")
													.toString());
							authentication();
						} else {
							Toast.makeText(
									SendOrderActivity.this,
									UserConfigure.getRequestRsStr(code,
											response.getString("desc")), Toast.LENGTH_LONG)
									.show();
						}
					} catch (JSONException e1) {
						Toast.makeText(SendOrderActivity.this,
								" 数据异常，请稍后在试", Toast.LENGTH_SHORT).show();
					}
				}
			};
			Response.ErrorListener errorListener = new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					ProgressDialogUtil.getInstance().dismissDialog();
					Log.e(TAG, "login errorresponse data: " + error.toString());
					Toast.makeText(SendOrderActivity.this, "网络异常 ，请稍后再试...", Toast.LENGTH_LONG)
							.show();
				}
			};
			VolleyUtil.getInstance(this).login(username, password,
					5, response, errorListener);
			// Shown after the request is queued; both the success and the error listener dismiss
			// it.
			ProgressDialogUtil.getInstance().showProgressDialog(this);
		}
	}

	/**
	 * Opens the address screen, passing the current address of that side so it can be edited, when
	 * one exists; the result returns in onActivityResult under the given request code.
	 */
	public void startAddressManger(int requestCode, String type) {
		// 跳转
		Intent intent = new Intent();
		intent.putExtra("type", type);
		if (type.equals("to")) {
			if (receiveAddressInfo != null) {
				intent.putExtra("UserAddressInfo", receiveAddressInfo);
			}
		} else {
			if (sendAddressInfo != null) {
				intent.putExtra("UserAddressInfo", sendAddressInfo);
			}
		}
		intent.putExtra("restrict", true);
		intent.setClass(SendOrderActivity.this, AddAddressActivity.class);
		startActivityForResult(intent, requestCode);
	}

	private void startWebRuleActivity(String path, String title) {
		Intent intent = new Intent(SendOrderActivity.this,
				WebRuleActivity.class);
		intent.putExtra(WebRuleActivity.REWORD_URL, path);
		intent.putExtra(WebRuleActivity.TITLE, title);
		startActivity(intent);
	}

	/**
	 * 下单
	 */
	private void sendOrder() {
		SubmitOrderInfo mOrder = getViewData();
		if (mOrder != null) {
			ProgressDialogUtil.getInstance().showProgressDialog(this);
			VolleyUtil.getInstance(this).sendOrder(mOrder,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							AppLog.e(TAG + "sendorder:" + response.toString());
							ProgressDialogUtil.getInstance().dismissDialog();
							try {
								if (response.getString("code").equals(
										"10000")) {

									Intent intent = new Intent(
											SendOrderActivity.this,
											GpsLocalActivity.class);
									intent.putExtra("fromAddress",
											sendAddressInfo);
									intent.putExtra("toAddress",
											receiveAddressInfo);
									intent.putExtra("orderId",
											response.getString("data"));
									intent.putExtra("OrderType", 1);
									startActivity(intent);
									finish();
									// Resets the stored profit_price preference to "0.00" after a
									// successful order.
									SharedPreferencesUtils.setParam(
											SendOrderActivity.this,
											"profit_price", "0.00");

								} else {
									Toast.makeText(
											SendOrderActivity.this,
											UserConfigure
													.getRequestRsStr(
															response.getString("code"),
															response.getString("desc")),
											Toast.LENGTH_LONG).show();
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
							Toast.makeText(SendOrderActivity.this,
									"网络异常，请重试...", Toast.LENGTH_LONG).show();
						}
					});
		}
	}

	/**
	 * 获得文本框中值
	 */
	private SubmitOrderInfo getViewData() {
		if (getTimetv.getTag() == null) {
			ToastUtil.showToast(this, "请选择预约取件时间");
			return null;
		} else {
			SubmitOrderInfo mOrder = new SubmitOrderInfo();
			mOrder.setFromName(sendAddressInfo.getName());
			mOrder.setFromTel(sendAddressInfo.getTel());
			// Area and the rest of the address are joined with "&", and the detail and accurate
			// parts follow directly after.
			mOrder.setFromAddress(sendAddressInfo.getAddressArea() + "&"
					+ sendAddressInfo.getAddressDetail()
					+ sendAddressInfo.getAddressAccurate());
			mOrder.setFromLat(sendAddressInfo.getLat());
			mOrder.setFromLng(sendAddressInfo.getLng());
			mOrder.setAdcode(Long.parseLong(sendAddressInfo.getAdcode()));

			mOrder.setToName(receiveAddressInfo.getName());
			mOrder.setToTel(receiveAddressInfo.getTel());
			mOrder.setToAddress(receiveAddressInfo.getAddressArea() + "&"
					+ receiveAddressInfo.getAddressDetail()
					+ receiveAddressInfo.getAddressAccurate());
			mOrder.setToLat(receiveAddressInfo.getLat());
			mOrder.setToLng(receiveAddressInfo.getLng());
			mOrder.setGoodName(goodName_et.getText().toString());
			mOrder.setWeight(Double.parseDouble(weight_et.getText().toString()));
			if (userOfferDetailInfo != null) {
				mOrder.setUserOfferId(userOfferDetailInfo.getId());
			}

			// The fee breakdown mirrors the shared price fields at submit time; the VIP discount
			// is always sent as 0.
			OrderPayDetailInfo paydetail = new OrderPayDetailInfo();
			paydetail.setGoodsFee(distancePrice);
			paydetail.setGoodsFeeIncrease(addPrice);
			paydetail.setInsuranceValue(instance);
			paydetail.setInsuranceFee(instancefee);
			paydetail.setOfferFee(offerfee);
			paydetail.setPayMent(lastprice);
			paydetail.setVipMinusFee(0);

			mOrder.setFeeDetail(paydetail);
			mOrder.setIsToPay(Integer.parseInt(isDaopaytv.getTag().toString()));
			// The tag is 0 for immediate pickup, or the epoch milliseconds set by getStyle.
			mOrder.setWillDate(Long.parseLong(getTimetv.getTag().toString()));
			mOrder.setDistance(distance);
			mOrder.setCompanyId(1);
			mOrder.setOrderType(1);
			mOrder.setComment(commentEt.getText().toString());
			return mOrder;
		}
	}

	/**
	 * Enables the get-code button only for a valid mobile number. For an invalid number it resets
	 * the submit button's background, and it also shows a toast when the number already has 11
	 * characters.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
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
			String number = telet.getText().toString();
			boolean isOk = Validator.isMobile(number);
			if (isOk) {
				// 可以获取
				getCode.setClickable(true);
				getCode.setEnabled(true);
				getCode.setTextColor(getResources().getColor(
						R.color.title_color));
			} else {
				registerDialog.findViewById(R.id.submit).setBackgroundResource(
						R.drawable.dialog_btn_bg);
				if (telet.getText().length() == 11) {
					Toast.makeText(SendOrderActivity.this, "您输入的手机号格式不正确",
							Toast.LENGTH_SHORT).show();
				}
				getCode.setClickable(false);
				getCode.setEnabled(false);
				getCode.setTextColor(getResources()
						.getColor(R.color.text_grey));
			}
		}
	};
	/**
	 * Highlights the submit button when the number is valid and the code has exactly 6 characters;
	 * this only changes the look, and loginAndSubmitOrder performs its own checks.
	 */
	private TextWatcher mCodeWatcher = new TextWatcher() {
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
			String number = telet.getText().toString();
			boolean isOk = Validator.isMobile(number);
			String codeStr = code.getText().toString();
			if (isOk && codeStr.length() == 6) {
				// 可以提交
				registerDialog.findViewById(R.id.submit).setBackgroundResource(
						R.drawable.dialog_btn_bg_canpress);
			} else {
				registerDialog.findViewById(R.id.submit).setBackgroundResource(
						R.drawable.dialog_btn_bg);
			}
		}
	};
	/**
	 * Coupon discount currently applied to lastprice; zero when no coupon is in use.
	 */
	private double offerfee;

	@Override
	public void getStyle(String days, String hours, String miuntes) {
		long getlettertime;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		if (hours.equals("立即取件")) {
			getTimetv.setText("立即取件");
			getlettertime = 0;
		} else {
			getTimetv.setText(days + "  " + hours + ":" + miuntes);
			Calendar cal = Calendar.getInstance();
			cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hours));
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MINUTE, Integer.parseInt(miuntes));
			cal.set(Calendar.MILLISECOND, 0);
			if (days.equals("今天")) {
				getlettertime = cal.getTimeInMillis();
				AppLog.d("取件时间:" + sdf.format(new Date(getlettertime)));
			} else {
				cal.add(Calendar.DAY_OF_MONTH, 1);
				getlettertime = cal.getTimeInMillis();
				AppLog.d("取件时间:" + sdf.format(new Date(getlettertime)));
			}
		}
		getTimetv.setTag(getlettertime);
	}

	/**
	 * Subtracts the coupon from the pre-coupon total; for example, a total of 22 and an offer of 5
	 * give 17.0. firstLastPrice is left unchanged so the coupon can be removed later.
	 */
	private void setCouponPrice(UserOfferDetailInfo userOfferDetail) {
		offerfee = userOfferDetail.getOffer();
		lastprice = firstLastPrice - offerfee;
		lastprice = Double.parseDouble(df.format(lastprice));
		lastpricetv.setText(lastprice + "");
	}

	/**
	 * Fills the price-detail dialog with two-decimal strings, using "0.00" for each zero amount;
	 * the profit item is always "0.00".
	 */
	public void formPrice() {

		// 价格详情各项
		String distanceP = "0.00";
		String addP = "0.00";
		String profitP = "0.00";
		String instancef = "0.00";
		String lastP = "0.00";
		String premiumP = "0.00";
		String offerP = "0.00";

		if (distancePrice != 0) {
			distanceP = df.format(distancePrice);
		}
		if (addPrice != 0) {
			addP = df.format(addPrice);
		}
		if (instancefee != 0) {
			instancef = df.format(instancefee);
		}
		if (lastprice != 0) {
			lastP = df.format(lastprice);
		}

		// The premium text comes from the limmt_price string resource formatted with feeDetail's
		// premium; while feeDetail is null, it stays "0.00".
		if (feeDetail != null) {
			premiumP = String.format(getResources().getString(
					R.string.limmt_price), feeDetail.getGoodsFeePremium());
		}
		if (offerfee != 0) {
			offerP = df.format(offerfee);
		}

		Detaildialog.setPrice(distanceP, addP, profitP, instancef, lastP,
				premiumP, offerP);
	}

	// 附加状态
	public void changeState(View v, double price, int resIdselected, int resId) {
		if ((Integer) v.getTag() == 0) {
			((ImageView) (v)).setImageResource(resIdselected);
			// 当前选择后的状态的金额
			addPrice = price;
			v.setTag(1);
			clearOther(v);
		} else {
			((ImageView) (v)).setImageResource(resId);
			addPrice = 0;
			v.setTag(0);
		}
		setAllPrice();
	}

	/**
	 * Resets every extra-fee image except v to its plain drawable and tag 0. v is removed from the
	 * list for the loop and re-added at the end, so the list order can change; a null v resets all
	 * four.
	 */
	private void clearOther(View v) {
		if (ImgList.contains(v)) {
			ImgList.remove(v);
		}

		for (int i = 0; i < ImgList.size(); i++) {
			switch (ImgList.get(i).getId()) {
			case R.id.yuan5:
				((ImageView) ImgList.get(i))
						.setImageResource(R.drawable.yuan5);
				ImgList.get(i).setTag(0);
				break;
			case R.id.yuan10:
				((ImageView) ImgList.get(i)).setImageResource(R.drawable.yuan10);
				ImgList.get(i).setTag(0);
				break;
			case R.id.yuan15:
				((ImageView) ImgList.get(i)).setImageResource(R.drawable.yuan15);
				ImgList.get(i).setTag(0);
				break;
			case R.id.yuan20:
				((ImageView) ImgList.get(i)).setImageResource(R.drawable.yuan20);
				ImgList.get(i).setTag(0);
				break;
			default:
				break;
			}
		}
		if (v != null) {
			ImgList.add(v);
		}
	}

	/**
	 * Returns early until a distance, a numeric weight and a goods fee all exist. The total is
	 * goods fee plus extra plus insurance fee plus premium; for example, 12 + 5 + 2 + 3 gives
	 * 22.0.
	 */
	public void setAllPrice() {
		if (distance == 0 || !PhoneUtil.isDouble(weight_et.getText().toString())
				|| distancePrice == 0) {
			return;
		}

		double last = 0;
		if (feeDetail != null)
			last = distancePrice
					+ addPrice
					+ instancefee + feeDetail.getGoodsFeePremium();
		lastprice = Double.parseDouble(df.format(last));
		firstLastPrice = lastprice;
		// A coupon is kept only while its amount limit is below the goods fee. For example, with a
		// limit of 10, a goods fee of 12 keeps it and 8 drops it, which then queries the coupons
		// usable for 8.
		if (userOfferDetailInfo != null
				&& userOfferDetailInfo.getAmountLimit() < distancePrice) {

			setCouponPrice(userOfferDetailInfo);
		} else {
			offerfee = 0;
			userOfferDetailInfo = null;
			getUsefulOfferList(distancePrice);
		}

		// When a coupon was kept, lastprice here is already the discounted value set by
		// setCouponPrice.
		lastpricetv.setText(lastprice + "");
		lastpricetv.setClickable(true);
		findViewById(R.id.price_bottom).setClickable(true);

	}

	/**
	 * On Android 13 and later, the receiver is registered as not exported, so only broadcasts from
	 * this app reach it.
	 */
	public void regisetBroadcast() {
		// 注册广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.ikyit.order.address_reset_broadcast");
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(broadcastReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(broadcastReceiver, intentFilter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (registerDialog != null) {
			if (registerDialog.isShowing()) {
				registerDialog.dismiss();
			}
			registerDialog.dismiss();
		}

		unregisterReceiver(broadcastReceiver);
		// 移除gps回调
		GpsUtil.getInstance(this).cancleListenerGps(this);
		mTimer.cancel();
	}

	/**
	 * 进行计算获取价格
	 * 
	 * @param distance
	 * @param weight
	 */
	private void calculateDistancePrice(long distance, String weight) {
		if (distance == 0) {
			return;
		}
		if (!PhoneUtil.isDouble(weight)) {
			ToastUtil.showToast(this, "输入重量的格式不对");
			return;
		}
		// 计算基本金额
		computeOrderFee(Double.parseDouble(weight), distance);

	}

	/**
	 * Asks the server to price the given weight and distance for the sender's adcode, passing two
	 * further amounts as 0.00. Without a sender address, nothing is sent.
	 */
	public void computeOrderFee(double weigtht, long distance) {
		if (sendAddressInfo != null) {
			VolleyUtil.getInstance(this).computeOrderFee(weigtht, distance,
					0.00, 0.00,
					Integer.parseInt(sendAddressInfo.getAdcode()),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							AppLog.d("computeOrderFee:" + response.toString());
							try {
								if (response.getString("code").equals(
										"10000")) {
									// getJSONObject throws JSONException when data is absent or
									// not an object, and the catch below then reports a pricing
									// error.
									response.getJSONObject("data");
									Gson gson = new Gson();
									feeDetail = gson
											.fromJson(
													response.getJSONObject(
															"data").toString(),
													new TypeToken<OrderPayDetailInfo>() {
													}.getType());
									Message msg = Message.obtain();
									msg.what = 1;
									msg.obj = feeDetail;
									// The result is forwarded to mHander as message 1, which
									// copies the goods fee and calls setAllPrice.
									mHander.sendMessage(msg);
								} else {
									Toast.makeText(
											SendOrderActivity.this,
											UserConfigure
													.getRequestRsStr(response
															.getString("code"),
															response.getString("desc")),
											Toast.LENGTH_LONG).show();
								}
							} catch (JSONException e) {
								ToastUtil.showToast(SendOrderActivity.this,
										"价格计算有误");
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							ToastUtil.showToast(SendOrderActivity.this,
									"价格计算有误");
						}
					});
		}

	}

	/**
	 * App Indexing 页面动作
	 */
	public Action getIndexApiAction() {
		Thing object = new Thing.Builder().setName("SendOrder Page")
				.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]")).build();
		return new Action.Builder(Action.TYPE_VIEW).setObject(object)
				.setActionStatus(Action.STATUS_TYPE_COMPLETED).build();
	}

	@Override
	public void onStart() {
		super.onStart();
		// The client must be connected before start is reported; onStop reports the end before
		// disconnecting, the reverse order.
		client.connect();
		AppIndex.AppIndexApi.start(client, getIndexApiAction());
	}

	@Override
	public void onStop() {
		super.onStop();
		AppIndex.AppIndexApi.end(client, getIndexApiAction());
		client.disconnect();
	}

	/**
	 * 判断是否为游客（未保存登录令牌）
	 * 
	 * @return
	 */
	public boolean isTourist() {
		// A missing token comes back as the default "", so both a missing value and an empty value
		// make the user a visitor.
		Object obj = SharedPreferencesUtils.getParam(this,
				"beldatec_clienttoken", "");
		if (obj == null || obj.toString().equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * 获取验证码
	 */
	private void getTelCode() {
		// The button is disabled as soon as the request is made; the failure paths enable it
		// again, and on success pollingCode keeps it disabled during the countdown.
		getVerificationCode();
		getCode.setClickable(false);
		getCode.setEnabled(false);
	}

	/**
	 * 请求短信验证码
	 */
	private void getVerificationCode() {
		Response.Listener<JSONObject> response = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				Log.e(TAG, "register response data: " + response.toString());
				try {
					if (response.getString("code").equals(
							"10000")) {
						// On success the countdown starts; on a failure code, an exception or a
						// network error, the button is enabled again at once.
						pollingCode();
						Toast.makeText(SendOrderActivity.this, "发送验证码成功.",
								Toast.LENGTH_LONG).show();
					} else {
						getCode.setClickable(true);
						getCode.setEnabled(true);
						Toast.makeText(
								SendOrderActivity.this,
								UserConfigure.getRequestRsStr(
										response.getString("code"),
										response.getString("desc")),
								Toast.LENGTH_LONG).show();
					}
				} catch (Exception e1) {
					e1.printStackTrace();
					Toast.makeText(SendOrderActivity.this,
							"发送验证码失败，请稍后再试...", Toast.LENGTH_LONG).show();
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
				Toast.makeText(SendOrderActivity.this, "发送验证码失败，请稍后再试...",
						Toast.LENGTH_LONG).show();
			}
		};
		SmsVerificationRequest t = new SmsVerificationRequest();
		t.setTel(telet.getText().toString());
		// Requests an SMS code of type 1 for the number in the dialog's phone field.
		t.setType(1);
		VolleyUtil.getInstance(this).smsVerification(t, response, mErrorListener);
	}

	/**
	 * Ticks every 1000 ms starting at once, each tick running on the UI thread. The label counts
	 * from 60 down to 1 with the button and phone field disabled; when time reaches 0, both are
	 * enabled and the task cancels itself.
	 */
	public void pollingCode() {
		mTimerTask = new TimerTask() {
			@Override
			public void run() {
			runOnUiThread(new Runnable() {
					public void run() {
						if (time <= 0) {
							getCode.setClickable(true);
							getCode.setEnabled(true);
							getCode.setText("发送验证码");
							telet.setEnabled(true);
							getCode.setTextColor(getResources().getColor(
									R.color.title_color));
							mTimerTask.cancel();
						} else {
							getCode.setClickable(false);
							getCode.setEnabled(false);
							getCode.setText("剩余" + time + "秒");
							getCode.setTextColor(getResources().getColor(
									R.color.text_grey));
							telet.setEnabled(false);
						}
						time--;
					}
				});
			}
		};
		// The counter is reset before scheduling, so a new countdown always starts from 60
		// seconds.
		time = 60;
		mTimer.schedule(mTimerTask, 0, 1000);
	}

	/**
	 * 用户认证
	 */
	public void authentication() {
		// Resets the VolleyUtil singleton through setInstancenull before the request; this runs
		// right after loginAndSubmitOrder stored the new token header.
		VolleyUtil.setInstancenull();
		VolleyUtil.getInstance(SendOrderActivity.this).authentication(
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppLog.e("authentication:" + response.toString());
						try {
							String code = response.getString("code");
							if (code.equals("10000")) {
								// On success the dialog closes, the user's profile fields are
								// saved to preferences, an update broadcast is sent, and the
								// pending order is submitted with sendOrder.
								if (registerDialog.isShowing()) {
									registerDialog.dismiss();
								}
								JSONObject user = response
										.getJSONObject("data");
								SharedPreferencesUtils.setParam(SendOrderActivity.this,
										"id", user.getString("id"));
								SharedPreferencesUtils.setParam(SendOrderActivity.this,
										"username", telet.getText().toString());
								SharedPreferencesUtils.setParam(SendOrderActivity.this,
										"isVip", user.getInt("isVip"));
								SharedPreferencesUtils.setParam(SendOrderActivity.this,
										"isNullPayPassword",
										user.getInt("isNullPayPassword"));
								SharedPreferencesUtils.setParam(SendOrderActivity.this,
										"isPassPassword",
										user.getInt("isPassPassword"));
								SharedPreferencesUtils.setParam(SendOrderActivity.this,
										"invtCode", user.getString("invtCode"));
								sendBroadcast(new Intent(
										"com.beldetro.kuaid.ui.activity.userinfo_update"));
								// Stores whether an openid came back; see isBindChat.
								isBindChat(user.getString("openid"));
								sendOrder();
							} else {
								Toast.makeText(
										SendOrderActivity.this,
										UserConfigure
												.getRequestRsStr(code, response.getString("desc")),Toast.LENGTH_LONG).show();
							}
						} catch (Exception e) {
							Toast.makeText(SendOrderActivity.this,
									" 数据异常，请稍后在试", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(SendOrderActivity.this, " 数据异常，请稍后在试", Toast.LENGTH_SHORT).show();
					}
				});
	}

	/**
	 * Queries the coupons usable for the given goods fee, passing 0 and 12 as further arguments;
	 * only the response's total count is used, through showCouponState.
	 */
	public void getUsefulOfferList(double lastprice) {
		VolleyUtil.getInstance(this).getUsefulOfferList(userId, lastprice, 0,
				12, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						AppLog.d("getOfferIsusedCount:" + response.toString());
						ProgressDialogUtil.getInstance().dismissDialog();
						try {
							if (response.getString("code")
									.equals("10000")) {
								// 获取到红包数目

								couponCount = response.getInt("total");
								showCouponState();
							} else {
								Toast.makeText(
										SendOrderActivity.this,
										UserConfigure
												.getRequestRsStr(response
														.getString("code"),
														response.getString("desc")),
										Toast.LENGTH_LONG).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
					}
				});
	}
	private void isBindChat(String openId) {
		// Stores "1" only for a non-empty openid that is not the literal text "null", and "0"
		// otherwise.
		if( openId != null &&!openId.equals("") && !openId.equals("null")){
			SharedPreferencesUtils.setParam(this, "is_bind_chat", "1");
		}else{
			SharedPreferencesUtils.setParam(this, "is_bind_chat", "0");
		}
	}
	/**
	 * Puts the price back to the pre-coupon total, enables the price views and shows the coupon
	 * count; the coupon row is clickable only when at least one coupon is usable.
	 */
	public void showCouponState() {
		lastprice = firstLastPrice;
		lastpricetv.setText(lastprice + "");
		lastpricetv.setClickable(true);
		findViewById(R.id.price_bottom).setClickable(true);
		coupon_content.setText(couponCount + "张可用");

		if (couponCount > 0) {
			coupon_content.setTextColor(getResources().getColor(
					R.color.title_color));
			couponly.setClickable(true);
		} else {
			coupon_content.setTextColor(getResources().getColor(R.color.gray));
			couponly.setClickable(false);
		}
	}
}
