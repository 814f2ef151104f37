/*
 * Serializable holder for one address search hit: name, coordinates, region code, province, city
 * and two address strings, all set and read through plain accessors.
 */
package com.beldetro.kuaid.net.entity;

import java.io.Serializable;

/**
 * 地址搜索结果的一项，由GeoAddressEntity转换而来
 */
public class AddressDetail implements Serializable {

	/**
	 * Java serialization compares this value, so instances saved under a different value fail to
	 * load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Place name of the search hit.
	 */
	private String name;

	/**
	 * 经纬度 "lng,lat"
	 */
	private String location;

	/**
	 * Region code kept as a string.
	 */
	private String adcode;

	/**
	 * 省份名称
	 */
	private String pname;

	/**
	 * City the hit belongs to.
	 */
	private String cityName;

	/**
	 * 完整地址
	 */
	private String address;

	/**
	 * 列表中显示的地址
	 */
	private String showaddress;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getAdcode() {
		return adcode;
	}

	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public String getPname() {
		return pname;
	}

	public void setPname(String pname) {
		this.pname = pname;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getShowaddress() {
		return showaddress;
	}

	public void setShowaddress(String showaddress) {
		this.showaddress = showaddress;
	}
}
