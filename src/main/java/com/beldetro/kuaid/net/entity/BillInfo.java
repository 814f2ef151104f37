/*
 * Describes one entry in a bill history: an id, amount, remark, creation time and a readable type
 * label. The setter turns the numeric type code into that label, and the remark getter cleans up
 * empty values so callers can show the fields directly.
 */
package com.beldetro.kuaid.net.entity;

import android.text.TextUtils;

public class BillInfo{

	public String getTrade_id() {
		return trade_id;
	}

	public void setTrade_id(String trade_id) {
		this.trade_id = trade_id;
	}

	/**
	 * 提现账单id
	 */
	private String trade_id;

	/**
	 * 提现金额
	 */
	private double income_money;

	/**
	 * 交易备注
	 */
	private String remark;

	/**
	 * 创建时间
	 */
	private String createDate;

	/**
	 * Holds the label text written by setIncome_type, not the numeric code, so the original code
	 * cannot be read back.
	 */
	private String income_type;


	public double getIncome_money() {
		return income_money;
	}

	public void setIncome_money(double income_money) {
		this.income_money = income_money;
	}

	/**
	 * Returns an empty string for null, empty or the literal text "null", so a missing remark
	 * never shows up as the word null.
	 */
	public String getRemark() {
		if(TextUtils.isEmpty(remark) || "null".equals(remark)){
			return "";
		}
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getcreateDate() {
		return createDate;
	}

	public void setcreateDate(String createDate) {
		this.createDate = createDate;
	}

	public String getIncome_type() {
		return income_type;
	}

	/**
	 * Maps a type code to a fixed label, for example 4 gives "提现" and 9 gives "充值收入"; any code
	 * outside 1 to 10, such as 0 or 11, gives "未知".
	 */
	public void setIncome_type(int type) {
		switch (type){
			case 1:
				income_type = "一级返现";
				break;
			case 2:
				income_type = "二级返现";
				break;
			case 3:
				income_type = "三级返现";
				break;
			case 4:
				income_type = "提现";
				break;
			case 5:
				income_type = "充值";
				break;
			case 6:
				income_type = "购买vip";
				break;
			case 7:
				income_type = "订单支付";
				break;
			case 8:
				income_type = "订单收入";
				break;
			case 9:
				income_type = "充值收入";
				break;
			case 10:
				income_type = "退单返还";
				break;
			default:
				income_type = "未知";
				break;
		}
	}
}
