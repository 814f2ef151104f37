package com.beldetro.kuaid.net.entity;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The fixed serialVersionUID keeps copies serialized earlier readable after fields are added.
 * Removing a field or changing its type can still break reading them.
 */
public class OrderInformations implements Serializable {
	

	/**
	 * The only constructor, so a new instance has every String null and id and status at 0.
	 */
	public OrderInformations() {
	}

	/**
	 * 数据库的自增id
	 */
	private int id;

	private static final long serialVersionUID = 1L;
	/**
	 * 订单ID
	 */
	private String orderId;
	
	/**
	 * 生成订单人名称
	 */
	private String fromUser;
	
	/**
	 * 生成订单人电话
	 */
	private String fromUserTel;
	
	/**
	 * 生成订单人地址
	 */
	private String fromAddress;
	
	/**
	 * 收件人名称
	 */
	private String toUser;
	
	/**
	 * 收件人电话
	 */
	private String toUserTel;
	
	/**
	 * 收件人地址
	 */
	private String toAddress;
	
	/**
	 * 所寄物品
	 */
	private String goodName;
	
	/**
	 * 物品报价
	 */
	private String goodFee;
	
	/**
	 * 物品重量
	 */
	private String goodWeight;
	
	/**
	 * 走哪个仓库
	 */
	private String wareHouseID;
	
	/**
	 * 订单状态
	 */
	private int status;


	/**
	 * 用户选择的快递公司
	 */
	private String selectSendCompany;

	/**
	 * 订单备注
	 */
	private String comment;
	
	
	
	
	private String vehicleID;
	
	/**
	 * 下单时间
	 */
	private String addTime;

	/**
	 * 预计到达时间
	 */
	private String arrivalTime;

	/**
	 * 寄件快递公司
	 */
	private String fromCompany;
	/**
	 * 收件快递公司
	 */
	private String toCompany;


	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * @return the arrivalTime
	 */
	public String getArrivalTime() {
		return arrivalTime;
	}

	/**
	 * @param arrivalTime the arrivalTime to set
	 */
	public void setArrivalTime(String arrivalTime) {
		this.arrivalTime = arrivalTime;
	}

	/**
	 * @param addTime the addTime to set
	 */
	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	/**
	 * @return the addTime
	 */
	public String getAddTime() {
		return addTime;
	}

	/**
	 * @return the orderId
	 */
	public String getOrderId() {
		return orderId;
	}

	/**
	 * @param orderId the orderId to set
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	/**
	 * @return the fromUser
	 */
	public String getFromUser() {
		return fromUser;
	}

	/**
	 * @param fromUser the fromUser to set
	 */
	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	/**
	 * @return the fromUserTel
	 */
	public String getFromUserTel() {
		return fromUserTel;
	}

	/**
	 * @param fromUserTel the fromUserTel to set
	 */
	public void setFromUserTel(String fromUserTel) {
		this.fromUserTel = fromUserTel;
	}

	/**
	 * @return the fromAddress
	 */
	public String getFromAddress() {
		return fromAddress;
	}

	/**
	 * @param fromAddress the fromAddress to set
	 */
	public void setFromAddress(String fromAddress) {
		this.fromAddress = fromAddress;
	}

	/**
	 * @return the toUser
	 */
	public String getToUser() {
		return toUser;
	}

	/**
	 * @param toUser the toUser to set
	 */
	public void setToUser(String toUser) {
		this.toUser = toUser;
	}

	/**
	 * @return the toUserTel
	 */
	public String getToUserTel() {
		return toUserTel;
	}

	/**
	 * @param toUserTel the toUserTel to set
	 */
	public void setToUserTel(String toUserTel) {
		this.toUserTel = toUserTel;
	}

	/**
	 * @return the toAddress
	 */
	public String getToAddress() {
		return toAddress;
	}

	/**
	 * @param toAddress the toAddress to set
	 */
	public void setToAddress(String toAddress) {
		this.toAddress = toAddress;
	}

	/**
	 * @return the goodName
	 */
	public String getGoodName() {
		// Null and empty both come back as "", so callers never get null here.
		return TextUtils.isEmpty(goodName) ? "" : goodName;
	}

	/**
	 * @param goodName the goodName to set
	 */
	public void setGoodName(String goodName) {
		this.goodName = goodName;
	}

	/**
	 * @return the goodFee
	 */
	public String getGoodFee() {
		// Only null becomes "". An empty string is returned as it is, unlike getGoodName.
		return goodFee == null ? "" : goodFee;
	}

	/**
	 * @param goodFee the goodFee to set
	 */
	public void setGoodFee(String goodFee) {
		this.goodFee = goodFee;
	}

	/**
	 * @return the goodWeight
	 */
	public String getGoodWeight() {
		// May return null. Only goodName, goodFee and fromCompany are defaulted to "".
		return goodWeight;
	}

	/**
	 * @param goodWeight the goodWeight to set
	 */
	public void setGoodWeight(String goodWeight) {
		this.goodWeight = goodWeight;
	}

	/**
	 * @return the wareHouseID
	 */
	public String getWareHouseID() {
		return wareHouseID;
	}

	/**
	 * @param wareHouseID the wareHouseID to set
	 */
	public void setWareHouseID(String wareHouseID) {
		this.wareHouseID = wareHouseID;
	}
	

	/**
	 * @return the selectSendCompany
	 */
	public String getSelectSendCompany() {
		return selectSendCompany;
	}

	/**
	 * @param selectSendCompany the selectSendCompany to set
	 */
	public void setSelectSendCompany(String selectSendCompany) {
		this.selectSendCompany = selectSendCompany;
	}

	/**
	 * @return the comment
	 */
	public String getComment() {
		return comment;
	}

	/**
	 * @param comment the comment to set
	 */
	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * @return the vehicleID
	 */
	public String getVehicleID() {
		return vehicleID;
	}

	/**
	 * @param vehicleID the vehicleID to set
	 */
	public void setVehicleID(String vehicleID) {
		this.vehicleID = vehicleID;
	}

	
	
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}


	public String getFromCompany() {
		// Null becomes "". getToCompany below returns its value unchanged, so it can be null.
		return fromCompany == null ? "" : fromCompany;
	}

	public void setFromCompany(String fromCompany) {
		this.fromCompany = fromCompany;
	}

	public String getToCompany() {
		return toCompany;
	}

	public void setToCompany(String toCompany) {
		this.toCompany = toCompany;
	}

	@Override
	public String toString() {
		// Prints the label "OrderInformation", without the trailing s. Keep this in mind when
		// searching logs.
		return "OrderInformation [id=" + id + ", orderId=" + orderId
				+ ", fromUser=" + fromUser + ", fromUserTel=" + fromUserTel
				+ ", fromAddress=" + fromAddress + ", toUser=" + toUser
				+ ", toUserTel=" + toUserTel + ", toAddress=" + toAddress
				+ ", goodName=" + goodName + ", goodFee=" + goodFee
				+ ", goodWeight=" + goodWeight + ", wareHouseID=" + wareHouseID
				+ ", selectSendCompany=" + selectSendCompany + ", comment="
				+ comment + ", vehicleID=" + vehicleID + ", addTime=" + addTime
				+ ", status=" + status +  ", arrivalTime=" + arrivalTime + "]";
	}


}
