/*
 * Payment result query holding one trade number, set only.
 */
package com.beldetro.kuaid.net.entity;

/**
 * 查询支付结果的请求
 */
public class QueryPayResultRequest {

	/**
	 * 交易号
	 */
	private String orderNo;

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
}
