// Stand-in for UMeng's share SDK: an image to attach to a share. No share service is rebuilt,
// so it holds nothing; it is created in a field initializer, before the activity is attached,
// and touches no context.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, int resId) {
    }
}
