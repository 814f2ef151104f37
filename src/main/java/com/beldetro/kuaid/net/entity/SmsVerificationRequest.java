package com.beldetro.kuaid.net.entity;

/**
 * 获取短信验证码的请求
 */
public class SmsVerificationRequest {

	/**
	 * 手机号
	 */
	private String tel;

	/**
	 * 验证码类型 1登录/下单 2注册 3重置密码/支付密码
	 */
	private int type;

	public void setTel(String tel) {
		this.tel = tel;
	}

	public void setType(int type) {
		this.type = type;
	}
}
