/*
 * Serializable saved address for a user. It holds the id, contact name and phone, and area, detail
 * and door-number parts. It also holds coordinates, the region code, a default flag and a type
 * string. Every field except the type can be both read and set; the type can only be set.
 */
package com.beldetro.kuaid.net.entity;

import java.io.Serializable;

/**
 * 用户预存的地址
 */
public class UserAddressInfo implements Serializable {

	/**
	 * Fixed at 1 so serialized copies keep loading while this value stays the same.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 地址id
	 */
	private long id;

	/**
	 * 联系人
	 */
	private String name;

	/**
	 * 联系电话
	 */
	private String tel;

	/**
	 * 省市区域
	 */
	private String addressArea;

	/**
	 * 详细地址
	 */
	private String addressDetail;

	/**
	 * 门牌号
	 */
	private String addressAccurate;

	/**
	 * Latitude of the address.
	 */
	private double lat;

	/**
	 * Longitude of the address.
	 */
	private double lng;

	/**
	 * 区域代码
	 */
	private String adcode;

	/**
	 * 是否默认地址 1默认
	 */
	private int isDefault;

	/**
	 * 地址类型，收货地址"receive"，发货地址"delivery"
	 */
	private String type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public String getAddressArea() {
		return addressArea;
	}

	public void setAddressArea(String addressArea) {
		this.addressArea = addressArea;
	}

	public String getAddressDetail() {
		return addressDetail;
	}

	public void setAddressDetail(String addressDetail) {
		this.addressDetail = addressDetail;
	}

	public String getAddressAccurate() {
		return addressAccurate;
	}

	public void setAddressAccurate(String addressAccurate) {
		this.addressAccurate = addressAccurate;
	}

	public double getLat() {
		return lat;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public double getLng() {
		return lng;
	}

	public void setLng(double lng) {
		this.lng = lng;
	}

	public String getAdcode() {
		return adcode;
	}

	/**
	 * The region code is stored as a string, unlike the numeric codes on order types.
	 */
	public void setAdcode(String adcode) {
		this.adcode = adcode;
	}

	public int getIsDefault() {
		return isDefault;
	}

	/**
	 * Only 1 is documented as meaning default.
	 */
	public void setIsDefault(int isDefault) {
		this.isDefault = isDefault;
	}

	/**
	 * The field comment lists the two accepted strings; no getter exists here.
	 */
	public void setType(String type) {
		this.type = type;
	}
}
