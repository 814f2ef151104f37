/*
 * Serializable courier company record: id, name and icon address; only the id can be set.
 */
package com.beldetro.kuaid.net.entity;

import java.io.Serializable;

/**
 * 快递公司，id为1是默认快递
 */
public class ExpressCompanyInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Numeric company id.
	 */
	private int id;

	/**
	 * 快递公司名称
	 */
	private String name;

	/**
	 * 快递公司图标地址
	 */
	private String logoUrl;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}
}
