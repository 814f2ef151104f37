/*
 * Join application form: join type, name, phone, area, comment, company id and ID-card photo
 * paths, all set through setters. isEmpty checks only the three required text fields.
 */
package com.beldetro.kuaid.net.entity;

import android.text.TextUtils;

/**
 * 申请加入的信息
 */
public class PartnershipInfo {

	/**
	 * 加入类型 1快递员 2合伙人 3微站点
	 */
	private int joinType;

	/**
	 * 姓名
	 */
	private String name;

	/**
	 * 电话
	 */
	private String tel;

	/**
	 * 地区
	 */
	private String area;

	/**
	 * 备注
	 */
	private String comment;

	/**
	 * 快递员所属快递公司id
	 */
	private int companyId;

	/**
	 * 身份证照片 "正面,反面,手持"
	 */
	private String photos;

	/**
	 * 姓名、电话、地区任一为空
	 */
	public boolean isEmpty() {
		// TextUtils.isEmpty is true for null or a zero-length string. A name of "   " therefore
		// passes, while a null tel makes the form count as empty. The comment, the company id and
		// the photos are never checked.
		return TextUtils.isEmpty(name) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(area);
	}

	public void setJoinType(int joinType) {
		this.joinType = joinType;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setCompanyId(int companyId) {
		this.companyId = companyId;
	}

	public void setPhotos(String photos) {
		this.photos = photos;
	}
}
