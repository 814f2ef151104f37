/*
 * Read-only pair of lists from the dispatch reply, servers and city prices, with getters and no
 * setters.
 */
package com.beldetro.kuaid.net.entity;

import java.util.List;

/**
 * 调度服务器应答的data：可用的服务器列表和开通城市的价目列表
 */
public class DispatchServer {

	private List<Server> serverList;

	private List<AreaPrice> areaPriceList;

	public List<Server> getServerList() {
		return serverList;
	}

	public List<AreaPrice> getAreaPriceList() {
		return areaPriceList;
	}
}
