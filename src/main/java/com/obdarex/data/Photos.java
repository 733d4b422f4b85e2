/*
 * Maps one photo record to the ORMLite table photos: a database-generated id plus text fields for
 * the name, local path, upload flag, timestamps and linked order, vehicle, person and department
 * data. The two timestamp setters take a Date and store it as "yyyy-MM-dd HH:mm:ss" text, so the
 * matching getters return that String rather than a Date.
 */
package com.obdarex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.text.SimpleDateFormat;
import java.util.Date;

@DatabaseTable(tableName="photos")
public class Photos {
	/**
	 * id
	 */
	@DatabaseField(generatedId = true) 
	private int id;
	
	/**
	 * 图片名称
	 */
	@DatabaseField
	private String name;
	/**
	 * 图片本地路径
	 */
	@DatabaseField
	private String path;
	/**
	 * 是否上传
	 */
	@DatabaseField
	private String isupload;
	/**
	 * 拍照时间
	 */
	@DatabaseField
	private String imagetime;
	@DatabaseField
	private String serverdir;
	/**
	 * 订单号
	 */
	@DatabaseField
	private String ddnum;
	@DatabaseField
	private String operatestate;
	@DatabaseField
	private String pictype;
	@DatabaseField
	private String carno;
	@DatabaseField
	private String personname;
	@DatabaseField
	private String deptid;
	@DatabaseField
	private String uploadtime;
	
	/**
	 * With generatedId the value is 0 on a new object until ORMLite's create writes back the
	 * database-assigned key.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getIsupload() {
		return isupload;
	}
	public void setIsupload(String isupload) {
		this.isupload = isupload;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getImagetime() {
		return imagetime;
	}
	/**
	 * A new SimpleDateFormat is built on each call because that class is not thread-safe and must
	 * not be shared without locking. It formats in the default time zone and locale, so the stored
	 * text is local wall-clock time with no zone marker.
	 */
	public void setImagetime(Date imagetime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.imagetime = sdf.format(imagetime);
	}
	public String getServerdir() {
		return serverdir;
	}
	public void setServerdir(String serverdir) {
		this.serverdir = serverdir;
	}
	public String getDdnum() {
		return ddnum;
	}
	public void setDdnum(String ddnum) {
		this.ddnum = ddnum;
	}
	public String getOperatestate() {
		return operatestate;
	}
	public void setOperatestate(String operatestate) {
		this.operatestate = operatestate;
	}
	public String getPictype() {
		return pictype;
	}
	public void setPictype(String pictype) {
		this.pictype = pictype;
	}
	public String getCarno() {
		return carno;
	}
	public void setCarno(String carno) {
		this.carno = carno;
	}
	public String getPersonname() {
		return personname;
	}
	public void setPersonname(String personname) {
		this.personname = personname;
	}
	public String getDeptid() {
		return deptid;
	}
	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}
	public String getUploadtime() {
		return uploadtime;
	}
	/**
	 * Works the same way as setImagetime. It only fills uploadtime and leaves the isupload flag
	 * unchanged.
	 */
	public void setUploadtime(Date uploadtime) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		this.uploadtime = sdf.format(uploadtime);
	}
}
