/*
 * One cancel reason row stored by ORMLite, with an id supplied by the caller. Reasons for one kind
 * of task are picked out by their taskType code.
 */
package com.obdarex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 取消任务原因。ORMLite table "cancelreason"; taskType is the task type code "1".."4".
 */
@DatabaseTable(tableName="cancelreason")
public class CancelReason {
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String reason;
	@DatabaseField
	private String taskCode;
	@DatabaseField
	private String taskType;
	/**
	 * Kept as the text received rather than a Date, so ordering by it is ordering by string.
	 */
	@DatabaseField
	private String updateTime;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getTaskCode() {
		return taskCode;
	}
	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
}
