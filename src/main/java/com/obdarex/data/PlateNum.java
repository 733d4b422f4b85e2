/*
 * Stores a plate number with a login Date in the ORMLite table platenum. The table has no id
 * field, so ORMLite DAO calls that look rows up by id cannot be used on it.
 */
package com.obdarex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName="platenum")
public class PlateNum implements Serializable{
	@DatabaseField
	private String platenum;
	@DatabaseField
	private Date loginDate;
	public Date getLoginDate() {
		return loginDate;
	}
	public void setLoginDate(Date loginDate) {
		this.loginDate = loginDate;
	}
	public String getPlatenum() {
		return platenum;
	}
	public void setPlatenum(String platenum) {
		this.platenum = platenum;
	}
}
