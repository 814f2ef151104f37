/*
 * Keeps client-wide session state in one lazily created instance: an HTTP header map, location
 * fields, a debug flag, and the area price and server lists. The token header falls back to the
 * saved preference when it is absent or empty. The two lists are refilled from a cached dispatch
 * response whenever they are empty. Result code 00004 triggers a logout that clears the token and
 * reopens the login screen through ViewManager.
 */
package com.beldetro.kuaid.cache;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.beldetro.kuaid.base.ViewManager;
import com.beldetro.kuaid.net.entity.AreaPrice;
import com.beldetro.kuaid.net.entity.DispatchServer;
import com.beldetro.kuaid.net.entity.Server;
import com.beldetro.kuaid.ui.activity.LoginActivity;
import com.beldetro.kuaid.util.SharedPreferencesUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 客户端数据状态管理
 */
public class UserConfigure {

	/**
	 * Maps result codes to messages and is filled once by the static block. Keys are five-digit
	 * strings grouped by leading digit: 0 common, 1 account, 2 order, 3 payment, 4 user info, 5
	 * address.
	 */
	private static final Map<String, String> rsStr = new HashMap<String, String>();
    static {
        // 公共错误
        rsStr.put("00001", "系统错误");
        rsStr.put("00002", "验证码错误");
        rsStr.put("00003", "请求非法，token不能为空！");
        rsStr.put("00004", "该账户已在其他设备上登录！");

        // 用户相关
        rsStr.put("10000", "请求成功");
        rsStr.put("10001", "密码错误");
        rsStr.put("10002", "账号不存在");
        rsStr.put("10003", "第三方鉴权失败");
        rsStr.put("10004", "账户信息格式非法");
        rsStr.put("10010", "注册的账号不合法");
        rsStr.put("10011", "账户不存在");
        rsStr.put("10012", "重置密码失败");
        rsStr.put("11001", "账号已存在！");

        // 订单相关
        rsStr.put("20001", "订单提交失败");
        rsStr.put("20002", "订单状态更新失败");
        rsStr.put("20003", "订单不存在或已经被抢单!");
        rsStr.put("20004", "获取订单列表为空或者获取失败!");

        rsStr.put("20006", "订单状态错误，无法取件!");
        rsStr.put("20007", "订单已在配送，取消失败！");
        rsStr.put("20008", "订单还未支付，请支付费用后再签收!");
        rsStr.put("20009", "订单提交失败，订单信息有误！");
        rsStr.put("20010", "订单价目信息不存在！");
        rsStr.put("20011", "签收码输入错误，签收失败！");
        rsStr.put("20012", "非本人订单无法进行操作！");
        rsStr.put("20013", "订单状态错误，无法签收！");
        rsStr.put("20014", "订单已经支付，无法再修改订单信息！");
        rsStr.put("20015", "订单待支付！");
        rsStr.put("20016", "订单支付已过期，请重新发起支付！");

        // 支付相关
        rsStr.put("30001", "地理位置上传失败");
        rsStr.put("30002", "查看钱包信息失败");
        rsStr.put("30003", "用户绑定提款微信失败");
        rsStr.put("30010", "支付信息有误");
        rsStr.put("30011", "支付方式还未开放");
        rsStr.put("30012", "支付二维码生成失败");
        rsStr.put("30013", "该订单已被支付！");
        rsStr.put("30020", "提现信息错误");
        rsStr.put("30021", "提现账户信息不存在");
        rsStr.put("30022", "账户余额不足");
        rsStr.put("30023", "用户未绑定提现的微信账户");
        rsStr.put("30024", "提现失败");
        rsStr.put("30030", "订单业务类型无法处理！");
        rsStr.put("30031", "充值VIP失败！");
        rsStr.put("30032", "订单付款失败！");

        // 用户信息相关
        rsStr.put("40001", "获取用户信息失败");
        rsStr.put("40002", "获取用户信息不存在");
        rsStr.put("40003", "获取vip用户信息失败");
        rsStr.put("40004", "用户密码错误");
        rsStr.put("40005", "修改用户密码失败");
        rsStr.put("40006", "修改用户信息失败");
        rsStr.put("40007", "登陆绑定第三方账号失败");
        rsStr.put("40008", "重复提交申请加入错误");
        rsStr.put("40009", "申请加入失败");
        rsStr.put("40010", "发送验证码失败");
        rsStr.put("40011", "修改用户clientId失败！");
        rsStr.put("40012", "获取快递员位置信息失败！");
        rsStr.put("40013", "获取最新app版本信息失败！");
        rsStr.put("40014", "签收码重发失败！");

        // 地址相关
        rsStr.put("50001", "添加地址失败！");
        rsStr.put("50001", "编辑地址失败！");
    }

	/**
	 * Returns des unchanged for every key except 00004, which first runs startLoginActivity and
	 * then substitutes a fixed re-login message. The code table above is not consulted, and a null
	 * key throws NullPointerException.
	 */
	public static String getRequestRsStr(String key, String des) {
        if (key.equals("00004")) {
            startLoginActivity();
            des = "该帐号已在其他设备登录，请重新登录。";
        }
        return des;
	}


    /**
     * Replaces the contents in place and keeps the same list object. A null argument throws from
     * addAll, after any old entries have been cleared.
     */
    public void addAreaPrices(List<AreaPrice> areaPrices) {
        if(!this.areaPriceList.isEmpty()) {
            areaPriceList.clear();
        }
        areaPriceList.addAll(areaPrices);
    }


    /**
     * Follows the same in-place replace rule, for the server list.
     */
    public void addServerList(List<Server> servers) {
        if(!this.serverList.isEmpty()) {
            serverList.clear();
        }
        serverList.addAll(servers);
    }


    /**
     * When the in-memory list is empty, rebuilds it from the dispatch response saved under
     * beldatec_serivce_adcode. The parsed list then replaces the field, so later calls skip the
     * lookup while it stays non-empty. A malformed saved string is logged and the current list is
     * returned.
     */
    public List<Server> getServerList(Context context) {
        // A non-empty list skips straight to the return.
        if(serverList != null && serverList.size() !=0){

        }else {
            // Reads the same saved string as getAreaPriceList. The empty default makes the parse
            // skip when nothing has been saved.
            String objstr = SharedPreferencesUtils.getParam(context, "beldatec_serivce_adcode", "").toString();
            if(!objstr.isEmpty()) {
                try {
                    JSONObject obj = new JSONObject(objstr);
                    if (obj != null) {
                        Gson gson= new Gson();
                        // Maps only the data object to DispatchServer. A missing data key raises
                        // JSONException, which the catch below handles.
                        DispatchServer dispatchServer=gson.fromJson(obj.getJSONObject("data").toString(),new TypeToken<DispatchServer>(){}.getType());
                        serverList = dispatchServer.getServerList();
                    }
                }catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return serverList;
    }


    /**
     * Refills lazily from the same preference key as getServerList, and also treats a null field
     * as empty. Otherwise the cached list is returned without reading preferences.
     */
    public List<AreaPrice> getAreaPriceList(Context context) {
        if(areaPriceList==null || areaPriceList.size()==0) {
            String objstr = SharedPreferencesUtils.getParam(context, "beldatec_serivce_adcode", "").toString();
            if (!objstr.isEmpty()) {
                try {
                    JSONObject obj = new JSONObject(objstr);
                    if (obj != null) {
                        Gson gson = new Gson();
                        DispatchServer dispatchServer = gson.fromJson(obj.getJSONObject("data").toString(),new TypeToken<DispatchServer>() {
                        }.getType());
                        // Swaps in the parsed list rather than copying into it, so a later
                        // addAreaPrices clears and fills this new list.
                        areaPriceList = dispatchServer.getAreaPriceList();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return areaPriceList;
    }

	


    /**
     * Does nothing when no activity is tracked. Otherwise it drops the session token (pref and
     * header), finishes every other screen, opens login from the current one, then finishes that
     * one too.
     */
    public static void startLoginActivity() {
        // 跳转登陆界面
        if(ViewManager.INSTANCE.getCurActivity() != null){
            final Activity context = ViewManager.INSTANCE.getCurActivity();
            // Clears the saved token before the header. getHttpHeader reloads an empty header from
            // preferences, so it then gets the empty value instead of the old token.
            SharedPreferencesUtils.setParam(context, "beldatec_clienttoken", "");
            instance().setHttpHeader("X-BELDATEC-APP-Token", "");
            // Finishes every other tracked activity and leaves context as the only stack entry.
            // context can still launch login before it finishes itself.
            ViewManager.INSTANCE.popupAll(context);
            Intent intent = new Intent();
            intent.setClass(context, LoginActivity.class);
            context.startActivity(intent);
            context.finish();
        }
    }

    /**
     * Created on first use and guarded by the synchronized instance().
     */
    private static UserConfigure config;
    /**
     * Holds request headers. getHttpHeader fills the token entry from preferences on demand.
     */
    private Map<String, String> httpHeader = new HashMap<String, String>();
    private String isDebug;
    private String latitude;
    private String longitude;
    private String address;
    private String cityCode;
    private String cityName;
    private String locateTime;
    /**
     * Both lists start empty, which is the state that makes their getters reload from preferences.
     */
    private List<AreaPrice> areaPriceList = new ArrayList<AreaPrice>();
    private List<Server> serverList = new ArrayList<Server>();


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized UserConfigure instance() {
        if(config == null) {
            config = new UserConfigure();
        }
        return config;
    }


    public String getIsDebug() {
        return isDebug;
    }

    public void setIsDebug(String isDebug) {
        this.isDebug = isDebug;
    }

    public String getLocateTime() {
        return locateTime;
    }

    public void setLocateTime(String locateTime) {
        this.locateTime = locateTime;
    }

    /**
     * Reloads the token when the key is missing or its value is empty. containsKey runs first, so
     * get is never called for a missing key. The current activity serves as the Context, and a
     * non-null preference value replaces the entry. The shared map itself is returned, so a
     * caller's changes affect later requests.
     */
    public Map<String, String> getHttpHeader(){
        if(!httpHeader.containsKey("X-BELDATEC-APP-Token") || httpHeader.get("X-BELDATEC-APP-Token").isEmpty()){
            Object obj = SharedPreferencesUtils.getParam(ViewManager.INSTANCE.getCurActivity(),"beldatec_clienttoken","");
            if(obj != null) {
                httpHeader.put("X-BELDATEC-APP-Token", obj.toString());
            }
        }
        return httpHeader;
    }


    /**
     * Writes straight into the shared map. Setting an empty token here makes the next
     * getHttpHeader call reload it from preferences.
     */
    public void setHttpHeader(String key, String val){
        httpHeader.put(key, val);
    }



    public String getAddress() {
        return address;
    }

    public String getCityCode() {
        return cityCode;
    }

    public String getCityName() {
        return cityName;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * These setters store values unchecked, so a null is kept as is and returned by the matching
     * getter.
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
