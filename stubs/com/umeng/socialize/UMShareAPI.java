// Stand-in for UMeng's share SDK: the entry object the screens hold. The share and sign-in
// services are not rebuilt; no platform screen is ever opened, so no result comes back to it.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {
    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Screens forward their activity results here. The stand-in starts no platform activity, so
     * no result belongs to it and no listener is waiting.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
