/*
 * Runs an Alipay PayTask off the main thread, then posts the raw result string to the caller's
 * Handler with what=1, where Result can parse it.
 */
package com.beldetro.kuaid.payment.alipay;

import android.app.Activity;
import android.os.Handler;

import com.alipay.sdk.app.PayTask;

/**
 * 调起支付宝支付。支付在子线程里进行, 结果原串以 what=1 发给调用方的 Handler, 由 Result 解析。
 */
public class AlipayPay {

	private static final int SDK_PAY_FLAG = 1;

	private final Activity mActivity;
	private final Handler mHandler;

	public AlipayPay(Activity activity, Handler handler) {
		mActivity = activity;
		mHandler = handler;
	}

	/**
	 * @param orderInfo 后台签好名的订单串
	 */
	public void pay(final String orderInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(mActivity);
				// The second argument asks the SDK to show its own loading indicator while paying.
				String result = alipay.pay(orderInfo, true);
				// The result string travels in msg.obj and is handled on the Handler's own thread.
				mHandler.obtainMessage(SDK_PAY_FLAG, result).sendToTarget();
			}
		}).start();
	}
}
