// Stand-in for WeChat's SDK: a request sent to WeChat; its type is a ConstantsAPI command.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public abstract int getType();
}
