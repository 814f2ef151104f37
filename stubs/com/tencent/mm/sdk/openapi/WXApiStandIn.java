// Stand-in for WeChat's SDK: the IWXAPI that WXAPIFactory hands out. A pay request goes, through
// the main looper, to the app's <package>.wxapi.WXPayEntryActivity, whose handleIntent call then
// receives the answer: unpaid (-2) unless a test set WXAPIFactory.paid.
// The context may be an activity still in its field initializers, so it is used only later.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXApiStandIn implements IWXAPI {
    private static final String EXTRA_COMMAND = "_wxapi_command_type";
    private static final String EXTRA_PREPAY_ID = "_wxapi_payresp_prepayid";
    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;

    private final Context context;

    WXApiStandIn(Context context) {
        this.context = context;
    }

    @Override
    public boolean registerApp(String appId) {
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        final String prepayId = ((PayReq) req).prepayId;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                String pkg = context.getPackageName();
                Intent intent = new Intent();
                intent.setClassName(pkg, pkg + ".wxapi.WXPayEntryActivity");
                intent.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
                intent.putExtra(EXTRA_PREPAY_ID, prepayId);
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        });
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null
                || intent.getIntExtra(EXTRA_COMMAND, 0) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        PayResp resp = new PayResp();
        resp.prepayId = intent.getStringExtra(EXTRA_PREPAY_ID);
        resp.errCode = WXAPIFactory.paid ? ERR_OK : ERR_USER_CANCEL;
        handler.onResp(resp);
        return true;
    }
}
