/*
 * A plain holder for an FTP server's settings, with no ORMLite annotations, so it is not stored as
 * a table. port is a String, so any connect code must parse it to an int first.
 */
package com.obdarex.data;

/**
 * FTP服务器配置.
 */
public class FTPConfigure {
	private int id;
	private String host;
	private String port;
	private String userName;
	private String password;
	private String serverName;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getHost() {
		return host;
	}
	public void setHost(String host) {
		this.host = host;
	}
	public String getPort() {
		return port;
	}
	public void setPort(String port) {
		this.port = port;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getServerName() {
		return serverName;
	}
	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
