/*
 * Both checks must match the whole string; passing null throws NullPointerException from the
 * matcher rather than returning false.
 */
package com.beldetro.kuaid.util;

import java.util.regex.Pattern;

/**
 * 输入校验。
 */
public class Validator {

	/** 11位大陆手机号 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
	/** 6-20位字母和数字 */
	private static final Pattern PASSWORD = Pattern.compile("^[a-zA-Z0-9]{6,20}$");

	public static boolean isMobile(String mobile) {
		// The second digit must be 3 to 9, so a number starting with 12 is rejected.
		return MOBILE.matcher(mobile).matches();
	}

	public static boolean isPassword(String password) {
		return PASSWORD.matcher(password).matches();
	}
}
