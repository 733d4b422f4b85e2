/*
 * Holds four text fields describing a version update, each with a plain getter and setter and no
 * parsing or checks.
 */
package com.obdarex.data;

/**
 * 版本更新信息.
 */
public class Update {
	private String version;
	/**
	 * This is stored as text, so comparing codes as numbers needs parsing first.
	 */
	private String versionCode;
	private String address;
	private String name;
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public String getVersionCode() {
		return versionCode;
	}
	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
