/*
 * Encrypts and decrypts strings with AES under the fixed KEY. encrypt turns UTF-8 text into Base64
 * without line breaks, decrypt reverses that, and both get a new Cipher for each call through
 * cipher. Any failure, such as bad Base64, wrong padding or a missing algorithm, is rethrown as
 * IllegalStateException with the cause kept.
 */
package com.beldetro.kuaid.util;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录、认证、提现的请求体加密: AES/ECB/PKCS5Padding, 16字节密钥, 结果为不换行的Base64。
 * 后台用同一个 KEY 解密 {"msg": ...} 里的内容(decrypt)。
 */
public class AESHelper {

	/**
	 * Its 16 UTF-8 bytes make a 128-bit AES key.
	 */
	public static final String KEY = "kuaid#beldetro01";

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String encrypt(String content) {
		try {
			// PKCS5 padding always adds at least one byte, so a 5-byte input fills one 16-byte
			// block and gives 24 Base64 characters.
			byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(content.getBytes(UTF_8));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			throw new IllegalStateException("AES encrypt failed", e);
		}
	}

	public static String decrypt(String content) {
		try {
			byte[] decrypted = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(content, Base64.NO_WRAP));
			return new String(decrypted, UTF_8);
		} catch (Exception e) {
			throw new IllegalStateException("AES decrypt failed", e);
		}
	}

	/**
	 * A new instance per call means the static methods share no cipher state.
	 */
	private static Cipher cipher(int mode) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(mode, new SecretKeySpec(KEY.getBytes(UTF_8), "AES"));
		return cipher;
	}
}
