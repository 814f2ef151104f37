package com.beldetro.kuaid.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.Order;
import com.beldetro.kuaid.net.entity.OrderPayDetailInfo;
import com.beldetro.kuaid.net.util.VolleyUtil;
import com.beldetro.kuaid.util.Constant;
import com.beldetro.kuaid.util.ProgressDialogUtil;
import com.beldetro.kuaid.view.KYBaseDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单详情：地址、物品、费用、状态和时间；待抢单、待取件的订单可以取消，取消后以103返回
 */
public class OrderDetailActivity extends BaseActivity {

	private Order mOrder;
	private KYBaseDialog cancelDialog;
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderdetail);
		mOrder = (Order) getIntent().getSerializableExtra("order");

		findViewById(R.id.orderdetail_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initOrderView();
		initCancel();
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
		if (fee != null) {
			setText(R.id.goodsfee, String.format("%.2f元", fee.getGoodsFee()));
			setText(R.id.increasefee, String.format("%.2f元", fee.getGoodsFeeIncrease()));
			setText(R.id.insurancefee, String.format("%.2f元", fee.getInsuranceFee()));
			setText(R.id.offerfee, String.format("-%.2f元", fee.getOfferFee()));
			setText(R.id.payment, String.format("%.2f元", fee.getPayMent()));
		}

		setText(R.id.createtime, sdf.format(new Date(mOrder.getCreateDate())));
		// 预约时间为空或0时为立即取件
		if (mOrder.getWillDate() == null || mOrder.getWillDate() == 0) {
			setText(R.id.willtime, "立即取件");
		} else {
			setText(R.id.willtime, sdf.format(new Date(mOrder.getWillDate())));
		}
	}

	private void setText(int id, String text) {
		((TextView) findViewById(id)).setText(text);
	}

	/**
	 * "区域&详细地址" 显示为 "区域 详细地址"
	 */
	private String showAddress(String address) {
		if (address != null && address.contains("&")) {
			String[] parts = address.split("&");
			return parts[0] + " " + parts[1];
		}
		return address;
	}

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
		cancelDialog = new KYBaseDialog(this, null, "是否取消订单?");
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
}
