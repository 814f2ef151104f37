/*
 * Host and port of one business server; only the host has a setter.
 */
package com.beldetro.kuaid.net.entity;

/**
 * 调度服务器分配的业务服务器地址
 */
public class Server {

	private String ipAddr;

	private int ipPort;

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public int getIpPort() {
		return ipPort;
	}
}
