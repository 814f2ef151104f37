/*
 * Read-only point of interest from a place search: name, coordinates, region code and province,
 * city and district names plus street address.
 */
package com.beldetro.kuaid.net.entity;

/**
 * 高德地点搜索返回的一个POI
 */
public class GeoAddressEntity {

	/**
	 * Place name.
	 */
	private String name;

	/**
	 * 经纬度 "lng,lat"
	 */
	private String location;

	/**
	 * Region code as a string.
	 */
	private String adcode;

	/**
	 * 省份名称
	 */
	private String pname;

	/**
	 * 城市名称
	 */
	private String cityname;

	/**
	 * 区县名称
	 */
	private String adname;

	/**
	 * Street address.
	 */
	private String address;

	public String getName() {
		return name;
	}

	public String getLocation() {
		return location;
	}

	public String getAdcode() {
		return adcode;
	}

	public String getPname() {
		return pname;
	}

	public String getCityname() {
		return cityname;
	}

	public String getAdname() {
		return adname;
	}

	public String getAddress() {
		return address;
	}
}
