/*
 * Icon resource id and title shown for one privilege, each with a getter and a setter.
 */
package com.beldetro.kuaid.net.entity;

/**
 * VIP特权的图标和标题
 */
public class PrivilegePicture {

	/**
	 * 图标资源id
	 */
	private Integer drawable;

	private String title;

	/**
	 * Boxed Integer, so the icon can be null when unset.
	 */
	public Integer getDrawable() {
		return drawable;
	}

	public void setDrawable(Integer drawable) {
		this.drawable = drawable;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
