/*
 * Update request carrying nickname, sex, birthday and photo path, each with a getter and a setter.
 */
package com.beldetro.kuaid.net.entity;

/**
 * 修改用户资料的请求，只带要修改的一项，其余为null不发送
 */
public class ModifyUserInfo {

	/**
	 * 昵称
	 */
	private String nickname;

	/**
	 * 性别 男/女/保密
	 */
	private String sex;

	/**
	 * 生日，毫秒
	 */
	private Long birthday;

	/**
	 * 头像路径
	 */
	private String photo;

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * Birthday is a boxed Long, so an unset value stays null instead of becoming 0.
	 */
	public Long getBirthday() {
		return birthday;
	}

	public void setBirthday(Long birthday) {
		this.birthday = birthday;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
