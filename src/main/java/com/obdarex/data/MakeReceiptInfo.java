/*
 * ORMLite entity mapped to the table account, holding one record: order id, waybill, package
 * counts, picture addresses, operator and department, car and job numbers, and a patch value. Each
 * field is a column with a plain getter and setter, and the class is Serializable.
 */
package com.obdarex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the fields, and any field
 * change breaks reading older serialized copies.
 */
@DatabaseTable(tableName = "account")
@SuppressWarnings("serial")
public class MakeReceiptInfo implements Serializable {

	/**
	 * The caller supplies the primary key, which is not generated; an unset id is 0, so two unset
	 * records share the same key.
	 */
	@DatabaseField(id = true)
	private int id;
	public int getID() {
		return id;
	}
	public void setID(int value) {
		this.id = value;
	}
	
	@DatabaseField
	private String orderId; //运单id
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	
	@DatabaseField
	private String waybill;  //运单号
	public String getWaybill() {
		return waybill;
	}
	public void setWaybill(String value) {
		this.waybill = value;
	}
	
	/**
	 * Both package counts are strings, so any arithmetic on them needs parsing first.
	 */
	@DatabaseField
	private String pkgcount;  //件数
	public String getPkgcount() {
		return pkgcount;
	}
	public void setPkgcount(String value) {
		this.pkgcount = value;
	}
	
	@DatabaseField
	private String picAddList;  //图片地址
	public String getPicAddList() {
		return picAddList;
	}
	public void setPicAddList(String value) {
		this.picAddList = value;
	}
	
	@DatabaseField
	private String operator;  //操作员ID
	public String getOperator() {
		return operator;
	}
	public void setOperator(String value) {
		this.operator = value;
	}
	
	@DatabaseField
	private String operdeptid;  //操作员部门ID
	public String getOperdeptid() {
		return operdeptid;
	}
	public void setOperdeptid(String value) {
		this.operdeptid = value;
	}
	
	@DatabaseField
	private String printPkgcount;  //打印件数
	public String getPrintPkgcount() {
		return printPkgcount;
	}
	public void setPrintPkgcount(String value) {
		this.printPkgcount = value;
	}
	
	@DatabaseField
	private String carnum;  //车号
	public String getCarnum() {
		return carnum;
	}
	public void setCarnum(String value) {
		this.carnum = value;
	}
	
	@DatabaseField
	private String jobnum;  //工号
	public String getJobnum() {
		return jobnum;
	}
	public void setJobnum(String value) {
		this.jobnum = value;
	}
	
	@DatabaseField
	private String patch;
	public String getPatch() {
		return patch;
	}
	public void setPatch(String value) {
		this.patch = value;
	}
}
