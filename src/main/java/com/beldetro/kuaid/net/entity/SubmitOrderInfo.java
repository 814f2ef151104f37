/*
 * Order submission request, write-only: every field has a setter and no getter. It carries sender
 * and receiver contacts, addresses and coordinates, the region code, goods and weight, and the
 * coupon and fee details. It also holds the pay-on-delivery flag, the pickup time, the distance,
 * the company, the order type and the comment, plus the package count and list used for batch
 * orders.
 */
package com.beldetro.kuaid.net.entity;

import java.util.List;

/**
 * 下单请求
 */
public class SubmitOrderInfo {

	/**
	 * 寄件人
	 */
	private String fromName;

	/**
	 * Sender phone.
	 */
	private String fromTel;

	/**
	 * 寄件地址，"区域&详细地址"
	 */
	private String fromAddress;

	/**
	 * Sender latitude and longitude.
	 */
	private double fromLat;

	private double fromLng;

	/**
	 * 寄件地址的区域代码
	 */
	private long adcode;

	/**
	 * 收件人
	 */
	private String toName;

	/**
	 * Receiver phone.
	 */
	private String toTel;

	/**
	 * 收件地址，"区域&详细地址"
	 */
	private String toAddress;

	/**
	 * Receiver latitude and longitude.
	 */
	private double toLat;

	private double toLng;

	/**
	 * 物品名称
	 */
	private String goodName;

	/**
	 * 物品重量
	 */
	private double weight;

	/**
	 * 使用的红包id，0为不使用
	 */
	private long userOfferId;

	/**
	 * 费用明细
	 */
	private OrderPayDetailInfo feeDetail;

	/**
	 * 是否到付 1到付
	 */
	private int isToPay;

	/**
	 * 预约取件时间，毫秒，0为立即取件
	 */
	private long willDate;

	/**
	 * 寄收件距离，米
	 */
	private long distance;

	/**
	 * 快递公司id，0为默认快递
	 */
	private int companyId;

	/**
	 * 订单类型 1普通 2批量 4包月
	 */
	private int orderType;

	/**
	 * 订单备注
	 */
	private String comment;

	/** Batch orders: the number of packages and their tracking numbers. */
	private int packageCount;

	/**
	 * Entries reuse the package type from order details. The count is set separately, and nothing
	 * here keeps it equal to the list size.
	 */
	private List<OrderPackageInfo> packageList;

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public void setFromTel(String fromTel) {
		this.fromTel = fromTel;
	}

	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	public void setFromLat(double fromLat) {
		this.fromLat = fromLat;
	}

	public void setFromLng(double fromLng) {
		this.fromLng = fromLng;
	}

	/**
	 * The region code is a long here, while other types in this package hold it as an int or a
	 * string.
	 */
	public void setAdcode(long adcode) {
		this.adcode = adcode;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public void setToTel(String toTel) {
		this.toTel = toTel;
	}

	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	public void setToLat(double toLat) {
		this.toLat = toLat;
	}

	public void setToLng(double toLng) {
		this.toLng = toLng;
	}

	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	public void setWeight(double weight) {
		this.weight = weight;
	}

	public void setUserOfferId(long userOfferId) {
		this.userOfferId = userOfferId;
	}

	public void setFeeDetail(OrderPayDetailInfo feeDetail) {
		this.feeDetail = feeDetail;
	}

	public void setIsToPay(int isToPay) {
		this.isToPay = isToPay;
	}

	public void setWillDate(long willDate) {
		this.willDate = willDate;
	}

	public void setDistance(long distance) {
		this.distance = distance;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setPackageCount(int packageCount) {
		this.packageCount = packageCount;
	}

	public void setPackageList(List<OrderPackageInfo> packageList) {
		this.packageList = packageList;
	}
}
