/*
 * An empty Service whose onBind returns null, so it can be started but never bound.
 */
package com.beldetro.kuaid.receiver;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 交给个推PushManager.initialize的推送服务，不提供绑定
 */
public class KYPushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
