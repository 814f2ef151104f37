/*
 * Wraps a list of message ids, write-only through its setter.
 */
package com.beldetro.kuaid.net.entity;

import java.util.List;

/**
 * 设为已读的消息id列表
 */
public class MsgIdList {

	private List<Long> msgIds;

	public void setMsgIds(List<Long> msgIds) {
		this.msgIds = msgIds;
	}
}
