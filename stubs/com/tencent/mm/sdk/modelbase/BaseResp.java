// Stand-in for WeChat's SDK: WeChat's answer to a request. errCode 0 is success, -2 means the
// user cancelled; getType() is the ConstantsAPI command answered.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
    public int errCode;
    public String errStr;

    public abstract int getType();
}
