/*
 * Price entry for one open city: region code and name, start price, weight and distance prices,
 * start distance and billing day. Only the code and name have setters.
 */
package com.beldetro.kuaid.net.entity;

/**
 * 开通城市的价目，来自调度服务器应答的areaPriceList
 */
public class AreaPrice {

	/**
	 * 城市区域代码
	 */
	private String adcode;

	/**
	 * 城市名称
	 */
	private String cityName;

	/**
	 * 起步价
	 */
	private double startPrice;

	/**
	 * 续重价格
	 */
	private double weightPrice;

	/**
	 * 超出起步距离后的每公里价格
	 */
	private double distancePrice;

	/**
	 * 起步距离
	 */
	private double startDistance;

	/**
	 * 月结账单日
	 */
	private int payDay;

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public double getStartPrice() {
		return startPrice;
	}

	public double getWeightPrice() {
		return weightPrice;
	}

	public double getDistancePrice() {
		return distancePrice;
	}

	public double getStartDistance() {
		return startDistance;
	}

	public int getPayDay() {
		return payDay;
	}
}
