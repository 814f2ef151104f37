/*
 * Serializable, read-only coupon record: id, type, offer value, spending threshold, expiry time,
 * using order id and region code.
 */
package com.beldetro.kuaid.net.entity;

import java.io.Serializable;

/**
 * 用户的优惠红包
 */
public class UserOfferDetailInfo implements Serializable {

	/**
	 * Fixed at 1 for serialization compatibility.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 红包id
	 */
	private long id;

	/**
	 * 红包类型，"QUOTA"为定额，其余为折扣
	 */
	private String type;

	/**
	 * 优惠金额（折扣红包为折扣）
	 */
	private double offer;

	/**
	 * 满多少可用，0或-1为不限
	 */
	private double amountLimit;

	/**
	 * 过期时间，毫秒
	 */
	private long expiredDate;

	/**
	 * 使用该红包的订单id，0为未使用
	 */
	private long orderId;

	/**
	 * 可使用的城市区域代码
	 */
	private int adcode;

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	/**
	 * The meaning depends on type: a fixed amount for "QUOTA" and a discount for any other type.
	 */
	public double getOffer() {
		return offer;
	}

	public double getAmountLimit() {
		return amountLimit;
	}

	public long getExpiredDate() {
		return expiredDate;
	}

	public long getOrderId() {
		return orderId;
	}

	public int getAdcode() {
		return adcode;
	}
}
