/*
 * Holds fixed values only; each enum pairs a constant with the raw string or number the server
 * uses, so code compares against getStatus() or getRole() rather than the enum name.
 */
package com.beldetro.kuaid.util;

import android.os.Environment;

import java.io.File;

/**
 * 应用常量: 订单状态、用户角色、会员价格、升级包下载目录。
 */
public class Constant {

	/** 会员年费(元) */
	public static final double VIP_PRICE = 99.0;
	/** 调试模式下的会员价格(元) */
	public static final double VIP_TEST_PRICE = 0.01;

	/**
	 * 订单状态, getStatus() 为与后台往来的状态值。
	 */
	public enum OrderStatus {
		PUBLIC("public"),
		READY("ready"),
		RECEIPT("receipt"),
		DELIVERY("delivery"),
		/**
		 * The constant name differs from its server value: SIGN is sent and received as "signed".
		 */
		SIGN("signed"),
		FINISH("finish"),
		CANCEL("cancel");

		private final String status;

		OrderStatus(String status) {
			this.status = status;
		}

		public String getStatus() {
			return status;
		}
	}

	/**
	 * 认证接口返回的 role 值。快递员不能登录用户端。
	 */
	public enum UserRole {
		COURIER(5);

		private final int role;

		UserRole(int role) {
			this.role = role;
		}

		public int getRole() {
			return role;
		}
	}

	/**
	 * APPDIR is computed once, when this nested class is first loaded.
	 */
	public static class PaymentKey {
		/** 升级安装包的下载目录 */
		public static final String APPDIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
				+ File.separator + "kuaid";
	}
}
