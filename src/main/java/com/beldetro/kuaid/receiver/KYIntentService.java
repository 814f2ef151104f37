/*
 * Receives callbacks from the Getui push SDK. It stores the client id in shared preferences under
 * gt_cid, logs the other events, and turns pass-through order messages into broadcasts. A message
 * whose JSON status equals the READY order status and which carries a courier object is parsed
 * into UserInfo with Gson and sent as ACTION_ORDER_RECEIVED, followed by ACTION_ORDER_CHANGE_LIST.
 */
package com.beldetro.kuaid.receiver;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.beldetro.kuaid.net.entity.UserInfo;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.Constant;
import com.beldetro.kuaid.util.SharedPreferencesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * 个推的消息接收服务：保存cid，处理订单透传消息
 * 订单透传内容为JSON：{"status":订单状态, "courier":接单快递员的用户信息}
 */
public class KYIntentService extends GTIntentService {

	private static final String TAG = "KYIntentService";

	/**
	 * This broadcast carries the courier UserInfo in the "courier" extra.
	 */
	public static final String ACTION_ORDER_RECEIVED = "com.ikyit.order.received";

	/**
	 * Sent with no extras right after ACTION_ORDER_RECEIVED.
	 */
	public static final String ACTION_ORDER_CHANGE_LIST = "com.ikyit.order.changelist";

	@Override
	public void onReceiveServicePid(Context context, int pid) {
		AppLog.d(TAG + " onReceiveServicePid:" + pid);
	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		AppLog.d(TAG + " onReceiveClientId:" + clientid);
		// Each new id overwrites any earlier value under gt_cid.
		SharedPreferencesUtils.setParam(context, "gt_cid", clientid);
	}

	@Override
	public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
		byte[] payload = msg.getPayload();
		// A message without a payload is dropped without any log.
		if (payload == null) {
			return;
		}
		try {
			String data = new String(payload, "UTF-8");
			AppLog.d(TAG + " onReceiveMessageData:" + data);
			// Any other status, or READY without a courier key, produces no broadcast.
			JSONObject json = new JSONObject(data);
			// 快递员已接单
			if (Constant.OrderStatus.READY.getStatus().equals(json.optString("status"))
					&& json.has("courier")) {
				// The courier object is turned back into JSON text because Gson parses from a
				// string here, not from the org.json object.
				UserInfo courier = new Gson().fromJson(json.getJSONObject("courier").toString(), UserInfo.class);
				Intent intent = new Intent(ACTION_ORDER_RECEIVED);
				intent.putExtra("courier", courier);
				context.sendBroadcast(intent);
				context.sendBroadcast(new Intent(ACTION_ORDER_CHANGE_LIST));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			// Malformed JSON, or a courier value that is not an object, is logged and otherwise
			// ignored.
			AppLog.e(TAG + " payload:" + e.toString());
		}
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
		AppLog.d(TAG + " onReceiveOnlineState:" + online);
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
		AppLog.d(TAG + " onReceiveCommandResult");
	}
}
