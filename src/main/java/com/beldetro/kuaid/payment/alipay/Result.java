/*
 * Pulls the resultStatus value out of an Alipay result string with a regex and ignores the other
 * fields.
 */
package com.beldetro.kuaid.payment.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝返回串 "resultStatus={9000};result={...};memo={...}" 的解析, "9000" 为支付成功。
 */
public class Result {

	/**
	 * For "resultStatus={9000};memo={}" group 1 is 9000; [^}]* stops at the first closing brace.
	 */
	private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{([^}]*)\\}");

	private String resultStatus;

	public Result(String rawResult) {
		Matcher matcher = RESULT_STATUS.matcher(rawResult);
		// Without a match, resultStatus stays null and never equals "9000".
		if (matcher.find()) {
			resultStatus = matcher.group(1);
		}
	}

	public String getResultStatus() {
		return resultStatus;
	}
}
