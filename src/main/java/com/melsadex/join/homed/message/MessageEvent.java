package com.melsadex.join.homed.message;

/**
 * A WebSocket message posted on the Otto bus: its message_type, the user it concerns and its
 * content.
 */
public class MessageEvent {
	private int message_type;
	private String userid;
	private String content;

	public int getMessage_type() {
		return message_type;
	}

	public void setMessage_type(int message_type) {
		this.message_type = message_type;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
