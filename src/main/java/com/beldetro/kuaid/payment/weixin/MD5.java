/*
 * Hashes a byte array with MD5 and renders the 16-byte digest as 32 lowercase hex characters.
 */
package com.beldetro.kuaid.payment.weixin;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 微信支付签名用的 MD5, 返回32位小写十六进制。
 */
public class MD5 {

	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns a byte such as -1 into 255, so it prints as ff.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// A missing MD5 provider is rethrown unchecked instead of returning null.
			throw new IllegalStateException(e);
		}
	}
}
