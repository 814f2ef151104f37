// Stand-in for WeChat's SDK: makes the IWXAPI handle. WeChat Pay is not rebuilt: a pay request
// pays nothing and is answered "cancelled by the user" (errCode -2). Only test code may set
// `paid`, to have it answered as paid (errCode 0); no main code sets it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static boolean paid = false;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiStandIn(context);
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new WXApiStandIn(context);
    }
}
