/*
 * Query for monthly orders: a millisecond time range plus paging fields.
 */
package com.beldetro.kuaid.net.entity;

/**
 * 查询月结订单的请求参数
 */
public class MonthlyParameter {

	/**
	 * 开始时间，毫秒
	 */
	private long startTime;

	/**
	 * 结束时间，毫秒
	 */
	private long endTime;

	/**
	 * The paging fields have setters but no getters here.
	 */
	private int curPage;

	private int size;

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public void setCurPage(int curPage) {
		this.curPage = curPage;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
