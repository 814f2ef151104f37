/*
 * Serializable package in a batch order: package number, remark and status code.
 */
package com.beldetro.kuaid.net.entity;

import java.io.Serializable;

/**
 * 批量订单中的一个包裹
 */
public class OrderPackageInfo implements Serializable {

	/**
	 * Fixed at 1 for serialization compatibility.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 包裹编号
	 */
	private String packageNo;

	/**
	 * 备注，"1"表示该包裹有问题
	 */
	private String remark;

	/**
	 * 包裹状态 -1异常 0默认 1客户签收 2快递柜签收 3代收点签收
	 */
	private int status;

	public String getPackageNo() {
		return packageNo;
	}

	public void setPackageNo(String packageNo) {
		this.packageNo = packageNo;
	}

	public String getRemark() {
		return remark;
	}

	public int getStatus() {
		return status;
	}
}
