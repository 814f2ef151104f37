/*
 * Reads a device id string from shared preferences; on first use it generates a random UUID and
 * stores it, so later instances parse the same stored value.
 */
package com.beldetro.kuaid.util;

import android.content.Context;

import java.util.UUID;

/**
 * 设备标识: 第一次生成后保存在本地参数里, 之后一直返回同一个值。
 */
public class DeviceUuidFactory {

	private static final String PREFS_DEVICE_ID = "device_id";

	private final UUID uuid;

	public DeviceUuidFactory(Context context) {
		String id = SharedPreferencesUtils.getParam(context, PREFS_DEVICE_ID, "").toString();
		if (id.isEmpty()) {
			id = UUID.randomUUID().toString();
			SharedPreferencesUtils.setParam(context, PREFS_DEVICE_ID, id);
		}
		uuid = UUID.fromString(id);
	}

	public UUID getDeviceUuid() {
		return uuid;
	}
}
