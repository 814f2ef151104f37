/*
 * Immutable menu entry: icon resource id and title, fixed at construction.
 */
package com.beldetro.kuaid.net.entity;

/**
 * 侧滑菜单的一项：图标和标题
 */
public class SlidingMenuDate {

	/**
	 * 图标资源id
	 */
	private int drawable;

	private String title;

	public SlidingMenuDate(int drawable, String title) {
		this.drawable = drawable;
		this.title = title;
	}

	public int getDrawable() {
		return drawable;
	}

	public String getTitle() {
		return title;
	}
}
