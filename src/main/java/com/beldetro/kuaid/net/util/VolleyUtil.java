/*
 * Builds and queues the app's HTTP calls to its backend through one shared Volley RequestQueue.
 * getInstance creates a single VolleyUtil that picks the API base address once in initHost. Most
 * endpoint methods then build a JSON body with Gson or org.json, append their endpoint name to
 * HOST and pass the result to requestPostNet. Login, tourist login, authentication and withdrawal
 * go through requestAESPostNet instead, which encrypts the body and wraps it under a "msg" key;
 * both paths end in addRequest, which sets the retry policy before queuing. GET calls use
 * httpGetRequest, photo uploads run on their own thread, and results reach callers only through
 * the listeners they pass in.
 */
package com.beldetro.kuaid.net.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.beldetro.kuaid.cache.UserConfigure;
import com.beldetro.kuaid.net.entity.ModifyUserInfo;
import com.beldetro.kuaid.net.entity.MonthlyParameter;
import com.beldetro.kuaid.net.entity.MsgIdList;
import com.beldetro.kuaid.net.entity.PartnershipInfo;
import com.beldetro.kuaid.net.entity.PayRequest;
import com.beldetro.kuaid.net.entity.QueryPayResultRequest;
import com.beldetro.kuaid.net.entity.RatingRequest;
import com.beldetro.kuaid.net.entity.Server;
import com.beldetro.kuaid.net.entity.SmsVerificationRequest;
import com.beldetro.kuaid.net.entity.SubmitOrderInfo;
import com.beldetro.kuaid.net.entity.UserAddressInfo;
import com.beldetro.kuaid.net.upload.HttpUrlConnectUpLoader;
import com.beldetro.kuaid.net.upload.HttpUrlConnectUpLoader.ResponseListener;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request.Method;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.beldetro.kuaid.net.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.JsonRequest;
import com.android.volley.toolbox.Volley;
import com.beldetro.kuaid.util.AESHelper;
import com.beldetro.kuaid.util.AppLog;
import com.beldetro.kuaid.util.ConfigUtil;
import com.beldetro.kuaid.util.MD5Util;
import com.beldetro.kuaid.util.SharedPreferencesUtils;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyUtil {
	private static final String TAG = "VolleyUtil";
	/**
	 * The single shared instance; it stays null until the first getInstance call, and again after
	 * setInstancenull.
	 */
	private static VolleyUtil instance = null;
	/**
	 * Base address that every endpoint name is appended to, as in HOST + "login". It is public and
	 * non-final, so reassigning it or calling initHost again changes the target of all later
	 * requests, while requests already queued keep the URL they were built with.
	 */
	public String HOST;
	/**
	 * The one queue that all POSTs and the GET share; it is created once per instance in the
	 * constructor.
	 */
	private RequestQueue mQueue;
	private Context mContext;

	private VolleyUtil(Context context) {
		// initHost runs before the queue is built, so HOST is already set by the time any caller
		// can reach an endpoint method through getInstance.
		initHost(context);
		mQueue = Volley.newRequestQueue(context);
		mQueue.start();
		mContext = context;
	}

	public void initHost(Context context) {
		Object ip = SharedPreferencesUtils.getParam(context, "beldatec_app_ip", "");
		// The default of "" means a missing preference drops through to the server list and then
		// the config fallback.
		if (ip.toString().isEmpty()) {
			// getServerList is called for each check and again for get(0). Only the first server
			// is used, and any later entries are ignored.
			if (UserConfigure.instance().getServerList(context) != null && !UserConfigure.instance().getServerList(context).isEmpty()) {
				Server server = UserConfigure.instance().getServerList(context).get(0);
				HOST = "http://" + server.getIpAddr() + ":" + server.getIpPort() + "/KYExpress/API/";
			} else {
                // The configured release URL is used exactly as given. Because endpoint names are
                // appended directly, it must already end with the API path and a trailing slash.
                HOST = ConfigUtil.getAppConfig(context).getReleaseurl();
			}
		} else {
			HOST = "http://" + ip.toString().trim() + "/KYExpress/API/";
		}
	}

	/**
	 * After this, the next getInstance builds a new VolleyUtil, which runs initHost again and
	 * creates a fresh queue.
	 */
	public static void setInstancenull() {
		instance = null;
	}

	/**
	 * Creates the instance lazily on the first call. The context passed on that call is the one
	 * kept; contexts passed later are ignored until setInstancenull is called.
	 */
	public static VolleyUtil getInstance(Context context) {
		if (instance == null) {
			instance = new VolleyUtil(context);
		}
		return instance;
	}

	/**
	 * Exposes the shared queue to callers outside this class.
	 */
	public RequestQueue getmQueue() {
		return mQueue;
	}

	/**
	 * Common exit for both POST paths. Each request gets a 20-second initial timeout, one retry
	 * and a backoff multiplier of 1.0, which Volley uses to double the timeout to 40 seconds for
	 * the retry, so at most two attempts are made before the error listener fires. If the queue is
	 * null, the request is only logged and dropped, and neither listener is ever called.
	 */
	private void addRequest(JsonRequest request) {
		if (mQueue != null) {
			request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, 1.0f));
			mQueue.add(request);
		} else {
			Log.e(TAG, "mQueue is null");
		}
	}

	/**
	 * Overload taking an org.json object: it wraps the object in the project's JsonObjectRequest
	 * as a POST and queues it through addRequest.
	 */
	private void requestPostNet(String url, JSONObject jsonRequest, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, jsonRequest, response, errorListener);
		addRequest(request);
	}

	/**
	 * Posts the given string as the request body unchanged, after logging the URL. Callers pass
	 * "{}" when there are no parameters, or "" in a few endpoints.
	 */
	private void requestPostNet(String url, String string, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
		AppLog.e(url);
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, string, response, errorListener);
		addRequest(request);
	}

	/**
	 * Encrypts the whole JSON string with AESHelper and sends {"msg": ciphertext} in its place.
	 * The server therefore receives only the wrapper, and only the wrapper is logged here, never
	 * the plain body.
	 */
	private void requestAESPostNet(String url, String string, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
		AppLog.e(url);
		JsonObject json = new JsonObject();

		String encrypt = AESHelper.encrypt(string);
		json.addProperty("msg", encrypt);
		AppLog.e(json.toString());
		JsonObjectRequest request = new JsonObjectRequest(Method.POST, url, json.toString(), response, errorListener);
		addRequest(request);
	}

	/**
	 * GET path that delivers the raw response string. It adds straight to mQueue, so it skips
	 * addRequest's retry policy and null check, and it hands the caller's header map to QxVolley.
	 */
	public void httpGetRequest(String url, Listener<String> response, ErrorListener errorListener, Map<String, String> headers) {
		AppLog.e(url);
		QxVolley qxVolley = new QxVolley(Method.GET, url, response, errorListener,headers);
		mQueue.add(qxVolley);
	}


	/**
	 * Login name, password and login type go in an encrypted body to the "login" endpoint.
	 * touristLogin uses the same endpoint with type fixed at 1 and the device uuid as loginKey.
	 */
	public void login(String userName, String password, int type, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("loginKey", userName);
		jsonObj.addProperty("pwd", password);
		jsonObj.addProperty("type", type);
		requestAESPostNet(HOST + "login", jsonObj.toString(), response, errorListener);
	}

	/**
	 * Sends an encrypted empty object, so the server sees only the wrapped form of "{}".
	 */
	public void authentication(Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
		JsonObject jsonObj = new JsonObject();
		requestAESPostNet(HOST + "authentication", jsonObj.toString(), response, errorListener);
	}

	/**
	 * Registration is posted unencrypted through requestPostNet, unlike login. All five values are
	 * added as strings.
	 */
	public void register(String userno, String pwd, String uuid, String inviteCode, String verificationCode, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
		JsonObject jsonObj = new JsonObject();
		jsonObj.addProperty("userno", userno);
		jsonObj.addProperty("pwd", pwd);
		jsonObj.addProperty("uuid", uuid);
		jsonObj.addProperty("inviteCode", inviteCode);
		jsonObj.addProperty("verificationCode", verificationCode);
		requestPostNet(HOST + "register", jsonObj.toString(), response, errorListener);
	}

	/**
	 * Serializes the whole order with Gson, so the JSON field names follow SubmitOrderInfo's
	 * fields. submitOrderPackage sends the same serialization to a different endpoint.
	 */
	public void sendOrder(SubmitOrderInfo mOrder, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
		Gson gson = new Gson();
		String string = gson.toJson(mOrder);
		AppLog.e("senderrequest:" + string);
		requestPostNet(HOST + "submitOrder", string, response, errorListener);
	}

	public void submitOrderPackage(SubmitOrderInfo mOrder, Listener<JSONObject> response, ErrorListener errorListener) {
		Gson gson = new Gson();
		String string = gson.toJson(mOrder);
		AppLog.e("senderrequest:" + string);
		requestPostNet(HOST + "submitOrderPackage", string, response, errorListener);
	}

	/**
	 * Uses org.json instead of Gson. A JSONException is only printed, and the request is still
	 * sent with whatever fields were added before the failure.
	 */
	public void touristLogin(String uuid, Response.Listener<JSONObject> response, Response.ErrorListener errorListener) {
		JSONObject jsonStr = new JSONObject();
		try {
			jsonStr.put("loginKey", uuid);
			jsonStr.put("type", 1);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		AppLog.e("uuid:" + uuid);
		requestAESPostNet(HOST + "login", jsonStr.toString(), response, errorListener);
	}

	/**
	 * Paged list body: curPage and size are passed through unchecked, and status is sent as a
	 * string. This method and the next three build the same body and differ only in the endpoint
	 * name.
	 */
	public void orderList(String status, int curPage, int size, Listener<JSONObject> response, ErrorListener errorListener) {
		 JsonObject obj = new JsonObject();
		 obj.addProperty("status",status);
		 obj.addProperty("curPage", curPage);
		 obj.addProperty("size", size);
		requestPostNet(HOST + "getMyOrderList", obj.toString(), response, errorListener);
	}

	public void getMyReadingOrderList(String status, int curPage, int size, Listener<JSONObject> response, ErrorListener errorListener) {
		 JsonObject obj = new JsonObject();
		 obj.addProperty("status",status);
		 obj.addProperty("curPage", curPage);
		 obj.addProperty("size", size);
		requestPostNet(HOST + "getMyReadingOrderList", obj.toString(), response, errorListener);
	}

	public void getMyFinishOrderList(String status, int curPage, int size, Listener<JSONObject> response, ErrorListener errorListener) {
		 JsonObject obj = new JsonObject();
		 obj.addProperty("status",status);
		 obj.addProperty("curPage", curPage);
		 obj.addProperty("size", size);
		requestPostNet(HOST + "getMyFinishOrderList", obj.toString(), response, errorListener);
	}


	public void orderCourierList(String status, int curPage, int size, Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject obj = new JsonObject();
		obj.addProperty("status", status);
		obj.addProperty("curPage", curPage);
		obj.addProperty("size", size);
		requestPostNet(HOST + "getCourierMyOrderList", obj.toString(), response, errorListener);
	}

	/**
	 * The body is the Gson form of the request object, so its field names come from
	 * SmsVerificationRequest.
	 */
	public void smsVerification(SmsVerificationRequest t, Listener<JSONObject> response, ErrorListener errorListener) {
		String string = new Gson().toJson(t);
		requestPostNet(HOST + "getSmsCode", string, response, errorListener);
	}

	public void bindUserCid(String cid, Response.Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject jsonObj = new JsonObject();
		// The id is sent under the key clientId.
		jsonObj.addProperty("clientId", cid);
		requestPostNet(HOST + "modifyClientId", jsonObj.toString(), response, errorListener);
	}

	public void updateOrder(long orderId, int status, Response.Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		json.addProperty("orderId", orderId);
		// Status is sent as a JSON number here, whereas the list queries above send it as a
		// string.
		json.addProperty("status", status);
		requestPostNet(HOST + "updateOrderStatus", json.toString(), response, errorListener);
	}

	public void downloadAllExpressLocation(String adCode, Response.Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// The key is the lower-case "adcode"; the value is sent as a string.
		json.addProperty("adcode", adCode);
		requestPostNet(HOST + "getCourierLocationList", json.toString(), response, errorListener);
	}

	public void downloadSingleExpressLocation(long expressId, Response.Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// The courier id travels in a field named userId.
		json.addProperty("userId", expressId);
		requestPostNet(HOST + "getCourierLocation", json.toString(), response, errorListener);
	}

	/**
	 * Takes its base URL from the caller instead of HOST, so it can target a server other than the
	 * configured one. device is always 0.
	 */
	public void updateVersion(String url, Response.Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		json.addProperty("device", 0);
		requestPostNet(url + "updateVersion", json.toString(), response, errorListener);
	}

	public void getUserInfo(long userId, Response.Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// A userId of 0 leaves the field out. So getUserInfo(0, ...) posts "{}", while
		// getUserInfo(42, ...) posts {"userId":42}.
		if (userId != 0) {
			json.addProperty("userId", userId);
		}
		requestPostNet(HOST + "getUserInfo", json.toString(), response, errorListener);
	}

	/**
	 * offset is sent as curPage and count as size. productTypes and filterDay are always 0.
	 */
	public void getIncomeDetailList(int offset, int count, Response.Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		json.addProperty("productTypes", 0);
		json.addProperty("filterDay", 0);
		json.addProperty("curPage", offset);
		json.addProperty("size", count);
		requestPostNet(HOST + "getBillInfoList", json.toString(), response, errorListener);
	}

	public void BindChat(String openId, Response.Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// Sent under the lower-case key openid.
		json.addProperty("openid", openId);
		requestPostNet(HOST + "bindWithdrawToWX", json.toString(), response, errorListener);
	}

	public void getIncomeInfo(Response.Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// Sends an empty object as the body.
		requestPostNet(HOST + "getWalletInfo", json.toString(), response, errorListener);
	}

	/**
	 * The payment password is hashed by MD5Util first, and the whole body then goes through
	 * requestAESPostNet, so it is both hashed and encrypted. money is the Long exactly as passed.
	 */
	public void withDraw(Long payPrice, String ipAddress, String payPassword, Response.Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject content = new JsonObject();
		content.addProperty("money", payPrice);
		content.addProperty("ipAddress", ipAddress);
		content.addProperty("payPassword", MD5Util.MD5(payPassword));
		requestAESPostNet(HOST + "withdraw", content.toString(), response, errorListener);
	}

	public void preOrder(PayRequest req, Listener<JSONObject> response, ErrorListener errorListener) {
		// Posts the Gson form of the PayRequest. This method, the next two and pay all follow the
		// same pattern and differ only in endpoint.
		requestPostNet(HOST + "payOrder", new Gson().toJson(req), response, errorListener);
	}

	public void payAlipayOrder(PayRequest req, Listener<JSONObject> response, ErrorListener errorListener) {
		requestPostNet(HOST + "payAlipayOrder", new Gson().toJson(req), response, errorListener);
	}

	public void queryPayResult(QueryPayResultRequest req, Listener<JSONObject> response, ErrorListener errorListener) {
		requestPostNet(HOST + "getPayResult", new Gson().toJson(req), response, errorListener);
	}

	/**
	 * roleId is always 6, and the code goes under verifyCode, whereas register uses the key
	 * verificationCode.
	 */
	public void resetPassword(String userno, String newPwd, String verificationCode, Response.Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		json.addProperty("userno", userno);
		json.addProperty("newPwd", newPwd);
		json.addProperty("roleId", 6);
		json.addProperty("verifyCode", verificationCode);
		requestPostNet(HOST + "resetPassword", json.toString(), response, errorListener);
	}

	/**
	 * 用户登出
	 *
	 * @param response
	 * @param errorListener
	 */
	public void unlogin(Response.Listener<JSONObject> response, ErrorListener errorListener) {
		// Posts an empty string, not "{}", as the body.
		requestPostNet(HOST + "unlogin", "", response, errorListener);
	}

	/**
	 * 修改密码
	 *
	 * @param oldPwd
	 * @param newPwd
	 * @param response
	 * @param errorListener
	 */
	public void modifyPassword(String oldPwd, String newPwd, Response.Listener<JSONObject> response, ErrorListener errorListener) {
		// Both passwords are sent as given, unlike managePayPassword, which hashes both.
		JsonObject obj = new JsonObject();
		obj.addProperty("oldPwd", oldPwd);
		obj.addProperty("newPwd", newPwd);
		requestPostNet(HOST + "modifyPassword", obj.toString(), response, errorListener);
	}

	public void submitPartnershipInfo(PartnershipInfo psi, Listener<JSONObject> response, ErrorListener errorListener) {
		// The body is the Gson form of PartnershipInfo.
		String string = new Gson().toJson(psi);
		requestPostNet(HOST + "submitPartnershipInfo", string, response, errorListener);
	}

	public void getExpressCompanyList(int type, Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// type is sent as a JSON number.
		json.addProperty("type", type);
		requestPostNet(HOST + "getExpressCompanyList", json.toString(), response, errorListener);
	}

	/**
	 * 删除预存地址
	 *
	 * @param addressId
	 * @param response
	 * @param errorListener
	 */
	public void deleteAddress(long addressId, Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject obj = new JsonObject();
		// addressId is sent as a number.
		obj.addProperty("addressId", addressId);
		requestPostNet(HOST + "deleteAddress", obj.toString(), response, errorListener);
	}

	/**
	 * 查找所有预存地址
	 *
	 * @param curPage
	 * @param size
	 * @param filter 筛选字符串，如果不进行过滤请输入空字符串
	 * @param type 地址类型，收货地址“receive”，发货地址“delivery”
	 * @param response
	 * @param errorListener
	 */
	public void getAllAddress(int curPage, int size, String filter, String type, Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject obj = new JsonObject();
		obj.addProperty("curPage", curPage);
		obj.addProperty("size", size);
		// The filter is sent under the key filterStr.
		obj.addProperty("filterStr", filter);
		obj.addProperty("type", type);
		requestPostNet(HOST + "getMyAddressList", obj.toString(), response, errorListener);
	}

	/**
	 * 修改预存地址信息
	 *
	 * @param info
	 * @param response
	 * @param errorListener
	 */
	public void resetAddress(UserAddressInfo info, Listener<JSONObject> response, ErrorListener errorListener) {
		// resetAddress and addAddress send the same full serialization of UserAddressInfo and
		// differ only in endpoint.
		String str = new Gson().toJson(info);
		requestPostNet(HOST + "modifyAddress", str, response, errorListener);
	}

	/**
	 * 添加地址
	 *
	 * @param info
	 * @param response
	 * @param errorListener
	 */
	public void addAddress(UserAddressInfo info, Listener<JSONObject> response, ErrorListener errorListener) {
		String str = new Gson().toJson(info);
		requestPostNet(HOST + "addAddress", str, response, errorListener);

	}

	/**
	 * 获取服务器配置信息
	 *
	 * @param response
	 * @param errorListener
	 */
	public void getConfig(Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// No parameters, so the body is "{}".
		requestPostNet(HOST + "getConfig", json.toString(), response, errorListener);
	}

	/**
	 * 取消订单操作
	 *
	 * @param orderId
	 * @param response
	 * @param errorListener
	 */
	public void cancelOrder(long orderId, Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// orderId is sent as a number.
		json.addProperty("orderId", orderId);
		requestPostNet(HOST + "cancelOrder", json.toString(), response, errorListener);
	}

	public void getOrderDetail(long orderId, Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// Same body shape as cancelOrder, posted to a different endpoint.
		json.addProperty("orderId", orderId);
		requestPostNet(HOST + "getOrderDetail", json.toString(), response, errorListener);
	}

	/**
	 * 设置默认地址
	 *
	 * @param addressId
	 * @param response
	 * @param errorListener
	 */
	public void setDefAddress(long addressId, Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// addressId is sent as a number.
		json.addProperty("addressId", addressId);
		requestPostNet(HOST + "setDefAddress", json.toString(), response, errorListener);
	}

	/**
	 * 获取默认地址
	 *
	 * @param response
	 * @param errorListener
	 */
	public void getMyDefAddress(Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// No parameters, so the body is "{}".
		requestPostNet(HOST + "getMyDefAddress", json.toString(), response, errorListener);
	}

	/**
	 * 获取广告列表
	 *
	 * @param response
	 * @param errorListener
	 */
	public void getAdList(Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// No parameters, so the body is "{}".
		requestPostNet(HOST + "getAdList", json.toString(), response, errorListener);
	}

	/**
	 * 价格计算
	 *
	 * @param weight
	 * @param distance
	 * @param increase
	 * @param insurance
	 * @param adcode
	 * @param response
	 * @param errorListener
	 */
	public void computeOrderFee(double weight, double distance, double increase, double insurance, int adcode, Listener<JSONObject> response, ErrorListener errorListener) {
		// All four amounts are sent as doubles and adcode as an int. adcode therefore reaches the
		// server as a JSON number here, but as a string in getCityPackagePriceList and
		// uploadTokenInfo.
		JsonObject json = new JsonObject();
		json.addProperty("weight", weight);
		json.addProperty("distance", distance);
		json.addProperty("increase", increase);
		json.addProperty("insurance", insurance);
		json.addProperty("adcode", adcode);
		requestPostNet(HOST + "computeOrderFee", json.toString(), response, errorListener);
	}

	/**
	 * 上传订单评分信息
	 * @param ratingRequest
	 */
	public void submitOrderRating(RatingRequest ratingRequest, Listener<JSONObject> response, ErrorListener errorListener){
		JsonObject json = new JsonObject();
		// The body is the Gson form of the rating request, and it is logged before sending.
		String str = new Gson().toJson(ratingRequest);
		AppLog.e("submitOrderRatingRequest:"+str);
		requestPostNet(HOST + "submitOrderRating", str, response, errorListener);
	}

	/**
	 * 上传照片
	 *
	 * @param photoPath
	 */

	public void uploadPhoto(String photoPath, ResponseListener responseListener) {
		// A null or empty path returns without starting an upload, and the listener is never
		// called.
		if (!TextUtils.isEmpty(photoPath)) {
			AppLog.d("Upload photo Path:" + photoPath);
			uploadImage(HOST + "uploadPhoto", photoPath, responseListener);
		}
	}

	/**
	 * Starts a new plain thread for each upload. The onError(4001) callback from the IOException
	 * path therefore runs off the main thread, and callers must switch threads before touching
	 * views.
	 */
	private void uploadImage(final String requestURL, final String filePath, final ResponseListener responseListener) {
		Thread thread = new Thread() {
			public void run() {
				try {
					// The file is added as a multipart part named "body". Any IOException from
					// building or sending the request is reported through onError(4001), and its
					// stack trace is printed.
					HttpUrlConnectUpLoader multipart = new HttpUrlConnectUpLoader(requestURL, responseListener);
					multipart.addFilePart("body", new File(filePath));
					multipart.sendRequest();
				} catch (IOException e) {
					responseListener.onError(4001);
					e.printStackTrace();
				}
				super.run();
			}
		};
		thread.start();
	}

	/**
	 * 用户信息完善
	 *
	 * @param mUserInfo
	 */
	public void modifyUserInfo(ModifyUserInfo mUserInfo, Listener<JSONObject> response, ErrorListener errorListener) {
		// The body is the Gson form of ModifyUserInfo.
		String str = new Gson().toJson(mUserInfo);
		requestPostNet(HOST + "modifyInfo", str, response, errorListener);
	}

	/**
	 * 用户问题反馈
	 * @param body
	 * @param response
	 * @param errorListener
	 */
	public void submitFeedback(String body, Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// The feedback text is sent under the key body.
		json.addProperty("body", body);
		requestPostNet(HOST + "submitFeedback", json.toString(), response, errorListener);
	}


	/**
	 * 获取服务器时间
	 * @param response
	 * @param errorListener
	 */
	public void getServerTime(Listener<JSONObject> response, ErrorListener errorListener){
		JsonObject json = new JsonObject();
		// No parameters, so the body is "{}".
		requestPostNet(HOST + "getServerTime", json.toString(), response, errorListener);
	}

	/**重新提交订单
	 * @param orderId
	 * @param response
	 * @param errorListener
	 */
	public void resubmitOrderInfo(long orderId,Listener<JSONObject> response, ErrorListener errorListener){
		JsonObject json = new JsonObject();
		// orderId is sent as a number.
		json.addProperty("orderId", orderId);
		requestPostNet(HOST + "resubmitOrderInfo", json.toString(), response, errorListener);
	}

	/**
	 * 获取我的优惠列表
	 *
	 * @param response
	 * @param errorListener
	 */
	public void getMyOfferList(int curPage, int size, Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject obj = new JsonObject();
		// Paged body with curPage and size only and no status field.
		obj.addProperty("curPage", curPage);
		obj.addProperty("size", size);
		requestPostNet(HOST + "getMyOfferList", obj.toString(), response, errorListener);
	}

	/**
	 * 获取订单可用红包
	 * @param userId 用户ID
	 * @param payable 订单价格
	 * @param curPage 当前页数
	 * @param size
	 * @param response
	 * @param errorListener
	 */
	public void getUsefulOfferList(String userId, double payable, int curPage, int size, Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject json = new JsonObject();
		// userId is a String here, so it is sent quoted, unlike the numeric userId in getUserInfo.
		// payable is sent as a double.
		json.addProperty("userId", userId);
		json.addProperty("payable", payable);
		json.addProperty("curPage", curPage);
		json.addProperty("size", size);
		requestPostNet(HOST + "getUsefulOfferList", json.toString(), response, errorListener);
	}


	/**
	 * 获取手机端消息列表
	 *
	 * @param curPage
	 * @param size
	 * @param response
	 * @param errorListener
	 */
	public void getUserMessageList(int curPage, int size, Listener<JSONObject> response, ErrorListener errorListener) {
		JsonObject obj = new JsonObject();
		obj.addProperty("curPage", curPage);
		obj.addProperty("size", size);
		requestPostNet(HOST +"getUserMessageList", obj.toString(), response, errorListener);
	}

	/**
	 * 设置将消息设置为已读
	 * @param msgIds
	 * @param response
	 * @param errorListener
	 */
	public void readUserMessage(List<Long> msgIds, Listener<JSONObject> response, ErrorListener errorListener){
		Gson gson = new Gson();
		// Wraps the id list in a MsgIdList, so the body is a JSON object holding the list rather
		// than a bare array.
		MsgIdList msgidlist = new MsgIdList();
		msgidlist.setMsgIds(msgIds);
		String str = gson.toJson(msgidlist);
		AppLog.e("readUserMessage request:"+str);
		requestPostNet(HOST + "readUserMessage", str, response, errorListener);

	}

	/**
	 * 获取未读消息数量
	 * @param userId
	 * @param response
	 * @param errorListener
	 */
	public void getUnreadCount(String userId, Listener<JSONObject> response, ErrorListener errorListener){
		JsonObject obj = new JsonObject();
		// userId is sent as a string, and the body is logged before sending.
		obj.addProperty("userId", userId);
		AppLog.e("getUnreadCount request:"+obj.toString());
		requestPostNet(HOST + "getUnreadCount", obj.toString(), response, errorListener);
	}

	/**
	 * 上传坐标等信息
	 * @param lng
	 * @param lat
	 * @param adcode
	 * @param response
	 * @param errorListener
	 */
	public void uploadTokenInfo(double lng, double lat, String adcode, Listener<JSONObject> response, ErrorListener errorListener){
		JsonObject obj = new JsonObject();
		// Coordinates are sent as numbers and adcode as a string; the body is logged before
		// sending.
		obj.addProperty("lng", lng);
		obj.addProperty("lat", lat);
		obj.addProperty("adcode", adcode);
		AppLog.e("uploadTokenInfo request:"+obj.toString());
		requestPostNet(HOST + "uploadTokenInfo", obj.toString(), response, errorListener);
	}


	/**
	 * 接口签名
	 * @param req
	 * @param response
	 * @param errorListener
	 */
	public void pay(PayRequest req, Listener<JSONObject> response, ErrorListener errorListener) {
		// Same pattern as preOrder, posted to the "pay" endpoint.
		requestPostNet(HOST + "pay", new Gson().toJson(req), response, errorListener);
	}


	/**
	 * 获取主机地址
	 * @param DeviceType
	 * @param VerisonName
	 * @param HashKey
	 * @param listener
	 * @param errorListener
	 */
	public void getDispatchServer(int DeviceType ,String VerisonName,String HashKey, Listener<String> listener, ErrorListener errorListener){
		// Bypasses HOST and sends a GET to a fixed dispatch address. The three values are
		// concatenated into the query string as given, and the result arrives as a raw String.
		String url = "http://dispatch.example:8080/ky_server/getDispatchServer?DeviceType=" + DeviceType+
				"&VersionName="+VerisonName+
				"&HashKey="+HashKey;
		AppLog.d(url);

		// Passes an empty header map to httpGetRequest, so no headers are supplied by this call.
		httpGetRequest(url,listener,errorListener,new HashMap<String, String>());
	}

	/**
	 * 钱包密码管理
	 * @param oldPwd
	 * @param newPwd
	 * @param verificationCode
	 * @param type 1-新增 2-设置 3-验证
	 * @param response
	 * @param errorListener
	 */
	public void managePayPassword(String oldPwd, String newPwd, String verificationCode, int type, Response.Listener<JSONObject> response, ErrorListener errorListener){
		JsonObject obj = new JsonObject();
		// Both passwords are hashed with MD5Util whatever the type; the verification code and type
		// are sent as given.
		obj.addProperty("oldPwd", MD5Util.MD5(oldPwd));
		obj.addProperty("newPwd", MD5Util.MD5(newPwd));
		obj.addProperty("verificationCode", verificationCode);
		obj.addProperty("type", type);
		requestPostNet(HOST + "managePayPassword", obj.toString(), response, errorListener);
	}

	/**
	 * 获取城市套餐
	 * @param adcode
	 * @param response
	 * @param errorListener
	 */
	public void getCityPackagePriceList(String adcode, Response.Listener<JSONObject> response, ErrorListener errorListener){
		JsonObject obj = new JsonObject();
		// adcode is sent as a string, unlike computeOrderFee's numeric adcode.
		obj.addProperty("adcode", adcode);
		requestPostNet(HOST + "getCityPackagePriceList", obj.toString(), response, errorListener);
	}

	/**
	 * 获取所有套餐未完结订单数量
	 *
	 * @param response
	 * @param errorListener
	 */
	public void getMonthlySumUnpay( Response.Listener<JSONObject> response, ErrorListener errorListener){
		// Posts an empty string as the body, like unlogin.
		requestPostNet(HOST + "getMonthlySumUnpay", "", response, errorListener);
	}

	/**
	 * 获取用户套餐订单
	 *
	 * @param mMonthlyParameter
	 * @param response
	 * @param errorListener
	 */
	public void getMyMonthlyOrderList(MonthlyParameter mMonthlyParameter, Response.Listener<JSONObject> response, ErrorListener errorListener){
		// The body is the Gson form of MonthlyParameter.
		requestPostNet(HOST + "getMyMonthlyOrderList", new Gson().toJson(mMonthlyParameter), response, errorListener);
	}

	/**
	 * 获取套餐价格
	 *
	 * @param response
	 * @param errorListener
	 */
	public void getOrderPrices( Response.Listener<JSONObject> response, ErrorListener errorListener){
		// Posts an empty string as the body, like unlogin.
		requestPostNet(HOST + "getOrderPrices", "", response, errorListener);
	}
}
