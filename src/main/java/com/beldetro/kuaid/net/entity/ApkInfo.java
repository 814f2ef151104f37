/*
 * Serializable record of the newest version on the server. It holds the version code and name as
 * strings, the notes, the package address and a forced-update flag. Only the version code has a
 * setter.
 */
package com.beldetro.kuaid.net.entity;

import java.io.Serializable;

/**
 * 服务器上最新的app版本信息
 */
public class ApkInfo implements Serializable {

	/**
	 * Fixed at 1; serialized copies must match it to load.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 版本号
	 */
	private String versionCode;

	/**
	 * 版本名称
	 */
	private String versionName;

	/**
	 * 更新说明，以$分行
	 */
	private String description;

	/**
	 * apk下载地址
	 */
	private String appVersionUrl;

	/**
	 * 是否强制更新 1强制
	 */
	private int isForceUpdate;

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public String getDescription() {
		return description;
	}

	public String getAppVersionUrl() {
		return appVersionUrl;
	}

	public int getIsForceUpdate() {
		return isForceUpdate;
	}
}
