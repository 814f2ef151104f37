// Stand-in for UMeng's share SDK: the base of the WeChat share/sign-in callback screen
// (com.beldetro.kuaid.wxapi.WXEntryActivity). No WeChat service calls back here; the screen
// shows nothing and closes.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
