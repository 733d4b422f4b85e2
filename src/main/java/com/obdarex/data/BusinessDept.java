/*
 * Plain holder for a department's id, name, distance and coordinates, with one getter and setter
 * per field.
 */
package com.obdarex.data;

public class BusinessDept {

	private String deptid;
	private String deptname;
	/**
	 * The only numeric field; it defaults to 0 when unset, while the string coordinates default to
	 * null.
	 */
	private int    distance;
	private String longitude;
	private String latitude;

	public String getDeptid() {
		return deptid;
	}

	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}

	public int getDistance() {
		return distance;
	}

	public void setDistance(int distance) {
		this.distance = distance;
	}

	public String getDeptname() {
		return deptname;
	}

	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}
	
	

}
