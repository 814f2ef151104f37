/*
 * Serializable, read-only user profile: id, account, nickname, photo path, sex, birthday in
 * milliseconds and monthly flag.
 */
package com.beldetro.kuaid.net.entity;

import java.io.Serializable;

/**
 * 用户信息，也用于接单的快递员
 */
public class UserInfo implements Serializable {

	/**
	 * Fixed at 1 for serialization compatibility.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 用户id
	 */
	private long id;

	/**
	 * 账号（手机号）
	 */
	private String userno;

	/**
	 * 昵称
	 */
	private String nickname;

	/**
	 * 头像路径，以"/"开头
	 */
	private String photoUrl;

	/**
	 * 性别
	 */
	private String sex;

	/**
	 * 生日，毫秒
	 */
	private long birthday;

	/**
	 * 是否包月用户 1是
	 */
	private int isMonthly;

	public long getId() {
		return id;
	}

	public String getUserno() {
		return userno;
	}

	public String getNickname() {
		return nickname;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public String getSex() {
		return sex;
	}

	/**
	 * Primitive long, so an unset birthday reads as 0 and not null, unlike the boxed value in the
	 * update request.
	 */
	public long getBirthday() {
		return birthday;
	}

	public int getIsMonthly() {
		return isMonthly;
	}
}
