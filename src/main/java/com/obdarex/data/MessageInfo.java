/*
 * Holds one message as received, as plain fields with no ORMLite annotations, so messages are not
 * stored by the ORM. id and msgId are separate ints, and the code here does not tie them together.
 * state is a String, so the "0" check must use equals. expand is the only field that is not
 * message data: a list adapter can flip it per item to show or fold the full text, and it starts
 * false.
 */
package com.obdarex.data;

/**
 * 消息; state "0" is not yet handled. expand only tells whether the list shows the whole text.
 */
public class MessageInfo {
	private int id;
	private int msgId;
	private String billid;
	private String msgType;
	private String msgCaption;
	private String msgContent;
	private String recDeptid;
	private String receiver;
	private String jobNum;
	private String sendTime;
	private String state;
	private boolean expand;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getMsgId() {
		return msgId;
	}
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}
	public String getBillid() {
		return billid;
	}
	public void setBillid(String billid) {
		this.billid = billid;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getMsgCaption() {
		return msgCaption;
	}
	public void setMsgCaption(String msgCaption) {
		this.msgCaption = msgCaption;
	}
	public String getMsgContent() {
		return msgContent;
	}
	public void setMsgContent(String msgContent) {
		this.msgContent = msgContent;
	}
	public String getRecDeptid() {
		return recDeptid;
	}
	public void setRecDeptid(String recDeptid) {
		this.recDeptid = recDeptid;
	}
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	public String getJobNum() {
		return jobNum;
	}
	public void setJobNum(String jobNum) {
		this.jobNum = jobNum;
	}
	public String getSendTime() {
		return sendTime;
	}
	public void setSendTime(String sendTime) {
		this.sendTime = sendTime;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * Defaults to false, so a new message starts folded.
	 */
	public boolean isExpand() {
		return expand;
	}
	public void setExpand(boolean expand) {
		this.expand = expand;
	}
}
