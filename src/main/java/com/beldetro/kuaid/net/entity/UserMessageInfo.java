/*
 * Serializable, read-only user message: id, type, read flag, title, body and send time in
 * milliseconds.
 */
package com.beldetro.kuaid.net.entity;

import java.io.Serializable;

/**
 * 用户消息
 */
public class UserMessageInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 消息id
	 */
	private long id;

	/**
	 * 消息类型，"INFO"为通知
	 */
	private String type;

	/**
	 * 是否已读 0未读 1已读
	 */
	private int isread;

	/**
	 * Message title.
	 */
	private String title;

	/**
	 * Message text.
	 */
	private String body;

	/**
	 * 发送时间，毫秒
	 */
	private long createDate;

	public long getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public int getIsread() {
		return isread;
	}

	public String getTitle() {
		return title;
	}

	public String getBody() {
		return body;
	}

	public long getCreateDate() {
		return createDate;
	}
}
