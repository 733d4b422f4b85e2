/*
 * One exception type row, in a two-level tree: execType is the group and execName an entry in it.
 * Rows match a task either by its task type name or by 通用.
 */
package com.obdarex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 异常类型。ORMLite table "exceptiontype"; taskType is the task type name (接货…) or 通用, execType the first level, execName the second.
 */
@DatabaseTable(tableName="exceptiontype")
public class ExceptionType {
	/**
	 * Unlike the other tables, ORMLite assigns this key on create (generatedId), so the caller
	 * leaves it 0.
	 */
	@DatabaseField(generatedId = true)
	private int id;
	@DatabaseField
	private String taskType;
	/**
	 * The Java field name differs from the column name. Renaming the field is harmless, but
	 * changing columnName stops the field from matching existing databases.
	 */
	@DatabaseField(columnName = "exceType")
	private String execType;
	@DatabaseField
	private String execName;
	@DatabaseField
	private String remark;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getTaskType() {
		return taskType;
	}
	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}
	public String getExecType() {
		return execType;
	}
	public void setExecType(String execType) {
		this.execType = execType;
	}
	public String getExecName() {
		return execName;
	}
	public void setExecName(String execName) {
		this.execName = execName;
	}
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
}
