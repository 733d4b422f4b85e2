/*
 * Holds the details of one waybill as a plain serializable bean: every field is private and is
 * read or written only through its own getter and setter pair, with no validation, defaults or
 * derived values. Quantities such as weight, volume, package count and amount due are kept as
 * text, while count and bar are ints that start at 0 until set.
 */
package com.obdarex.data;

import java.io.Serializable;

/**
 * 功能：运单信息
 */
public class Waybill implements Serializable{

	/**
	 * Charged weight is stored as the raw string given, so callers must parse it themselves; a
	 * null or non-numeric value passes through unchanged.
	 */
	public String getAccountweight() {
		return accountweight;
	}
	public void setAccountweight(String accountweight) {
		this.accountweight = accountweight;
	}
	public String getInitstat() {
		return initstat;
	}
	public void setInitstat(String initstat) {
		this.initstat = initstat;
	}
	/**
	 * 回单接收人
	 */
	private String receiver;
	/**
	 * 回单接收人手机号
	 */
	private String receivemobile;
	public String getReceiver() {
		return receiver;
	}
	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}
	/**
	 * An unset bar reads as 0, since int fields default to zero, so 0 cannot be told apart from a
	 * value never assigned.
	 */
	public int getBar() {
		return bar;
	}
	public void setBar(int bar) {
		this.bar = bar;
	}
	/**
	 * 到达地
	 */

	private String destination;
	/**
	 * 标签名称
	 */
	private String labelname;
	/**
	 * 体积
	 */
	private String volume;
	/**
	 * 收件人电话
	 */
	private String receivetel;
	/**
	 * 运输方式
	 */
	private String tsptway;
	/**
	 * 取件方式
	 */
	private String pickupway;
	/**
	 * 物品状态
	 */
	private String goodstate;
	/**
	 * 运单号
	 */
	private String waybillid;
	/**
	 * 到付金额
	 */
	private String summoney;
	/**
	 * 付款方式
	 */
	private String paymentway;
	/**
	 * 计费重量
	 */
	private String accountweight;
	private String initstat;
	private String requirement;
	public String getPaymentway() {
		return paymentway;
	}
	public void setPaymentway(String paymentway) {
		this.paymentway = paymentway;
	}
	public String getDestination() {
		return destination;
	}
	public void setDestination(String destination) {
		this.destination = destination;
	}
	public String getLabelname() {
		return labelname;
	}
	public void setLabelname(String labelname) {
		this.labelname = labelname;
	}
	/**
	 * Count is an int, while the package count returned by getPkgcount is a String; the two are
	 * separate fields, and setting one does not change the other.
	 */
	public int getCount() {
		return count;
	}
	public void setCount(int count) {
		this.count = count;
	}
	public String getVolume() {
		return volume;
	}
	public void setVolume(String volume) {
		this.volume = volume;
	}
	public String getReceivetel() {
		return receivetel;
	}
	public void setReceivetel(String receivetel) {
		this.receivetel = receivetel;
	}
	public String getTsptway() {
		return tsptway;
	}
	public void setTsptway(String tsptway) {
		this.tsptway = tsptway;
	}
	public String getPickupway() {
		return pickupway;
	}
	public void setPickupway(String pickupway) {
		this.pickupway = pickupway;
	}
	public String getGoodstate() {
		return goodstate;
	}
	public void setGoodstate(String goodstate) {
		this.goodstate = goodstate;
	}
	public String getReceivemobile() {
		return receivemobile;
	}
	public void setReceivemobile(String receivemobile) {
		this.receivemobile = receivemobile;
	}
	public String getPkgcount() {
		return pkgcount;
	}
	public void setPkgcount(String pkgcount) {
		this.pkgcount = pkgcount;
	}
	public String getSummoney() {
		return summoney;
	}
	public void setSummoney(String summoney) {
		this.summoney = summoney;
	}
	public String getRequirement() {
		return requirement;
	}
	public void setRequirement(String requirement) {
		this.requirement = requirement;
	}
	/**
	 * Accessor pair for the getgnet field; the doubled prefix in getGetgnet comes from the field
	 * name, not from a nested getter.
	 */
	public String getGetgnet() {
		return getgnet;
	}
	public void setGetgnet(String getgnet) {
		this.getgnet = getgnet;
	}
	public String getWaybillid() {
		return waybillid;
	}
	public void setWaybillid(String waybillid) {
		this.waybillid = waybillid;
	}
	/**
	 * 包装数量
	 */
	private String  pkgcount;
	/**
	 * 数量
	 */
	private int count;
	/**
	 * 流水号
	 */
	private int bar;
	/**
	 * 回单要求
	 */
	private String getgnet;
	
	
	
}
