/*
 * Wraps one AMap location client set up for high-accuracy fixes with address data, and fans
 * successful fixes and straight-line distance results out to every registered
 * GetPositionListenter. Callers register with addPositionListener and then call startLocal.
 * Listeners stay in the singleton's list until cancleListenerGps removes them, and updates keep
 * coming until stopLocal.
 */
package com.beldetro.kuaid.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德定位的全局单例。定位结果和两点距离都回调给通过 addPositionListener 注册的界面,
 * 回调都在主线程。
 */
public class GpsUtil {

	private static GpsUtil instance;

	private final AMapLocationClient mLocationClient;
	/**
	 * Iterated through copies, so a listener may remove itself or others from inside a callback
	 * without breaking the loop.
	 */
	private final List<GetPositionListenter> listeners = new ArrayList<GetPositionListenter>();
	/**
	 * Bound to the main looper, so distance results are delivered there even when
	 * showTwoPointDistance is called from another thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public interface GetPositionListenter {
		void getPostion(AMapLocation map);

		void getDistance(long distance);

		void getCodeLatAndLng(double lat, double lng, String adCode, int code);

		/** code 1: 两点距离算不出来 */
		void getException(int code);
	}

	private GpsUtil(Context context) {
		mLocationClient = new AMapLocationClient(context);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// 城市和 adcode 都要用到, 需要逆地理信息
		option.setNeedAddress(true);
		mLocationClient.setLocationOption(option);
		mLocationClient.setLocationListener(locationListener);
	}

	public static synchronized GpsUtil getInstance(Context context) {
		if (instance == null) {
			// The application context is kept rather than the caller's, so the long-lived client
			// does not hold on to an activity.
			instance = new GpsUtil(context.getApplicationContext());
		}
		return instance;
	}

	private final AMapLocationListener locationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			if (aMapLocation == null) {
				return;
			}
			// Failed fixes are only logged; listeners hear only about fixes with error code 0.
			if (aMapLocation.getErrorCode() != 0) {
				AppLog.e("location error:" + aMapLocation.getErrorCode() + "," + aMapLocation.getErrorInfo());
				return;
			}
			for (GetPositionListenter l : new ArrayList<GetPositionListenter>(listeners)) {
				l.getPostion(aMapLocation);
			}
		}
	};

	public void addPositionListener(GetPositionListenter listener) {
		// Adding the same listener twice keeps one entry, so it is not called twice per fix.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void cancleListenerGps(GetPositionListenter listener) {
		listeners.remove(listener);
	}

	public void startLocal() {
		mLocationClient.startLocation();
	}

	public void stopLocal() {
		mLocationClient.stopLocation();
	}

	/**
	 * 计算两点("纬度,经度")之间的直线距离(米), 结果回调 getDistance; 坐标无法解析时回调 getException(1)。
	 */
	public void showTwoPointDistance(String from, String to) {
		long distance;
		try {
			// A point such as "31.2" without a longitude throws on parts[1], and a non-numeric
			// part throws NumberFormatException; both end up here as distance -1.
			distance = (long) AMapUtils.calculateLineDistance(toLatLng(from), toLatLng(to));
		} catch (RuntimeException e) {
			AppLog.e("showTwoPointDistance:" + from + "|" + to + "|" + e);
			distance = -1;
		}
		final long result = distance;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				for (GetPositionListenter l : new ArrayList<GetPositionListenter>(listeners)) {
					if (result < 0) {
						l.getException(1);
					} else {
						l.getDistance(result);
					}
				}
			}
		});
	}

	private LatLng toLatLng(String latLng) {
		String[] parts = latLng.split(",");
		// Latitude comes first: "32.06,118.79" gives latitude 32.06 and longitude 118.79, and
		// parts after the second are ignored.
		return new LatLng(Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim()));
	}
}
