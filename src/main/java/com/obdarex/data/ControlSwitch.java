/*
 * Serializable holder for a named switch: its value, a remark and a modification date, all as
 * text, plus a numeric id.
 */
package com.obdarex.data;

import java.io.Serializable;

public class ControlSwitch implements Serializable {

	public long getID() {
		return id;
	}
	public void setID(long value) {
		this.id = value;
	}
	/**
	 * Starts at 1 rather than 0, so an instance that is never given an id still reports 1.
	 */
	private long id = 1;
	public String getSwitchName() {
		return switchName;
	}
	public void setSwitchName(String value) {
		this.switchName = value;
	}
	private String switchName;
	public String getSwitchValue() {
		return switchValue;
	}
	public void setSwitchValue(String value) {
		this.switchValue = value;
	}
	private String switchValue;
	public String getRemark() {
		return remark;
	}
	public void setRemark(String value) {
		this.remark = value;
	}
	private String remark;
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String value) {
		this.modifyDate = value;
	}
	private String modifyDate;
	
	
}
