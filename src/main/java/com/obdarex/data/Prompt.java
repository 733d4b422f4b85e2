/*
 * Carries the three text fields of a server reply with no checks on them; each stays null until it
 * is set.
 */
package com.obdarex.data;

/**
 * 提示信息: the STATUS, REASON and REPEAT of a reply.
 */
public class Prompt {
	private String status;
	private String reason;
	private String repeat;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getRepeat() {
		return repeat;
	}
	public void setRepeat(String repeat) {
		this.repeat = repeat;
	}
}
