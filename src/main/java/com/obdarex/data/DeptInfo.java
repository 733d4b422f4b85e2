/*
 * Holds one branch (网点) as an ORMLite row. Every field except the key is a String, including the
 * coordinates. Serializable lets a DeptInfo be passed whole in an Intent extra.
 */
package com.obdarex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import java.io.Serializable;

/**
 * 网点信息。ORMLite table "deptinfo".
 */
@DatabaseTable(tableName="deptinfo")
public class DeptInfo implements Serializable {
	/**
	 * Fixed at 1L; changing it breaks reading instances serialized under the old value.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Row key supplied by the caller (id = true, not generated); it is separate from the text
	 * deptid.
	 */
	@DatabaseField(id = true)
	private int id;
	/**
	 * The branch code as text; a lookup by branch code goes through this, not through id.
	 */
	@DatabaseField
	private String deptid;
	@DatabaseField
	private String bnestype;
	@DatabaseField
	private String manager;
	@DatabaseField
	private String deptname;
	@DatabaseField
	private String provname;
	@DatabaseField
	private String cityname;
	@DatabaseField
	private String localname;
	@DatabaseField
	private String deptkind;
	/**
	 * Stored as text, so a map or distance use must parse it, for example
	 * Double.parseDouble("116.4"), and handle null or empty values.
	 */
	@DatabaseField
	private String longitude;
	@DatabaseField
	private String latitude;
	/**
	 * Pickup address and pickup phone of the branch, shown as given.
	 */
	@DatabaseField
	private String pickupaddr;
	@DatabaseField
	private String pickupcall;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDeptid() {
		return deptid;
	}
	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}
	public String getBnestype() {
		return bnestype;
	}
	public void setBnestype(String bnestype) {
		this.bnestype = bnestype;
	}
	public String getManager() {
		return manager;
	}
	public void setManager(String manager) {
		this.manager = manager;
	}
	public String getDeptname() {
		return deptname;
	}
	public void setDeptname(String deptname) {
		this.deptname = deptname;
	}
	public String getProvname() {
		return provname;
	}
	public void setProvname(String provname) {
		this.provname = provname;
	}
	public String getCityname() {
		return cityname;
	}
	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
	public String getLocalname() {
		return localname;
	}
	public void setLocalname(String localname) {
		this.localname = localname;
	}
	public String getDeptkind() {
		return deptkind;
	}
	public void setDeptkind(String deptkind) {
		this.deptkind = deptkind;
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
	public String getPickupaddr() {
		return pickupaddr;
	}
	public void setPickupaddr(String pickupaddr) {
		this.pickupaddr = pickupaddr;
	}
	public String getPickupcall() {
		return pickupcall;
	}
	public void setPickupcall(String pickupcall) {
		this.pickupcall = pickupcall;
	}
}
