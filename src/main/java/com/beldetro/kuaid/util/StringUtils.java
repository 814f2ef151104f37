/*
 * Two unrelated static helpers. genStringFromInputStream closes the stream it is given after
 * reading it to the end, so callers must not reuse that stream.
 */
package com.beldetro.kuaid.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 字符串工具: 区县 adcode 转城市 adcode, 读取输入流文本。
 */
public class StringUtils {

	/**
	 * 行政区划码前4位是省市, 后2位是区县: "320115"、"3201" 都得到 "320100"。
	 */
	public static String getCityAdcodeByDistrict(String adcode) {
		if (adcode == null || adcode.length() < 4) {
			// Null, or a code shorter than 4 characters, comes back unchanged, so "32" stays "32".
			return adcode;
		}
		return adcode.substring(0, 4) + "00";
	}

	/** 按 UTF-8 读完整个流 */
	public static String genStringFromInputStream(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
