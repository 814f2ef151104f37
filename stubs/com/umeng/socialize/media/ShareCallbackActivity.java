// Stand-in for UMeng's share SDK: the base of the Alipay-share callback screen
// (com.beldetro.kuaid.apshare.ShareEntryActivity). No share service calls back here; the
// screen shows nothing and closes.
package com.umeng.socialize.media;

import android.app.Activity;
import android.os.Bundle;

public class ShareCallbackActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
