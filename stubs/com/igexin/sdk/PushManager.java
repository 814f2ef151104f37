// Stand-in for Getui's push SDK: the push service is not rebuilt. PushManager keeps which
// intent service the app registered and whether push is on; it invents no client id and delivers
// nothing by itself (a run may hand a GTTransmitMessage to the registered GTIntentService).
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;

public class PushManager {
    private static PushManager instance;

    private Class<? extends GTIntentService> pushIntentService;
    private boolean pushOn;

    private PushManager() {
    }

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        pushIntentService = service;
    }

    public void initialize(Context context, Class<? extends Service> service) {
    }

    public void turnOnPush(Context context) {
        pushOn = true;
    }

    public void turnOffPush(Context context) {
        pushOn = false;
    }

    public boolean isPushTurnedOn(Context context) {
        return pushOn;
    }

    public Class<? extends GTIntentService> getPushIntentService() {
        return pushIntentService;
    }
}
