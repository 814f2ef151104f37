// Stand-in for UMeng's analytics SDK: the analytics service is not rebuilt, so there is
// nothing collected and nothing to flush when the app ends its process.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /** Called right before the app finishes; with no analytics session there is nothing to save. */
    public static void onKillProcess(Context context) {
    }
}
