// Stand-in for Alipay's SDK: the payment call. Alipay is not rebuilt: pay() charges nothing and
// answers "cancelled by the user" (resultStatus 6001). Only test code may set `paid`, to have it
// answered as paid (resultStatus 9000); no main code sets it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (paid) {
            return "resultStatus={9000};memo={支付成功};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
