/*
 * Rating request for an order: order id, star count and comment, all write-only.
 */
package com.beldetro.kuaid.net.entity;

/**
 * 订单评分
 */
public class RatingRequest {

	/**
	 * 订单id
	 */
	private long orderId;

	/**
	 * 评分星数
	 */
	private int star;

	/**
	 * 评价内容
	 */
	private String comment;

	public void setOrderId(long orderId) {
		this.orderId = orderId;
	}

	public void setStar(int star) {
		this.star = star;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}
}
