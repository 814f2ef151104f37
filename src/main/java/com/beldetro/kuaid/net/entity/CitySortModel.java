/*
 * One row of a city list grouped by initial letter. It holds the city name, the display name, the
 * region code, the sort letter and the billing day, each with a getter and a setter.
 */
package com.beldetro.kuaid.net.entity;

/**
 * 城市列表的一项，按拼音首字母分组
 */
public class CitySortModel {

	/**
	 * Kept apart from the display name held in name.
	 */
	private String cityName;

	/**
	 * 城市区域代码
	 */
	private String adcode;

	/**
	 * 显示的名称
	 */
	private String name;

	/**
	 * 拼音首字母，A-Z之外为#
	 */
	private String sortLetters;

	/**
	 * 该城市的月结日
	 */
	private int payDay;

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public int getPayDay() {
		return payDay;
	}

	public void setPayDay(int payDay) {
		this.payDay = payDay;
	}
}
