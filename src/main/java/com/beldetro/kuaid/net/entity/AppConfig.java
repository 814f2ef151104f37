/*
 * Holds an app configuration record: a version code, a debug switch stored as a string, and two
 * URLs, one for debug and one for release. Choosing between the URLs is left to callers.
 */
package com.beldetro.kuaid.net.entity;

public class AppConfig {

	private int versionCode;

	private String isDebug;
	private String debugurl;
	private String releaseurl;
	
	
	public int getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}
	/**
	 * True only when the stored flag is exactly the string "1"; values such as "true" or "0" read
	 * as false.
	 */
	public boolean getIsDebug() {
		return isDebug.equals("1");
	}
	public void setIsDebug(String isDebug) {
		this.isDebug = isDebug;
	}
	public String getDebugurl() {
		return debugurl;
	}
	public void setDebugurl(String debugurl) {
		this.debugurl = debugurl;
	}
	public String getReleaseurl() {
		return releaseurl;
	}
	public void setReleaseurl(String releaseurl) {
		this.releaseurl = releaseurl;
	}
	
	

	
}
