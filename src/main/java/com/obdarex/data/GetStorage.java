/*
 * Serializable record of nineteen string fields covering car, service, task, department, cargo,
 * payment and bill details, each with a plain getter and setter. It does no parsing, validation or
 * defaulting, so every unset field reads back as null and every value comes back exactly as it was
 * set.
 */
package com.obdarex.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the fields, and adding or
 * removing any of them breaks reading instances serialized before the change.
 */
public class GetStorage implements Serializable {
	private String carno;
	private String serviceName;
	private String id;
	private String taskType;
	private String ddmun;
	private String operateState;
	private String targetDeptId;
	/**
	 * Cargo count, weight and volume, and payAmount, are text; any numeric handling is left to the
	 * code that fills and reads them.
	 */
	private String cargoCount;
	private String cargoWeight;
	private String cargoVolume;
	private String updateTime;
	private String deptId;
	/**
	 * isStorage is a string flag, not a boolean, so checks must compare its text.
	 */
	private String isStorage;
	private String updaTor;
	private String payAmount;
	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getTaskCode() {
		return taskCode;
	}

	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}

	/**
	 * These two fields are declared after the first accessors; declaration order has no effect on
	 * the bean accessors or on default serialization.
	 */
	private String orderid;
	private String taskCode;
	
	
	public String getPayAmount() {
		return payAmount;
	}

	public void setPayAmount(String payAmount) {
		this.payAmount = payAmount;
	}

	public String getUpdaTor() {
		return updaTor;
	}

	public void setUpdaTor(String updaTor) {
		this.updaTor = updaTor;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDdmun() {
		return ddmun;
	}

	public void setDdmun(String ddmun) {
		this.ddmun = ddmun;
	}

	public String getTargetDeptId() {
		return targetDeptId;
	}

	public void setTargetDeptId(String targetDeptId) {
		this.targetDeptId = targetDeptId;
	}

	public String getCarno() {
		return carno;
	}

	public void setCarno(String carno) {
		this.carno = carno;
	}

	public String getServiceName() {
		return serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}

	public String getTaskType() {
		return taskType;
	}

	public void setTaskType(String taskType) {
		this.taskType = taskType;
	}

	public String getOperateState() {
		return operateState;
	}

	public void setOperateState(String operateState) {
		this.operateState = operateState;
	}

	public String getCargoCount() {
		return cargoCount;
	}

	public void setCargoCount(String cargoCount) {
		this.cargoCount = cargoCount;
	}

	public String getCargoWeight() {
		return this.cargoWeight;
	}

	public void setCargoWeight(String cargoWeight) {
		this.cargoWeight = cargoWeight;
	}

	public String getCargoVolume() {
		return cargoVolume;
	}

	public void setCargoVolume(String cargoVolume) {
		this.cargoVolume = cargoVolume;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getDeptId() {
		return deptId;
	}

	public void setDeptId(String deptId) {
		this.deptId = deptId;
	}

	public String getIsStorage() {
		return isStorage;
	}

	public void setIsStorage(String isStorage) {
		this.isStorage = isStorage;
	}
	
	
	/**
	 * The relay bill id and sign bill type stay null unless they are set.
	 */
	private String relaybillid;
	private String signbilltype;
	public String getRelaybillid() {
		return relaybillid;
	}

	public void setRelaybillid(String relaybillid) {
		this.relaybillid = relaybillid;
	}

	public String getSignbilltype() {
		return signbilltype;
	}

	public void setSignbilltype(String signbilltype) {
		this.signbilltype = signbilltype;
	}

}
