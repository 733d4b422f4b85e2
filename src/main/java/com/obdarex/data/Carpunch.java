/*
 * Mutable record of seven string fields: id, car number, car state, style, time, and service name
 * and code, each with a plain getter and setter.
 */
package com.obdarex.data;

public class Carpunch {
	private String id;
	private String carno;
	private String carstate;
	private String punchstyle;
	/**
	 * The time is kept as text in whatever format the setter receives; no parsing happens here.
	 */
	private String punchtime;
	private String servicename;
	private String serviceCode;
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getServicename() {
		return servicename;
	}

	public void setServicename(String servicename) {
		this.servicename = servicename;
	}

	public String getServiceCode() {
		return serviceCode;
	}

	public void setServiceCode(String serviceCode) {
		this.serviceCode = serviceCode;
	}

	public String getCarstate() {
		return carstate;
	}

	public void setCarstate(String carstate) {
		this.carstate = carstate;
	}

	/**
	 * This pair is named punchstate but reads and writes the punchstyle field, so JavaBeans-style
	 * mapping uses the name punchstate.
	 */
	public String getPunchstate() {
		return punchstyle;
	}

	public void setPunchstate(String punchstate) {
		this.punchstyle = punchstate;
	}

	public String getPunchtime() {
		return punchtime;
	}

	public void setPunchtime(String punchtime) {
		this.punchtime = punchtime;
	}
	
}
