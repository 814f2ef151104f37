/*
 * Read-only summary of one order for list screens: id, status, type, payment flag, both addresses,
 * fees, creation time and pickup time.
 */
package com.beldetro.kuaid.net.entity;

/**
 * 订单列表中的一项
 */
public class OrderBaseInfo {

	/**
	 * 订单id
	 */
	private long id;

	/**
	 * 订单状态
	 */
	private String status;

	/**
	 * 订单类型 1普通 2批量 4包月
	 */
	private int orderType;

	/**
	 * 是否已支付 1已支付
	 */
	private int isPaying;

	/**
	 * 寄件地址，"区域&详细地址"
	 */
	private String fromAddress;

	/**
	 * 收件地址，"区域&详细地址"
	 */
	private String toAddress;

	/**
	 * 费用明细
	 */
	private OrderPayDetailInfo feeDetail;

	/**
	 * 下单时间，毫秒
	 */
	private long createDate;

	/**
	 * 预约取件时间，0为实时订单
	 */
	private long willDate;

	public long getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public int getOrderType() {
		return orderType;
	}

	public int getIsPaying() {
		return isPaying;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public String getToAddress() {
		return toAddress;
	}

	public OrderPayDetailInfo getFeeDetail() {
		return feeDetail;
	}

	public long getCreateDate() {
		return createDate;
	}

	/**
	 * Primitive long, so "no pickup time" shows up as 0 and never as null, unlike the boxed value
	 * in the full order detail.
	 */
	public long getWillDate() {
		return willDate;
	}
}
