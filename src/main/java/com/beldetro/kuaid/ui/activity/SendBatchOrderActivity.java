/*
 * Runs a batch shipment order: the user picks sender and receiver addresses through
 * AddAddressActivity, gives packages as a typed count or as scanned numbers, then submits.
 * Submitting chains three VolleyUtil requests. submitOrderPackage returns an order id,
 * getOrderDetail turns that id into mOrder and shows the payable amount, and payOrder pays with
 * the entered password and opens GpsLocalActivity on success. onActivityResult fills the address
 * fields and packageList, and getViewData reads them, so submit first checks both addresses and a
 * non-zero count. getLayoutId, getPackageCount, getPackageList and addPackage are the hooks a
 * subclass replaces.
 */
package com.beldetro.kuaid.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.beldatec.libzxing.activity.ManualInputActivity;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.ExpressCompanyInfo;
import com.beldetro.kuaid.net.entity.Order;
import com.beldetro.kuaid.net.entity.OrderPackageInfo;
import com.beldetro.kuaid.net.entity.PayRequest;
import com.beldetro.kuaid.net.entity.SubmitOrderInfo;
import com.beldetro.kuaid.net.entity.UserAddressInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.MD5Util;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.view.AmountView;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 批量寄件：选择寄件和收件地址，填写包裹数量和重量（可录入包裹单号），下单后输入支付密码用钱包余额支付
 */
public class SendBatchOrderActivity extends PayPasswordActivity {
	/**
	 * Prefixes the submit response log line.
	 */
	protected static final String TAG = SendBatchOrderActivity.class.getSimpleName();

	/**
	 * Request codes for startActivityForResult: SEND_CODE and GET_CODE choose which address
	 * onActivityResult fills, and SCAN_CODE marks a scanned package number.
	 */
	private static final int SEND_CODE = 0;
	private static final int GET_CODE = 1;
	private static final int SCAN_CODE = 2;

	ImageView sendOrderBack;
	RelativeLayout sendOrderTop;
	ImageView detail;
	TextView fromNametv;
	TextView fromTeltv;
	TextView fromAddressAreatv;
	TextView fromAddressdetailtv;
	TextView senderHint;
	LinearLayout sendLayout;
	ImageView detailget;
	TextView toAddressAreatv;
	TextView toAddressdetailtv;
	TextView receiveHint;
	LinearLayout consigneeLy;
	TextView goodsNametv;
	EditText goodCount;
	TextView price;
	EditText remark;
	TextView sendOrderClause;
	LinearLayout scan;
	TextView sendSubmit;
	RelativeLayout contentLayout;
	AmountView amountView;

	/**
	 * Courier company from the "company" extra; its name labels the goods and its id goes into the
	 * order. onCreate dereferences it, so the extra must be present.
	 */
	private ExpressCompanyInfo company;
	private UserAddressInfo sendAddressInfo, receiveAddressInfo;
	/**
	 * Scanned packages for this screen; addPackage appends to it and keeps the count field equal
	 * to its size.
	 */
	private ArrayList<OrderPackageInfo> packageList = new ArrayList<OrderPackageInfo>();
	/**
	 * 已提交、待支付的订单
	 */
	private Order mOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, otherwise Android throws AndroidRuntimeException for
		// requesting a feature after content was added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Taking the layout from getLayoutId lets a subclass supply its own layout before the
		// views are bound.
		setContentView(getLayoutId());
		ButterKnife.bind(this);
		// The goods name becomes the company name followed by 包裹, and getViewData later sends this
		// text as goodName.
		company = (ExpressCompanyInfo) getIntent().getSerializableExtra("company");
		goodsNametv.setText(company.getName() + "包裹");
		initPassword();
	}

	protected int getLayoutId() {
		return R.layout.activity_sendbatchorder;
	}

	/**
	 * 包裹数量：本页手填，录入单号时为已录入的个数
	 */
	protected int getPackageCount() {
		// Empty text counts as 0, which makes submit refuse. Integer.parseInt throws
		// NumberFormatException for text that is not an int, such as a value above 2147483647.
		String count = goodCount.getText().toString();
		return TextUtils.isEmpty(count) ? 0 : Integer.parseInt(count);
	}

	protected List<OrderPackageInfo> getPackageList() {
		return packageList;
	}

	protected void addPackage(OrderPackageInfo packageInfo) {
		packageList.add(packageInfo);
		// After three scans the field shows 3, replacing any number typed before.
		goodCount.setText(packageList.size() + "");
	}

	/**
	 * Dispatches taps by view id; both clause ids open the same rule page.
	 */
	public void onViewClicked(View view) {
		switch (view.getId()) {
		case R.id.send_order_back:
			finish();
			break;
		case R.id.send_layout:
			startAddressManger(SEND_CODE, "from");
			break;
		case R.id.consignee_ly:
			startAddressManger(GET_CODE, "to");
			break;
		case R.id.send_order_clause:
		case R.id.send_order_clause2:
			// Passes the page address and title through WebRuleActivity's extra keys.
			Intent intent = new Intent(this, WebRuleActivity.class);
			intent.putExtra(WebRuleActivity.REWORD_URL, "http://www.shipping.example/KY/shippingStatement");
			intent.putExtra(WebRuleActivity.TITLE, "发货契约");
			startActivity(intent);
			break;
		case R.id.scan:
			// ManualInputActivity answers with result code 1000 and an "orderNo" extra, which
			// onActivityResult turns into a package.
			startActivityForResult(new Intent(this, ManualInputActivity.class), SCAN_CODE);
			break;
		case R.id.send_submit:
			submit();
			break;
		default:
			break;
		}
	}

	public void startAddressManger(int requestCode, String type) {
		Intent intent = new Intent();
		intent.putExtra("type", type);
		// The address already chosen for that side is passed in so the editor starts from it;
		// "restrict" is always true from this screen.
		UserAddressInfo old = type.equals("to") ? receiveAddressInfo : sendAddressInfo;
		if (old != null) {
			intent.putExtra("UserAddressInfo", old);
		}
		intent.putExtra("restrict", true);
		intent.setClass(this, AddAddressActivity.class);
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled screen or one that sends no Intent leaves everything unchanged.
		if (data == null) {
			return;
		}
		// Scan results are handled first. Each accepted number becomes a new OrderPackageInfo that
		// holds only the package number, so the same number scanned twice is added twice.
		if (requestCode == SCAN_CODE && resultCode == 1000) {
			OrderPackageInfo packageInfo = new OrderPackageInfo();
			packageInfo.setPackageNo(data.getStringExtra("orderNo"));
			addPackage(packageInfo);
			return;
		}
		UserAddressInfo info = (UserAddressInfo) data.getSerializableExtra("UserAddressInfo");
		// An address result counts only with result code 1 and a UserAddressInfo extra.
		if (info == null || resultCode != 1) {
			return;
		}
		if (requestCode == SEND_CODE) {
			sendAddressInfo = info;
			fromNametv.setText(info.getName());
			fromTeltv.setText(info.getTel());
			fromAddressAreatv.setText(info.getAddressArea());
			// Detail and accurate parts are joined with no separator.
			fromAddressdetailtv.setText(info.getAddressDetail() + info.getAddressAccurate());
			// The hint is hidden once a sender exists and is not shown again on this screen.
			senderHint.setVisibility(View.GONE);
		} else if (requestCode == GET_CODE) {
			receiveAddressInfo = info;
			toAddressAreatv.setText(info.getAddressArea());
			toAddressdetailtv.setText(info.getAddressDetail() + info.getAddressAccurate());
			receiveHint.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks the sender, then the receiver, then the count; each failure shows a toast and sends
	 * nothing. On code "10000" the response data is the new order id, which is used to fetch the
	 * order. Any other code shows the text from UserConfigure.getRequestRsStr.
	 */
	private void submit() {
		if (sendAddressInfo == null) {
			ToastUtil.showToast(this, "请选择发件地址");
			return;
		}
		if (receiveAddressInfo == null) {
			ToastUtil.showToast(this, "请选择收件地址");
			return;
		}
		if (getPackageCount() == 0) {
			ToastUtil.showToast(this, "请录入包裹");
			return;
		}
		// The dialog is dismissed in the response listener before parsing; failures go to the
		// inherited errorListener.
		ProgressDialogUtil.getInstance().showProgressDialog(this);
		VolleyUtil.getInstance(this).submitOrderPackage(getViewData(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				AppLog.e(TAG + "submitOrderPackage:" + response.toString());
				ProgressDialogUtil.getInstance().dismissDialog();
				try {
					if (response.getString("code").equals("10000")) {
						getOrderDetail(response.getLong("data"));
					} else {
						ToastUtil.showToast(SendBatchOrderActivity.this,
								UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")));
					}
				} catch (JSONException e) {
					// A malformed response only prints the stack trace and the form stays as it
					// is.
					e.printStackTrace();
				}
			}
		}, errorListener);
	}

	/**
	 * Each address is sent as area + "&" + detail + accurate; area A, detail B and accurate C give
	 * "A&BC". Only the sender's adcode is sent, and Long.parseLong throws NumberFormatException on
	 * a non-numeric adcode. Order type 4 is the same value payOrder later passes to
	 * GpsLocalActivity.
	 */
	private SubmitOrderInfo getViewData() {
		SubmitOrderInfo info = new SubmitOrderInfo();
		info.setFromName(sendAddressInfo.getName());
		info.setFromTel(sendAddressInfo.getTel());
		info.setFromAddress(sendAddressInfo.getAddressArea() + "&" + sendAddressInfo.getAddressDetail()
				+ sendAddressInfo.getAddressAccurate());
		info.setFromLat(sendAddressInfo.getLat());
		info.setFromLng(sendAddressInfo.getLng());
		info.setAdcode(Long.parseLong(sendAddressInfo.getAdcode()));
		info.setToName(receiveAddressInfo.getName());
		info.setToTel(receiveAddressInfo.getTel());
		info.setToAddress(receiveAddressInfo.getAddressArea() + "&" + receiveAddressInfo.getAddressDetail()
				+ receiveAddressInfo.getAddressAccurate());
		info.setToLat(receiveAddressInfo.getLat());
		info.setToLng(receiveAddressInfo.getLng());
		info.setGoodName(goodsNametv.getText().toString());
		// The weight comes from amountView, not from a text field.
		info.setWeight(amountView.getAmount());
		info.setCompanyId(company.getId());
		info.setOrderType(4);
		info.setComment(remark.getText().toString());
		info.setPackageCount(getPackageCount());
		// Read through getPackageList so that a subclass's list is the one sent.
		info.setPackageList(getPackageList());
		return info;
	}

	/**
	 * 取回服务器生成的订单（支付要用订单号），显示应付金额后输入支付密码
	 */
	private void getOrderDetail(long orderId) {
		VolleyUtil.getInstance(this).getOrderDetail(orderId, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					if (response.getString("code").equals("10000")) {
						// mOrder is kept for payOrder, which needs its order number, id and
						// payment amount.
						mOrder = new Gson().fromJson(response.getJSONObject("data").toString(), Order.class);
						// Two decimals are always shown, so 12.5 appears as 12.50.
						price.setText(String.format("%.2f", mOrder.getFeeDetail().getPayMent()));
						// The password is asked for only after the amount is on screen.
						showPassword();
					} else {
						ToastUtil.showToast(SendBatchOrderActivity.this,
								UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, errorListener);
	}

	/**
	 * 钱包余额支付订单，成功后进入订单地图页
	 */
	@Override
	protected void payOrder(String psw) {
		// Pays mOrder's full payment amount, so this must run after getOrderDetail has set mOrder.
		PayRequest rq = new PayRequest();
		rq.setProductTypes(1);
		rq.setOrderNo(mOrder.getOrderNo());
		rq.setPayMoney(mOrder.getFeeDetail().getPayMent());
		rq.setPayPlatform(3);
		// The password leaves the device only as the output of MD5Util.MD5.
		rq.setPayPassword(MD5Util.MD5(psw));
		rq.setIpAddr("127.0.0.1");
		ProgressDialogUtil.getInstance().showProgressDialog(this);
		VolleyUtil.getInstance(this).preOrder(rq, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtil.getInstance().dismissDialog();
				try {
					// On success it passes both addresses, the order id as a string and order type
					// 4, then finishes so that Back does not return to this form.
					if (response.getString("code").equals("10000")) {
						Intent intent = new Intent(SendBatchOrderActivity.this, GpsLocalActivity.class);
						intent.putExtra("fromAddress", sendAddressInfo);
						intent.putExtra("toAddress", receiveAddressInfo);
						intent.putExtra("orderId", String.valueOf(mOrder.getId()));
						intent.putExtra("OrderType", 4);
						startActivity(intent);
						finish();
					} else {
						ToastUtil.showToast(SendBatchOrderActivity.this,
								UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")));
						// After a refused payment the message is shown and the password entry
						// reopens for another try.
						showPassword();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, errorListener);
	}
}
