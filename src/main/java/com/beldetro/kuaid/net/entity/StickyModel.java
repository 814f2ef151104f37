/*
 * One row of the monthly bill history: year title, month, total amount and billing period, each
 * with a getter and a setter.
 */
package com.beldetro.kuaid.net.entity;

/**
 * 月结历史列表的一行：某年某月的账单
 */
public class StickyModel {

	/**
	 * 年份，作为吸顶标题
	 */
	private String yearSticky;

	/**
	 * 月份
	 */
	private String month;

	/**
	 * 当月账单总额
	 */
	private double amount;

	/**
	 * 结算周期 "开始日期-结束日期"
	 */
	private String time;

	public String getYearSticky() {
		return yearSticky;
	}

	public void setYearSticky(String yearSticky) {
		this.yearSticky = yearSticky;
	}

	public String getMonth() {
		return month;
	}

	public void setMonth(String month) {
		this.month = month;
	}

	public double getAmount() {
		return amount;
	}

	public void setAmount(double amount) {
		this.amount = amount;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
