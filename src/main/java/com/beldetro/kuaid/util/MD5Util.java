/*
 * Only encodes the text as UTF-8 and hands the hashing to the MD5 helper from the payment.weixin
 * package.
 */
package com.beldetro.kuaid.util;

import com.beldetro.kuaid.payment.weixin.MD5;

import java.nio.charset.Charset;

/**
 * 密码摘要: UTF-8 字节的 MD5, 32位小写十六进制。空值原样返回 null。
 */
public class MD5Util {

	public static String MD5(String s) {
		if (s == null) {
			return null;
		}
		return MD5.getMessageDigest(s.getBytes(Charset.forName("UTF-8")));
	}
}
