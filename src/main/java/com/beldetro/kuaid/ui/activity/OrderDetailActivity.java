/*
 * Shows the order passed in the order extra and, depending on its status, offers cancel, pay or
 * rate actions. After the text fields are filled, initCancel, initPay and initRating each check
 * mOrder's status and set up their own controls. Paying first fetches the wallet balance to decide
 * whether wallet payment is offered, then calls pay with platform 1 (WeChat), 2 (Alipay) or 3
 * (wallet, through the inherited password layer). WeChat and Alipay results arrive later through
 * payReceiver or mHandler and are confirmed with queryPayResult using trade_no before paid updates
 * the screen. A completed cancel, payment or rating sets result 103.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.Order;
import com.beldetro.kuaid.net.entity.OrderPayDetailInfo;
import com.beldetro.kuaid.net.entity.PayRequest;
import com.beldetro.kuaid.net.entity.QueryPayResultRequest;
import com.beldetro.kuaid.net.entity.RatingRequest;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.payment.alipay.AlipayPay;
import com.beldetro.kuaid.payment.alipay.Result;
import com.beldetro.kuaid.ui.adapter.PackageDetailAdapter;
import com.beldetro.kuaid.util.Constant;
import com.beldetro.kuaid.util.MD5Util;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.util.ToastUtil;
import com.beldetro.kuaid.view.KYBaseDialog;
import com.beldetro.kuaid.view.PayTypeDialog;
import com.beldetro.kuaid.view.RatingBar;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：地址、物品、费用、状态和时间，批量订单列出包裹；待抢单、待取件的订单可以取消，待付款的订单可以支付，
 * 待评价的订单可以评价，取消、支付或评价后以103返回
 */
public class OrderDetailActivity extends PayPasswordActivity {

	private Order mOrder;
	private KYBaseDialog cancelDialog;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * 微信、支付宝支付的交易号
	 */
	private String trade_no;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderdetail);
		// The order must be present, since every init method below reads mOrder without a null
		// check.
		mOrder = (Order) getIntent().getSerializableExtra("order");

		findViewById(R.id.orderdetail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initOrderView();
		initCancel();
		// initPay runs for every status because it registers payReceiver, and onDestroy always
		// unregisters it.
		initPay();
		initRating();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This matches the registration in initPay, which happens whatever the order status.
		unregisterReceiver(payReceiver);
	}

	private void initOrderView() {
		setText(R.id.orderno, "订单号：" + mOrder.getOrderNo());
		setText(R.id.orderstate, getStaticStr(mOrder.getStatus()));
		setText(R.id.fromname, mOrder.getFromName() + "  " + mOrder.getFromTel());
		setText(R.id.fromaddress, showAddress(mOrder.getFromAddress()));
		setText(R.id.toname, mOrder.getToName() + "  " + mOrder.getToTel());
		setText(R.id.toaddress, showAddress(mOrder.getToAddress()));
		setText(R.id.goodname, mOrder.getGoodName());
		setText(R.id.goodweight, mOrder.getWeight() + "kg");

		OrderPayDetailInfo fee = mOrder.getFeeDetail();
		// Without fee details the fee rows keep their layout text.
		if (fee != null) {
			setText(R.id.goodsfee, String.format("%.2f元", fee.getGoodsFee()));
			setText(R.id.increasefee, String.format("%.2f元", fee.getGoodsFeeIncrease()));
			setText(R.id.insurancefee, String.format("%.2f元", fee.getInsuranceFee()));
			// The offer fee shows as a deduction, so 3.5 becomes -3.50元.
			setText(R.id.offerfee, String.format("-%.2f元", fee.getOfferFee()));
			setText(R.id.payment, String.format("%.2f元", fee.getPayMent()));
		}

		// Dates are epoch milliseconds passed to Date and formatted with sdf.
		setText(R.id.createtime, sdf.format(new Date(mOrder.getCreateDate())));
		// 预约时间为空或0时为立即取件
		if (mOrder.getWillDate() == null || mOrder.getWillDate() == 0) {
			setText(R.id.willtime, "立即取件");
		} else {
			setText(R.id.willtime, sdf.format(new Date(mOrder.getWillDate())));
		}

		// For order type 4 the adapter's row views are added to the LinearLayout one by one, so
		// every package row is laid out at once.
		if (mOrder.getOrderType() == 4 && mOrder.getPackageList() != null) {
			PackageDetailAdapter adapter = new PackageDetailAdapter(this);
			adapter.setDate(true, mOrder.getPackageList());
			LinearLayout packages = (LinearLayout) findViewById(R.id.packagelist);
			for (int i = 0; i < adapter.getCount(); i++) {
				packages.addView(adapter.getView(i, null, packages));
			}
		}
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * "区域&详细地址" 显示为 "区域 详细地址"
	 */
	private String showAddress(String address) {
		// Splitting with limit -1 keeps trailing empty parts, so "A&" gives "A " while "A&B&C"
		// shows "A B" and drops the rest.
		if (address != null && address.contains("&")) {
			String[] parts = address.split("&", -1);
			return parts[0] + " " + parts[1];
		}
		return address;
	}

	/**
	 * Any other status, including null, falls back to 派送中.
	 */
	private String getStaticStr(String status) {
		if (Constant.OrderStatus.PUBLIC.getStatus().equals(status)) {
			return "待抢单";
		} else if (Constant.OrderStatus.READY.getStatus().equals(status)) {
			return "待取件";
		} else if (Constant.OrderStatus.RECEIPT.getStatus().equals(status)) {
			return "待付款";
		} else if (Constant.OrderStatus.FINISH.getStatus().equals(status)) {
			return "已完成";
		} else if (Constant.OrderStatus.SIGN.getStatus().equals(status)) {
			return "待评价";
		} else if (Constant.OrderStatus.CANCEL.getStatus().equals(status)) {
			return "已取消";
		}
		return "派送中";
	}

	/**
	 * 只有待抢单和待取件的订单显示取消按钮
	 */
	private void initCancel() {
		View cancel = findViewById(R.id.cancel_order);
		if (!Constant.OrderStatus.PUBLIC.getStatus().equals(mOrder.getStatus())
				&& !Constant.OrderStatus.READY.getStatus().equals(mOrder.getStatus())) {
			cancel.setVisibility(View.GONE);
			return;
		}
		// The dialog is built only for cancellable orders; otherwise cancelDialog stays null.
		cancelDialog = new KYBaseDialog(this, null, "是否取消订单?");
		// A type 4 order that is already paying gets an extra line saying the money returns to the
		// wallet.
		if (mOrder.getOrderType() == 4 && mOrder.getIsPaying() == 1) {
			cancelDialog.setMessage2("(取消订单款项将退回至钱包)");
		}
		cancelDialog.addAcceptButton("是", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrder();
			}
		});
		cancelDialog.addCancelButton("否");
		cancelDialog.setLeftAndRightColor(R.color.title_color, R.color.default_text_two);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelDialog.show();
			}
		});
	}

	private void cancelOrder() {
		ProgressDialogUtil.getInstance().showProgressDialog(this);
		VolleyUtil.getInstance(this).cancelOrder(mOrder.getId(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtil.getInstance().dismissDialog();
				try {
					// On success the caller receives 103 and the screen closes; other codes show
					// the server's message and the screen stays open.
					if (response.getString("code").equals("10000")) {
						Toast.makeText(OrderDetailActivity.this, "订单已取消", Toast.LENGTH_LONG).show();
						setResult(103);
						finish();
					} else {
						Toast.makeText(OrderDetailActivity.this,
								UserConfigure.getRequestRsStr(response.getString("code"), response.getString("desc")),
								Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					Toast.makeText(OrderDetailActivity.this, "操作失败，请稍后重试。", Toast.LENGTH_LONG).show();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ProgressDialogUtil.getInstance().dismissDialog();
				Toast.makeText(OrderDetailActivity.this, "操作失败，请检查您的网络。", Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * 10000为成功，否则提示服务器的说明
	 */
	private boolean isSuccess(JSONObject response) {
		// optString gives an empty string for a missing code, so such a response counts as
		// failure.
		if ("10000".equals(response.optString("code"))) {
			return true;
		}
		ToastUtil.showToast(this, UserConfigure.getRequestRsStr(response.optString("code"), response.optString("desc")));
		return false;
	}

	/**
	 * 待付款的订单显示支付按钮：先取钱包余额，余额够付时才可选钱包支付
	 */
	private void initPay() {
		// Listens for the success action named by VIPActivity and the failure action named by
		// RechargeActivity.
		IntentFilter filter = new IntentFilter(VIPActivity.PAY_SUCCESS_RECEIVER);
		filter.addAction(RechargeActivity.PAY_FAILL_RECEIVER);
		registerReceiver(payReceiver, filter);
		if (!Constant.OrderStatus.RECEIPT.getStatus().equals(mOrder.getStatus())) {
			return;
		}
		// Binds the inherited password views, which showPassword and paid need; this happens only
		// for payable orders.
		initPassword();
		View pay = findViewById(R.id.pay_order);
		pay.setVisibility(View.VISIBLE);
		pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPayType();
			}
		});
	}

	private void showPayType() {
		ProgressDialogUtil.getInstance().showProgressDialog(this);
		VolleyUtil.getInstance(this).getIncomeInfo(new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtil.getInstance().dismissDialog();
				if (!isSuccess(response)) {
					return;
				}
				JSONObject data = response.optJSONObject("data");
				final PayTypeDialog dialog = new PayTypeDialog(OrderDetailActivity.this);
				// Wallet payment is offered when remain plus goldRemain covers the amount, so 20 +
				// 5 >= 24.5 is true; optDouble gives NaN for a missing field, which makes the
				// comparison false.
				dialog.setBalanceEnough(data.optDouble("remain") + data.optDouble("goldRemain") >= mOrder.getFeeDetail().getPayMent());
				dialog.setListener(new PayTypeDialog.PayTypeDialogListener() {
					@Override
					public void clickitem(int code) {
						dialog.dismiss();
						// Code 3 is wallet payment, which ends in payOrder; dialog code 2 maps to
						// platform 1 and any other code to platform 2.
						if (code == 3) {
							showPassword();
						} else {
							// 同充值页面：微信为1，支付宝为2
							pay(getPayData(code == 2 ? 1 : 2));
						}
					}
				});
				dialog.show();
			}
		}, errorListener);
	}

	private PayRequest getPayData(int payPlatform) {
		PayRequest rq = new PayRequest();
		rq.setProductTypes(1);
		rq.setOrderNo(mOrder.getOrderNo());
		// The amount is the fee detail's payment total; the platform comes from showPayType or
		// payOrder.
		rq.setPayMoney(mOrder.getFeeDetail().getPayMent());
		rq.setPayPlatform(payPlatform);
		rq.setIpAddr("127.0.0.1");
		return rq;
	}

	/**
	 * 钱包余额支付，密码同批量下单
	 */
	@Override
	protected void payOrder(String psw) {
		PayRequest rq = getPayData(3);
		// Only the MD5 of the entered password is sent.
		rq.setPayPassword(MD5Util.MD5(psw));
		pay(rq);
	}

	private void pay(final PayRequest rq) {
		ProgressDialogUtil.getInstance().showProgressDialog(this);
		VolleyUtil.getInstance(this).pay(rq, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtil.getInstance().dismissDialog();
				if (!isSuccess(response)) {
					// A failed wallet payment reopens the password layer for another try.
					if (rq.getPayPlatform() == 3) {
						showPassword();
					}
					return;
				}
				// desc holds the trade number, which queryPayResult uses once the third-party
				// payment reports back.
				trade_no = response.optString("desc");
				try {
					// Wallet payment completes on this response, so paid runs at once; WeChat gets
					// prepay_id from the JSON text in data, and Alipay gets data as its order
					// string.
					if (rq.getPayPlatform() == 3) {
						paid();
					} else if (rq.getPayPlatform() == 1) {
						RechargeActivity.genPayReq(OrderDetailActivity.this,
								new JSONObject(response.getString("data")).getString("prepay_id"));
					} else {
						new AlipayPay(OrderDetailActivity.this, mHandler).pay(response.getString("data"));
					}
				} catch (JSONException e) {
					Toast.makeText(OrderDetailActivity.this, "数据异常，请稍后重试。", Toast.LENGTH_LONG).show();
				}
			}
		}, errorListener);
	}

	/**
	 * The Handler is created while the activity is built on the main thread, so the message from
	 * the Alipay thread is handled there.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 支付宝支付结果
			if (TextUtils.equals(new Result((String) msg.obj).getResultStatus(), "9000")) {
				// Only status 9000 counts, and the server must still confirm before the screen
				// changes.
				queryPayResult();
			} else {
				ToastUtil.showToast(OrderDetailActivity.this, "支付失败，请核实支付方式后重试");
			}
		}
	};

	/**
	 * 微信支付结果，由WXPayEntryActivity广播
	 */
	private BroadcastReceiver payReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The only other registered action is the failure broadcast, which shows the failure
			// toast.
			if (VIPActivity.PAY_SUCCESS_RECEIVER.equals(intent.getAction())) {
				queryPayResult();
			} else {
				ToastUtil.showToast(OrderDetailActivity.this, "支付失败，请核实支付方式后重试");
			}
		}
	};

	private void queryPayResult() {
		QueryPayResultRequest rq = new QueryPayResultRequest();
		// trade_no must already be set by a successful pay response.
		rq.setOrderNo(trade_no);
		VolleyUtil.getInstance(this).queryPayResult(rq, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A failed confirmation only shows the server's message, and the order stays shown
				// as unpaid.
				if (isSuccess(response)) {
					paid();
				}
			}
		}, errorListener);
	}

	private void paid() {
		ToastUtil.showToast(this, "支付成功");
		// Shows the DELIVERY status text and hides the pay button and password layer; the result
		// is set but the screen stays open.
		setText(R.id.orderstate, getStaticStr(Constant.OrderStatus.DELIVERY.getStatus()));
		findViewById(R.id.pay_order).setVisibility(View.GONE);
		// firstpdly is set by initPassword, which initPay calls for every payable order before pay
		// can run.
		firstpdly.setVisibility(View.GONE);
		setResult(103);
	}

	/**
	 * 待评价的订单显示星级、评语和提交
	 */
	private void initRating() {
		if (!Constant.OrderStatus.SIGN.getStatus().equals(mOrder.getStatus())) {
			return;
		}
		findViewById(R.id.rating_ly).setVisibility(View.VISIBLE);
		findViewById(R.id.rating_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submitRating();
			}
		});
	}

	private void submitRating() {
		int star = ((RatingBar) findViewById(R.id.ratingbar)).getStar();
		// Zero stars means no rating was chosen.
		if (star == 0) {
			ToastUtil.showToast(this, "请先选择评分");
			return;
		}
		RatingRequest rq = new RatingRequest();
		rq.setOrderId(mOrder.getId());
		rq.setStar(star);
		// The comment may be empty.
		rq.setComment(((EditText) findViewById(R.id.rating_comment)).getText().toString());
		ProgressDialogUtil.getInstance().showProgressDialog(this);
		VolleyUtil.getInstance(this).submitOrderRating(rq, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				ProgressDialogUtil.getInstance().dismissDialog();
				if (isSuccess(response)) {
					ToastUtil.showToast(OrderDetailActivity.this, "评价成功");
					// After a successful rating the status text switches to the FINISH label and
					// the rating panel hides.
					setText(R.id.orderstate, getStaticStr(Constant.OrderStatus.FINISH.getStatus()));
					findViewById(R.id.rating_ly).setVisibility(View.GONE);
					setResult(103);
				}
			}
		}, errorListener);
	}
}
