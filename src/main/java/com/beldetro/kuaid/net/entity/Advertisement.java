/*
 * Carries a single picture address, readable here but with no setter.
 */
package com.beldetro.kuaid.net.entity;

/**
 * 首页广告
 */
public class Advertisement {

	/**
	 * 广告图片地址
	 */
	private String picUrl;

	public String getPicUrl() {
		return picUrl;
	}
}
