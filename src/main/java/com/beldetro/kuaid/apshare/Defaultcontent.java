/*
 * Mutable static share strings: a link ending in an empty inviteCode parameter, a body text and a
 * title.
 */
package com.beldetro.kuaid.apshare;

public class Defaultcontent {
	public static String url = "http://www.share-host.example:8080/ky-web/app/coupon_list?inviteCode=";
	
	public static String text = "飞鸟快送闪电送，送货闪电般的速度，全程专人专送，安全，可靠，是中高端客户理想的选择！";
	
	public static String title = "【优惠券免费领】我用飞鸟快送寄快递，又快又省钱";
}
