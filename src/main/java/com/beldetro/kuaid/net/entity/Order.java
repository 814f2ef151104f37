/*
 * Serializable order detail carrying ids, status, type, payment flag and times. It also holds
 * sender and receiver contacts with coordinates, goods, courier and fees, and the package list
 * used by batch orders. Every field is read-only here. compareTo orders orders by creation time,
 * so sorting a list puts the oldest first.
 */
package com.beldetro.kuaid.net.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 订单详情
 */
public class Order implements Serializable, Comparable<Order> {

	/**
	 * Fixed at 1; serialized copies must carry the same value to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 订单id
	 */
	private long id;

	/**
	 * 订单号
	 */
	private String orderNo;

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
	 * 下单时间，毫秒
	 */
	private long createDate;

	/**
	 * 预约取件时间，null或0为实时订单
	 */
	private Long willDate;

	/**
	 * 城市区域代码
	 */
	private int adcode;

	/**
	 * Sender name and phone.
	 */
	private String fromName;

	private String fromTel;

	/**
	 * 寄件地址，"区域&详细地址"
	 */
	private String fromAddress;

	/**
	 * Sender coordinates as doubles.
	 */
	private double fromLat;

	private double fromLng;

	/**
	 * Receiver name and phone.
	 */
	private String toName;

	private String toTel;

	/**
	 * 收件地址，"区域&详细地址"
	 */
	private String toAddress;

	/**
	 * Receiver coordinates as doubles.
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
	 * 接单快递员id
	 */
	private long courierId;

	/**
	 * 接单快递员电话
	 */
	private String courierTel;

	/**
	 * 费用明细
	 */
	private OrderPayDetailInfo feeDetail;

	/**
	 * 批量订单的包裹
	 */
	private List<OrderPackageInfo> packageList;

	public long getId() {
		return id;
	}

	public String getOrderNo() {
		return orderNo;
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

	public long getCreateDate() {
		return createDate;
	}

	/**
	 * Boxed Long, so the result can be null as well as 0 when no pickup time is set.
	 */
	public Long getWillDate() {
		return willDate;
	}

	public int getAdcode() {
		return adcode;
	}

	public String getFromName() {
		return fromName;
	}

	public String getFromTel() {
		return fromTel;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public double getFromLat() {
		return fromLat;
	}

	public double getFromLng() {
		return fromLng;
	}

	public String getToName() {
		return toName;
	}

	public String getToTel() {
		return toTel;
	}

	public String getToAddress() {
		return toAddress;
	}

	public double getToLat() {
		return toLat;
	}

	public double getToLng() {
		return toLng;
	}

	public String getGoodName() {
		return goodName;
	}

	public double getWeight() {
		return weight;
	}

	public long getCourierId() {
		return courierId;
	}

	public String getCourierTel() {
		return courierTel;
	}

	public OrderPayDetailInfo getFeeDetail() {
		return feeDetail;
	}

	public List<OrderPackageInfo> getPackageList() {
		return packageList;
	}

	/**
	 * 按下单时间先后排序
	 */
	@Override
	public int compareTo(Order another) {
		// Compares with < and == rather than subtracting, so large millisecond gaps cannot
		// overflow an int. Example: 100 vs 200 gives -1, 200 vs 200 gives 0, 300 vs 200 gives 1.
		if (createDate < another.createDate) {
			return -1;
		}
		return createDate == another.createDate ? 0 : 1;
	}
}
