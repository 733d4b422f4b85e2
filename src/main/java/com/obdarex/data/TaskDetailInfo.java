/*
 * Holds one transport task, stored in the ORMLite table taskdetailinfo with its order, parties,
 * cargo, fees, location and state, almost all as text. Public constants give the column names for
 * building queries and the status and type text that the state fields hold, so matches depend on
 * exact string equality. Four fields have no @DatabaseField (signstate, descArea, sendType,
 * dispatchstate); they live only on the object and come back null after a save and reload. Three
 * fee getters replace a missing value with "0.00" in place, and setTempState filters what it
 * accepts.
 */
package com.obdarex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName="taskdetailinfo")
public class TaskDetailInfo implements Serializable {
	
	//订单状态
	public final static String ORDER_STATUS = "orderStatus";
	
	//任务状态
	public final static String TASK_STATE = "taskState";
	
	//任务类型
	public final static String TASK_TYPE = "tasktype";
	
	//是否需要更新
	public final static String NEEDUPDATE = "needUpdate";
	
	/**
	 * Each column-name constant here must equal the Java name of a persisted field, because
	 * ORMLite uses the field name as the column name when none is given. Renaming a field without
	 * its constant breaks queries built from it. TASK_TYPE names the tasktype column, not
	 * orderType.
	 */
	public final static String ID = "id";
	
	//备注
	public final static String REMARK = "remark";
	
	//顺序
	public final static String ORDERBY = "orderby";


	/**
	 * Column name of the carnum field, the carrying vehicle.
	 */
	public final static String CARNUM = "carnum";


	/**
	 * Column name of bookstarttime. That field is plain text, so ordering by it sorts as strings,
	 * not as times.
	 */
	public final static String BOOKSTARTTIME = "bookstarttime";
	/**
	 * id
	 */
	@DatabaseField(id=true)
	private int id;
	/**
	 * 计划拉货时间
	 */
	@DatabaseField
	private String bookstarttime;
	/**
	 * 申请部门名称
	 */
	@DatabaseField
	private String ApplydeptName;
	/**
	 * 计划提货时间
	 */
	@DatabaseField
	private String bookendtime;
	/**
	 * 托运人单位
	 */
	@DatabaseField
	private String consigner;
	/**
	 * 收货单位
	 */
	@DatabaseField
	private String consignee;
	/**
	 * 托运单号
	 */
	@DatabaseField
	private String ddnum;
	/**
	 * 承运车辆
	 */
	@DatabaseField
	private String carnum;
	
	/**
	 * 签收状态
	 */
	private String signstate;
	/**
	 * 托运人单位电话
	 */
	@DatabaseField
	private String consignerTel;
	/**
	 * 托运人电话
	 */
	@DatabaseField
	private String consignerPhone;
	/**
	 * 托运人地址
	 */
	@DatabaseField
	private String receaddr;
	/**
	 * 收货单位地址
	 */
	@DatabaseField
	private String consigneeaddr;
	/**
	 * 收货单位电话
	 */
	@DatabaseField
	private String consigneephone;
	/**
	 * 收货单位电话
	 */
	@DatabaseField
	private String consigneetel;
	/**
	 * 运输模式
	 */
	@DatabaseField
	private String transType;
	/**
	 * 备注
	 */
	@DatabaseField
	private String remark;
	
	/**
	 * 任务状态
	 */
	@DatabaseField
	private String taskState;
	
	/**
	 * 送货方式 送货/自提
	 */
	@DatabaseField
	private String deliverymode;
	
	/**
	 * 配送任务
	 */
	@DatabaseField
	private String conveyance;
	
	/**
	 * 临时任务状态，暂停状态不记录
	 */
	@DatabaseField
	private String tempState;
	
	public String getSignstate() {
		return signstate;
	}
	public void setSignstate(String signstate) {
		this.signstate = signstate;
	}
	public String getApplydeptName() {
		return ApplydeptName;
	}
	public void setApplydeptName(String applydeptName) {
		ApplydeptName = applydeptName;
	}
	public String getDeliverymode() {
		return deliverymode;
	}
	public void setDeliverymode(String deliverymode) {
		this.deliverymode = deliverymode;
	}
	public String getConveyance() {
		return conveyance;
	}
	public void setConveyance(String conveyance) {
		this.conveyance = conveyance;
	}
	/**
	 * 送货费用
	 */
	@DatabaseField
	private String deliveryprice;
	/**
	 * 发送时间
	 */
	@DatabaseField
	private String sendtime;
	
	/**
	 * 任务类型
	 */
	@DatabaseField
	private String tasktype;
	
	
	// 目的地省份
	@DatabaseField
	private String desProvince;
	
	// 目的地城市
	@DatabaseField
	private String desCity;
	
	// 目的地区域
	private String descArea;
	
	/**
	 * descArea is not persisted, unlike desProvince and desCity. After a reload from the table it
	 * is null.
	 */
	public String getDescArea() {
		return descArea;
	}
	public void setDescArea(String descArea) {
		this.descArea = descArea;
	}
	
	
	//订单状态
	public final static String ORDERSTATUS_SEND_START = "开始";
	/**
	 * The send and receive status sets share the same text for start, arrive and complete. For
	 * example, ORDERSTATUS_SEND_START.equals(ORDERSTATUS_RECEIVE_START) is true, so orderStatus
	 * alone cannot say which set a value came from.
	 */
	public final static String ORDERSTATUS_SEND_ARRIVE = "到达";
	public final static String ORDERSTATUS_SEND_COMPLETE = "已完成";
	/**
	 * Same text as TASKSTATE_SEND_COMPLETE, so an order status and a task state compare equal
	 * here.
	 */
	public final static String ORDERSTATUS_SEND_RECEIVING = "已签收";
	
	
	public final static String ORDERSTATUS_RECEIVE_START = "开始";
	public final static String ORDERSTATUS_RECEIVE_ARRIVE = "到达";
	public final static String ORDERSTATUS_RECEIVE_COMPLETE = "已完成";
	public final static String ORDERSTATUS_RECEIVE_REPLY = "受理";
	
	/**
	 * This is the value setTempState refuses to store. TASKSTATE_SUSPEND has the same text and is
	 * refused as well.
	 */
	public final static String ORDERSTATUS_SUSPEND = "暂停";
	public final static String ORDERSTATUS_RESTORE = "恢复";
	public final static String ORDERSTATUS_TASK_CANCEL = "取消";
	
	
	/**
	 * Same text as TASKSTATE_ABNORMAL.
	 */
	public final static String ORDERSTATUS_ABNORMAL = "异常";
	
	//任务类型
	public final static String TASK_TYPE_RECEIVE = "1";
	/**
	 * Task type codes are numeric strings and must be compared as text: "2", not 2. They are not
	 * declared in order; "5" is send-or-transfer and "6" is receive-or-scan.
	 */
	public final static String TASK_TYPE_SCAN = "2";
	public final static String TASK_TYPE_SEND = "3";
	public final static String TASK_TYPE_TRANSFER = "4";
	public final static String TASK_TYPE_RECEIVE_OR_SCAN = "6";
	public final static String TASK_TYPE_STORAGE = "7";
	public final static String TASK_TYPE_SEND_OR_TRANSFER = "5";
	
	/**
	 * These are the only two meanings given for needUpdate. A newly constructed object holds -1,
	 * which matches neither, until it is set or loaded.
	 */
	public final static int NEEDUPDATE_FALSE = 0;
	public final static int NEEDUPDATE_TRUE = 1;
	
	//任务状态
	public final static String TASKSTATE_SEND_START = "待开始";
	/**
	 * TASKSTATE_SEND_START and TASKSTATE_RECEIVE_START have the same text, so that state cannot
	 * tell send from receive. The arrive states differ between the two sets.
	 */
	public final static String TASKSTATE_SEND_ARRIVE = "待到达";
	
	public final static String  TASKSTATE_RECEIVE_START = "待开始";
	public final static String TASKSTATE_RECEIVE_ARRIVE = "已到达";
	
	public final static String TASKSTATE_RECEIVE_STARTED = "已开始";
	public final static String TASKSTATE_RECEIVE_REPLY = "待回复";
	
	/**
	 * This text differs from ORDERSTATUS_TASK_CANCEL, so a cancelled task state and a cancelled
	 * order status never compare equal.
	 */
	public final static String TASKSTATE_TASK_CANCEL = "任务取消";
	public final static String TASKSTATE_ABNORMAL = "异常";
	public final static String TASKSTATE_SUSPEND = "暂停";
	
	/**
	 * SEND_COMPLETE and RECEIVE_COMPLETE have different texts, so "done" must be checked against
	 * each one separately.
	 */
	public final static String TASKSTATE_SEND_COMPLETE = "已签收";
	public final static String TASKSTATE_SEND_RECEIVING = "待签收";
	public final static String TASKSTATE_RECEIVE_COMPLETE = "已完成";
	
	
	
	/**
	 * 需要更新标志  0不需要更新  1需要更新
	 */
	@DatabaseField(defaultValue="0")
	private int needUpdate = -1;
	
	
	/***
	 * 任务批次
	 */
	@DatabaseField
	private String taskCode;
	
	/**
	 * 操作部门
	 */
	@DatabaseField
	private String operateDeptId;
	
	/**
	 * 托运单位代码
	 */
	@DatabaseField
	private String applyDeptId;

	@DatabaseField
	private String tCode;
	
	

	/**
	 * 订单号
	 */
	@DatabaseField
	private String orderId;
	
	/**
	 * 承运单号
	 */
	@DatabaseField
	private String storageno;


	/**
	 * 订单状态
	 */
	@DatabaseField
	private String orderStatus;
	

	/**
	 * 任务类型
	 */
	@DatabaseField
	private String orderType;
	

	/**
	 * 单据生成时间
	 */
	@DatabaseField
	private String buildTime;
	
	
	/**
	 * 产品名称
	 */
	@DatabaseField
	private String productName;
	/**
	 * 包装
	 */
	@DatabaseField
	private String pack;
	/**
	 * 货物件数
	 */
	@DatabaseField
	private String cargocount;
	/**
	 * 货物重量
	 */
	@DatabaseField
	private String cargoweight;
	/**
	 * 货物体积
	 */
	@DatabaseField
	private String cargovolume;
	
	/**
	 * 费用合计
	 */
	@DatabaseField
	private String totalPrice;
	

	/**
	 * 代收货款
	 */
	@DatabaseField
	private String collctmoney;
	
	/**
	 * 运费
	 */
	@DatabaseField
	private String freightcost;
	
	
	/**
	 * 其他要求
	 */
	@DatabaseField
	private String otherreq;
	
	
	/**
	 * 是否预开单
	 */
	@DatabaseField
	private String isprocus;
	
	
	/**
	 * 车辆类型
	 */
	@DatabaseField
	private String truckclass;
	
	
	

	
	
	/**
	 * 服务级别名称
	 */
	@DatabaseField
	private String servicename;
	/**
	 * 服务级别代码
	 */
	@DatabaseField
	private String servicecode;
	/**
	 * 服务级别联系电话
	 */
	@DatabaseField
	private String servicetel;
	/**
	 * 司机名称
	 */
	@DatabaseField
	private String drivername;
	
	
	
	/**
	 * 运单类型  
	 */
	@DatabaseField
	private String billtype;
	
	
	
	/**
	 * 支付方式
	 */
	@DatabaseField
	private String payment;
	
	
	/**
	 * 保费
	 */
	@DatabaseField
	private String premiums;
	
	/**
	 * 服务费用
	 */
	@DatabaseField
	private String servicefee;
	
	/**
	 * 其他费用
	 */
	@DatabaseField
	private String othercost;
	
	/**
	 * 申请日期
	 */
	@DatabaseField
	private String applydate;
	
	
	/**
	 * 作业顺序
	 */
	@DatabaseField
	private String orderby;
	
	/**
	 * 创建时间
	 */
	@DatabaseField
	private String createtime;
	
	/**
	 * 操作
	 */
	@DatabaseField
	private String action;
	
	
	
	/**
	 * 实际保价金额
	 */
	@DatabaseField
	private String insuredamount;
	
	
	
	
	/**
	 * 更新人
	 */
	@DatabaseField
	private String updator;
	
	/**
	 * 修改时间
	 */
	@DatabaseField
	private String updatetime;
	
	/**
	 * 部门ID
	 */
	@DatabaseField
	private String deptid;

	
	/**
	 * The id uses id=true, not generatedId, so ORMLite never assigns it. The caller must set it
	 * before create, otherwise every new row gets 0, and two objects with the same id refer to one
	 * row.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	
	
	/**
	 * Returns -1 for an object that was built in code and never given a value. Objects loaded from
	 * the table carry the stored value.
	 */
	public int getNeedUpdate() {
		return needUpdate;
	}
	public void setNeedUpdate(int needUpdate) {
		this.needUpdate = needUpdate;
	}
	
	
	public String getTaskCode() {
		return taskCode;
	}
	public void setTaskCode(String taskCode) {
		this.taskCode = taskCode;
	}
	
	
	
	public String getOperateDeptId() {
		return operateDeptId;
	}
	public void setOperateDeptId(String operateDeptId) {
		this.operateDeptId = operateDeptId;
	}
	public String getApplyDeptId() {
		return applyDeptId;
	}
	public void setApplyDeptId(String applyDeptId) {
		this.applyDeptId = applyDeptId;
	}
	/**
	 * Because of the lower-case first letter, the accessors are gettCode/settCode, and bean-based
	 * tools see the property as tCode. The column name is also tCode.
	 */
	public String gettCode() {
		return tCode;
	}
	public void settCode(String tCode) {
		this.tCode = tCode;
	}
	
	
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getOrderStatus() {
		return orderStatus;
	}
	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}
	public String getOrderType() {
		return orderType;
	}
	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}
	public String getBuildTime() {
		return buildTime;
	}
	public void setBuildTime(String buildTime) {
		this.buildTime = buildTime;
	}
	public String getBookstarttime() {
		return bookstarttime;
	}
	public void setBookstarttime(String bookstarttime) {
		this.bookstarttime = bookstarttime;
	}
	
	
	
	public String getBookendtime() {
		return bookendtime;
	}
	public void setBookendtime(String bookendtime) {
		this.bookendtime = bookendtime;
	}
	
	
	
	public String getConsigner() {
		return consigner;
	}
	public void setConsigner(String consigner) {
		this.consigner = consigner;
	}
	public String getConsignerTel() {
		return consignerTel;
	}
	public void setConsignerTel(String consignerTel) {
		this.consignerTel = consignerTel;
	}
	public String getConsignerPhone() {
		return consignerPhone;
	}
	public void setConsignerPhone(String consignerPhone) {
		this.consignerPhone = consignerPhone;
	}
	
	
	/**
	 * longitude, latitude and distance are declared near the end of the class but are persisted
	 * like the rest. They are text and are not parsed here.
	 */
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
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public String getPack() {
		return pack;
	}
	public void setPack(String pack) {
		this.pack = pack;
	}
	public String getCargocount() {
		return cargocount;
	}
	public void setCargocount(String cargocount) {
		this.cargocount = cargocount;
	}
	public String getCargoweight() {
		return cargoweight;
	}
	public void setCargoweight(String cargoweight) {
		this.cargoweight = cargoweight;
	}
	public String getCargovolume() {
		return cargovolume;
	}
	public void setCargovolume(String cargovolume) {
		this.cargovolume = cargovolume;
	}
	/**
	 * This getter changes state. If the field is null or the literal string "null", it is
	 * overwritten with "0.00" before returning, so a later save stores "0.00". For example, a
	 * server value of "null" reads back as "0.00", while "15" is returned unchanged.
	 */
	public String getTotalPrice() {
		if(totalPrice==null||totalPrice.equals("null"))
			totalPrice="0.00";
		
		
		return totalPrice;
	}
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	
	
	public String getCollctmoney() {
		
		// Same normalising write-back as getTotalPrice. Null or "null" becomes "0.00" in the field
		// itself.
		if(collctmoney==null||collctmoney.equals("null"))
			collctmoney="0.00";
		
		return collctmoney;
	}
	public void setCollctmoney(String collctmoney) {
		this.collctmoney = collctmoney;
	}
	
	
	/**
	 * Same normalising write-back as getTotalPrice, applied to freightcost.
	 */
	public String getFreightcost() {
		if(freightcost==null||freightcost.equals("null"))
			freightcost="0.00";
		
		return freightcost;
	}
	public void setFreightcost(String freightcost) {
		this.freightcost = freightcost;
	}
	public String getOtherreq() {
		return otherreq;
	}
	public void setOtherreq(String otherreq) {
		this.otherreq = otherreq;
	}
	
	public String getRemark() {
		return remark;
	}
	public void setRemark(String remark) {
		this.remark = remark;
	}
	public String getIsprocus() {
		return isprocus;
	}
	public void setIsprocus(String isprocus) {
		this.isprocus = isprocus;
	}
	
	public String getTruckclass() {
		return truckclass;
	}
	public void setTruckclass(String truckclass) {
		this.truckclass = truckclass;
	}
	
	
	public String getCarnum() {
		return carnum;
	}
	public void setCarnum(String carnum) {
		this.carnum = carnum;
	}
	public String getServicename() {
		return servicename;
	}
	public void setServicename(String servicename) {
		this.servicename = servicename;
	}
	public String getServicecode() {
		return servicecode;
	}
	public void setServicecode(String servicecode) {
		this.servicecode = servicecode;
	}
	public String getServicetel() {
		return servicetel;
	}
	public void setServicetel(String servicetel) {
		this.servicetel = servicetel;
	}
	public String getDrivername() {
		return drivername;
	}
	public void setDrivername(String drivername) {
		this.drivername = drivername;
	}
	public String getBilltype() {
		return billtype;
	}
	public void setBilltype(String billtype) {
		this.billtype = billtype;
	}
	public String getSendtime() {
		return sendtime;
	}
	public void setSendtime(String sendtime) {
		this.sendtime = sendtime;
	}
	public String getTasktype() {
		return tasktype;
	}
	public void setTasktype(String tasktype) {
		this.tasktype = tasktype;
	}
	public String getDeptid() {
		return deptid;
	}
	public void setDeptid(String deptid) {
		this.deptid = deptid;
	}
	public String getPayment() {
		return payment;
	}
	public void setPayment(String payment) {
		this.payment = payment;
	}
	/**
	 * Unlike the three normalising fee getters, deliveryprice, premiums, servicefee, othercost and
	 * insuredamount return the stored value as is. They can return null or "null".
	 */
	public String getDeliveryprice() {
		return deliveryprice;
	}
	public void setDeliveryprice(String deliveryprice) {
		this.deliveryprice = deliveryprice;
	}
	public String getInsuredamount() {
		return insuredamount;
	}
	public void setInsuredamount(String insuredamount) {
		this.insuredamount = insuredamount;
	}
	public String getPremiums() {
		return premiums;
	}
	public void setPremiums(String premiums) {
		this.premiums = premiums;
	}
	public String getServicefee() {
		return servicefee;
	}
	public void setServicefee(String servicefee) {
		this.servicefee = servicefee;
	}
	public String getOthercost() {
		return othercost;
	}
	public void setOthercost(String othercost) {
		this.othercost = othercost;
	}
	public String getStorageno() {
		return storageno;
	}
	public void setStorageno(String storageno) {
		this.storageno = storageno;
	}
	public String getApplydate() {
		return applydate;
	}
	public void setApplydate(String applydate) {
		this.applydate = applydate;
	}
	public String getOrderby() {
		return orderby;
	}
	public void setOrderby(String orderby) {
		this.orderby = orderby;
	}
	public String getCreatetime() {
		return createtime;
	}
	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getUpdator() {
		return updator;
	}
	public void setUpdator(String updator) {
		this.updator = updator;
	}
	public String getUpdatetime() {
		return updatetime;
	}
	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}
	public String getReceaddr() {
		return receaddr;
	}
	public void setReceaddr(String receaddr) {
		this.receaddr = receaddr;
	}
	public String getDdnum() {
		return ddnum;
	}
	public void setDdnum(String ddnum) {
		this.ddnum = ddnum;
	}
	public String getConsignee() {
		return consignee;
	}
	public void setConsignee(String consignee) {
		this.consignee = consignee;
	}
	public String getConsigneeaddr() {
		return consigneeaddr;
	}
	public void setConsigneeaddr(String consigneeaddr) {
		this.consigneeaddr = consigneeaddr;
	}
	public String getConsigneephone() {
		return consigneephone;
	}
	public void setConsigneephone(String consigneephone) {
		this.consigneephone = consigneephone;
	}
	public String getConsigneetel() {
		return consigneetel;
	}
	public void setConsigneetel(String consigneetel) {
		this.consigneetel = consigneetel;
	}
	/**
	 * aimdeptid is persisted. The dispatchstate just below it is not.
	 */
	public String getAimdeptid() {
		return aimdeptid;
	}
	public void setAimdeptid(String aimdeptid) {
		this.aimdeptid = aimdeptid;
	}
	public String getDispatchstate() {
		return dispatchstate;
	}
	public void setDispatchstate(String dispatchstate) {
		this.dispatchstate = dispatchstate;
	}
	public String getDesProvince() {
		return desProvince;
	}
	public void setDesProvince(String desProvince) {
		this.desProvince = desProvince;
	}
	public String getDesCity() {
		return desCity;
	}
	public void setDesCity(String desCity) {
		this.desCity = desCity;
	}



	/**
	 * sendType is not persisted, unlike the deliverymode field, which is stored.
	 */
	public String getSendType() {
		return sendType;
	}
	public void setSendType(String sendType) {
		this.sendType = sendType;
	}
	

	// 送货方式
	private String sendType;
	/**
	 * 经度
	 */
	@DatabaseField
	private String longitude;
	/**
	 * 纬度
	 */
	@DatabaseField
	private String latitude;
	/**
	 * 距离
	 */
	@DatabaseField
	private String distance;
	
	/**
	 * 目的部门
	 */
	@DatabaseField
	private String aimdeptid;
	/**
	 * 调度状态
	 */
	private String dispatchstate;

	/**
	 * taskState holds one of the TASKSTATE_* texts and is stored in the column named by
	 * TASK_STATE.
	 */
	public String getTaskState() {
		return taskState;
	}
	public void setTaskState(String taskState) {
		this.taskState = taskState;
	}
	public String getTransType() {
		return transType;
	}
	public void setTransType(String transType) {
		this.transType = transType;
	}
	
	/**
	 * 临时任务状态
	 */
	public String getTempState() {
		// Returns the last value setTempState accepted, or null if none was ever accepted. A row
		// loaded from the table can hold whatever was stored in the column.
		return tempState;
	}
	/**
	 * 临时任务状态，null 和暂停状态不记录
	 */
	public void setTempState(String tempState) {
		// Null and the suspend text are ignored, so the previous value is kept. For example,
		// setTempState(ORDERSTATUS_SEND_START) followed by setTempState(ORDERSTATUS_SUSPEND)
		// leaves ORDERSTATUS_SEND_START. The field cannot be cleared through this method. ORMLite
		// fills fields directly by default, not through setters, so loading bypasses this filter.
		if(tempState!=null && !tempState.equals(ORDERSTATUS_SUSPEND)){
			this.tempState = tempState;
		}
		
	}
	
}
