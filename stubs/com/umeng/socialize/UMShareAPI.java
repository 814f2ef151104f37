// Stand-in for UMeng's share SDK: the entry object the screens hold. The share and sign-in
// services are not rebuilt; no platform screen is ever opened, so no result comes back to it, and
// a sign-in ends in the listener's onError, delivered through the main looper. Only test code may
// set `openid`, to have the sign-in completed with that account; no main code sets it.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Collections;

public class UMShareAPI {
    /** The action UMeng reports for an authorization. */
    private static final int ACTION_AUTHORIZE = 0;

    private static UMShareAPI instance;

    public static String openid = null;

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

    /** Signs in with the platform's account; the sign-in service is not available here. */
    public void doOauthVerify(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (openid != null) {
                    listener.onComplete(platform, ACTION_AUTHORIZE, Collections.singletonMap("openid", openid));
                    return;
                }
                listener.onError(platform, ACTION_AUTHORIZE,
                        new Throwable("the sign-in service is not available here"));
            }
        });
    }
}
