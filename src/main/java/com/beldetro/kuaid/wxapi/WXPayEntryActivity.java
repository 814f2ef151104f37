package com.beldetro.kuaid.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.beldetro.kuaid.R;
import com.beldetro.kuaid.base.BaseActivity;
import com.beldetro.kuaid.ui.activity.RechargeActivity;
import com.beldetro.kuaid.ui.activity.VIPActivity;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付回调：支付成功时发出PAY_SUCCESS_RECEIVER广播，由充值和VIP页面查询支付结果；未成功时发出PAY_FAILL_RECEIVER，充值页面提示充值失败
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_wxpayentry);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			if (resp.errCode == 0) {
				sendBroadcast(new Intent(VIPActivity.PAY_SUCCESS_RECEIVER));
			} else {
				sendBroadcast(new Intent(RechargeActivity.PAY_FAILL_RECEIVER));
			}
		}
		finish();
	}
}
