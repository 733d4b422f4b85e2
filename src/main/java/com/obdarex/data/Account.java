/*
 * Holds one login account as an ORMLite row plus two reply fields. id is the primary key, set by
 * the caller from the reply rather than generated (id = true). Serializable lets a whole Account
 * travel in an Intent extra or a Bundle.
 */
package com.obdarex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;
import java.util.Date;

/**
 * 登录账号。ORMLite table "account"; id is the server's user id. mLoginStatus is "0", "1" (auto-login) or "2" (remember password).
 * REASON and STATUS hold the login reply and are not stored.
 */
@DatabaseTable(tableName="account")
public class Account implements Serializable {
	/**
	 * Fixed at 1L; changing it makes forms serialized under the old value unreadable.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * A second save with the same id is the same row, so one row is kept per user.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String jobNum;
	@DatabaseField
	private String deptId;
	@DatabaseField
	private String deptname;
	@DatabaseField
	private String psnName;
	@DatabaseField
	private String manager;
	@DatabaseField
	private String password;
	@DatabaseField
	private String userType;
	@DatabaseField
	private String plateNum;
	/**
	 * Kept as a String code, so comparisons must use equals with "0", "1" or "2", not numbers.
	 */
	@DatabaseField
	private String mLoginStatus;
	/**
	 * Stored as a Date column, so the time of the last login can be used to order the saved
	 * accounts.
	 */
	@DatabaseField
	private Date loginDate;
	private String REASON;
	private String STATUS;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getJobNum() {
		return jobNum;
	}
	public void setJobNum(String jobNum) {
		this.jobNum = jobNum;
	}
	public String getDeptId() {
		return deptId;
	}
	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}
	public String getDeptname() {
		return deptname;
	}
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public String getPsnName() {
		return psnName;
	}
	public void setPsnName(String psnName) {
		this.psnName = psnName;
	}
	public String getManager() {
		return manager;
	}
	public void setManager(String manager) {
		this.manager = manager;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getUserType() {
		return userType;
	}
	public void setUserType(String userType) {
		this.userType = userType;
	}
	public String getPlateNum() {
		return plateNum;
	}
	public void setPlateNum(String plateNum) {
		this.plateNum = plateNum;
	}
	public String getmLoginStatus() {
		return mLoginStatus;
	}
	public void setmLoginStatus(String mLoginStatus) {
		this.mLoginStatus = mLoginStatus;
	}
	public Date getLoginDate() {
		return loginDate;
	}
	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}
	public String getREASON() {
		return REASON;
	}
	public void setREASON(String REASON) {
		this.REASON = REASON;
	}
	public String getSTATUS() {
		return STATUS;
	}
	public void setSTATUS(String STATUS) {
		this.STATUS = STATUS;
	}
}
