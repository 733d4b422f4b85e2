/*
 * Turns the server's JSON response text into the app's data objects, with one static parser per
 * response shape. Nearly every parser builds a JSONObject or JSONArray from the text and checks a
 * success marker, either STATUS equal to "OK" or REASON equal to "成功". It then reads the payload
 * from CONTENT, from RESPONSEPARAMS or from the top-level object itself. Optional fields are
 * copied only when has() finds the key, so an absent key leaves the target object's default. The
 * methods share no state, and each reports failure its own way: a printed stack trace with a null,
 * empty or partial result, or a Result carrying an exception message.
 */
package com.obdarex.net;

import com.obdarex.common.Constant;
import com.obdarex.data.Account;
import com.obdarex.data.Airprice;
import com.obdarex.data.AreaInfo;
import com.obdarex.data.BusinessDept;
import com.obdarex.data.CancelReason;
import com.obdarex.data.Carprice;
import com.obdarex.data.Carpunch;
import com.obdarex.data.Contraband;
import com.obdarex.data.ControlSwitch;
import com.obdarex.data.DeptInfo;
import com.obdarex.data.DeriverPercent;
import com.obdarex.data.ExceptionType;
import com.obdarex.data.FTPConfigure;
import com.obdarex.data.GetStorage;
import com.obdarex.data.GetStorageNum;
import com.obdarex.data.Knowledge;
import com.obdarex.data.MakeReceiptInfo;
import com.obdarex.data.MessageInfo;
import com.obdarex.data.Page;
import com.obdarex.data.PaymentType;
import com.obdarex.data.Prompt;
import com.obdarex.data.SignType;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.data.TransType;
import com.obdarex.data.Update;
import com.obdarex.data.Waybill;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Every method works only on its argument and local variables, so calls can come
 * in any order.
 */
public class JsonHelper {

	/**
	 * 获取发运方式
	 * @param content
	 * @return
	 */
	public static ArrayList<TransType> getTransType(String content) {
		// The list is created before parsing starts, so a JSONException partway through the loop
		// still returns the items added before it. For example, a malformed third element yields a
		// two-item list.
		ArrayList<TransType> list = new ArrayList<TransType>();
		JSONArray array;
		try {
			JSONObject jsobj = new JSONObject(content);
			// Callers must tell three outcomes apart. STATUS "OK" gives the parsed list and any
			// other STATUS returns null. A missing STATUS or unparsable text throws inside the try
			// and returns the empty list. For example, {"STATUS":"FAIL"} returns null, while
			// {"CONTENT":[]} returns an empty list.
			if (!jsobj.getString("STATUS").equals("OK")) {
				return null;
			}
			// getJSONArray throws when CONTENT is absent or is not an array; the catch then
			// returns the empty list.
			array = jsobj.getJSONArray("CONTENT");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				TransType transType = new TransType();
				// getInt accepts a number or a numeric string such as "7"; any other value throws
				// and ends the loop at this element. An element without id keeps TransType's
				// default id.
				if (object.has("id"))
					transType.setId(object.getInt("id"));
				if (object.has("transportWay"))
					transType.setName(object.getString("transportWay"));
				list.add(transType);
			}
		} catch (JSONException e) {
			// The failure is only printed. The caller sees nothing except the shorter list.
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 获取付款类型
	 * @param content
	 * @return
	 */
	public static ArrayList<PaymentType> getPaymentType(String content) {
		// Follows the getTransType rules: null for a non-OK STATUS, and an empty or partial list
		// on parse failure.
		ArrayList<PaymentType> list = new ArrayList<PaymentType>();
		JSONArray array;
		try {
			JSONObject jsobj = new JSONObject(content);
			if (!jsobj.getString("STATUS").equals("OK")) {
				return null;
			}
			array = jsobj.getJSONArray("CONTENT");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				PaymentType paymentType = new PaymentType();
				if (object.has("id"))
					paymentType.setId(object.getInt("id"));
				// The payment label comes from the paymentWay key and is stored as the name.
				if (object.has("paymentWay"))
					paymentType.setName(object.getString("paymentWay"));
				list.add(paymentType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * 获取地区
	 * @param content
	 * @return
	 */
	public static ArrayList<AreaInfo> getAreaInfo(String content) {
		// Same status and failure rules as getTransType; each CONTENT element becomes one
		// AreaInfo.
		ArrayList<AreaInfo> list = new ArrayList<AreaInfo>();
		JSONArray array;
		try {
			JSONObject jsobj = new JSONObject(content);
			if (!jsobj.getString("STATUS").equals("OK")) {
				return null;
			}
			array = jsobj.getJSONArray("CONTENT");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				AreaInfo areaInfo = new AreaInfo();
				if (object.has("id"))
					areaInfo.setId(object.getInt("id"));
				// parentId and placeId are read with getInt, so a non-numeric value in either one
				// throws and stops the loop at this element.
				if (object.has("parentId"))
					areaInfo.setParentId(object.getInt("parentId"));
				if (object.has("placeId"))
					areaInfo.setPlaceId(object.getInt("placeId"));
				if (object.has("placeName"))
					areaInfo.setPlaceName(object.getString("placeName"));
				list.add(areaInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取签收类型
	 * @param content
	 * @return
	 */
	public static ArrayList<SignType> getSignType(String content) {
		// Same status and failure rules as getTransType; the label is read from the signbillType
		// key.
		ArrayList<SignType> list = new ArrayList<SignType>();
		JSONArray array;
		try {
			JSONObject jsobj = new JSONObject(content);
			if (!jsobj.getString("STATUS").equals("OK")) {
				return null;
			}
			array = jsobj.getJSONArray("CONTENT");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				SignType signType = new SignType();
				if (object.has("id"))
					signType.setId(object.getInt("id"));
				if (object.has("signbillType"))
					signType.setName(object.getString("signbillType"));
				list.add(signType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**获取任务取消原因
	 * @param content
	 * @return
	 */
	public static ArrayList<CancelReason> getTaskCancelReason(String content) {
		// Same status and failure rules as getTransType. Only id is numeric; reason, taskCode,
		// taskType and updateTime are kept as the server's strings.
		ArrayList<CancelReason> list = new ArrayList<CancelReason>();
		JSONArray array;
		try {
			JSONObject jsobj = new JSONObject(content);
			if (!jsobj.getString("STATUS").equals("OK")) {
				return null;
			}
			array = jsobj.getJSONArray("CONTENT");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				CancelReason taskCancelReason = new CancelReason();
				if (object.has("id"))
					taskCancelReason.setId(object.getInt("id"));
				if (object.has("reason"))
					taskCancelReason.setReason(object.getString("reason"));
				if (object.has("taskCode"))
					taskCancelReason.setTaskCode(object.getString("taskCode"));
				if (object.has("taskType"))
					taskCancelReason.setTaskType(object.getString("taskType"));
				if (object.has("updateTime"))
					taskCancelReason.setUpdateTime(object.getString("updateTime"));
				
				list.add(taskCancelReason);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取FTP配置
	 * @param content
	 * @return
	 */
	public static ArrayList<FTPConfigure> getFTPConfigure(String content) {
		// Same status and failure rules as getTransType; each CONTENT element becomes one
		// FTPConfigure.
		ArrayList<FTPConfigure> list = new ArrayList<FTPConfigure>();
		JSONArray array;
		try {
			JSONObject jsobj = new JSONObject(content);
			if (!jsobj.getString("STATUS").equals("OK")) {
				return null;
			}
			array = jsobj.getJSONArray("CONTENT");
			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				FTPConfigure mFTPConfigure= new FTPConfigure();
				if (object.has("id"))
					mFTPConfigure.setId(object.getInt("id"));
				// The server's key names differ from the setters: ipAddr goes to the host and
				// passWord to the password. The port below is kept as a string, not converted to a
				// number.
				if (object.has("ipAddr"))
					mFTPConfigure.setHost(object.getString("ipAddr"));
				if (object.has("passWord"))
					mFTPConfigure.setPassword(object.getString("passWord"));
				if (object.has("port"))
					mFTPConfigure.setPort(object.getString("port"));
				if (object.has("serverName"))
					mFTPConfigure.setServerName(object.getString("serverName"));
				if (object.has("userName"))
					mFTPConfigure.setUserName(object.getString("userName"));
				
				list.add(mFTPConfigure);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 获取任务
	 * @param content
	 * @return
	 */
	public static ArrayList<TaskDetailInfo> getTaskInfos(String content) {
		// Unlike the parsers above, a non-OK STATUS returns this empty list instead of null, so
		// callers cannot tell a refused request from an empty task list.
		ArrayList<TaskDetailInfo> list = new ArrayList<TaskDetailInfo>();
		try {
			JSONObject object = new JSONObject(content);
			
		
			// A missing STATUS throws and is caught below, which also yields the empty list.
			String str = object.getString("STATUS");
			
			if (str.equals("OK")) {
				JSONArray array = object.getJSONArray("CONTENT");
				// An empty CONTENT array returns at once with the empty list.
				if (array == null || (array.length() == 0)) {
					return list;
				}
				for (int i = 0; i < array.length(); i++) {
					// getJSONObject throws if an element is not an object; the tasks parsed before
					// it are still returned.
					JSONObject taskObj = array.getJSONObject(i);
					TaskDetailInfo info = new TaskDetailInfo();
					// Every key is optional and read in the server's lower-case spelling. Only id
					// is numeric; every other value, including coordinates, prices and counts,
					// stays a string.
					if (taskObj.has("id"))
						info.setId(taskObj.getInt("id"));
					if (taskObj.has("taskcode"))
						info.setTaskCode(taskObj.getString("taskcode"));
					if (taskObj.has("operatedeptid"))
						info.setOperateDeptId(taskObj.getString("operatedeptid"));
					if (taskObj.has("applydeptid"))
						info.setApplyDeptId(taskObj.getString("applydeptid"));
					if (taskObj.has("tcode"))
						info.settCode(taskObj.getString("tcode"));
					if (taskObj.has("orderid"))
						info.setOrderId(taskObj.getString("orderid"));
					if (taskObj.has("taskstate"))
						info.setTaskState(taskObj.getString("taskstate"));
					if (taskObj.has("ordertype"))
						info.setOrderType(taskObj.getString("ordertype"));
					if (taskObj.has("buildtime"))
						info.setBuildTime(taskObj.getString("buildtime"));
					if (taskObj.has("bookstarttime"))
						info.setBookstarttime(taskObj
								.getString("bookstarttime"));
					if (taskObj.has("bookendtime"))
						info.setBookendtime(taskObj.getString("bookendtime"));
					if (taskObj.has("desprovince"))
						info.setDesProvince(taskObj.getString("desprovince"));
					if (taskObj.has("descity"))
						info.setDesCity(taskObj.getString("descity"));
					if (taskObj.has("consigner"))
						info.setConsigner(taskObj.getString("consigner"));
					if (taskObj.has("consignertel"))
						info.setConsignerTel(taskObj.getString("consignertel"));
					if (taskObj.has("consignerphone"))
						info.setConsignerPhone(taskObj.getString("consignerphone"));
					// The server spells this key longtitude, and its value goes to setLongitude.
					if (taskObj.has("longtitude"))
						info.setLongitude(taskObj.getString("longtitude"));
					if (taskObj.has("latitude"))
						info.setLatitude(taskObj.getString("latitude"));
					if (taskObj.has("distance"))
						info.setDistance(taskObj.getString("distance"));
					if (taskObj.has("productname"))
						info.setProductName(taskObj.getString("productname"));
					if (taskObj.has("pack"))
						info.setPack(taskObj.getString("pack"));
					if (taskObj.has("cargocount"))
						info.setCargocount(taskObj.getString("cargocount"));
					if (taskObj.has("cargoweight"))
						info.setCargoweight(taskObj.getString("cargoweight"));
					if (taskObj.has("cargovolume"))
						info.setCargovolume(taskObj.getString("cargovolume"));
					// The money fields from here on are copied as raw strings, so any arithmetic
					// or formatting is left to the caller.
					if (taskObj.has("totalprice"))
						info.setTotalPrice(taskObj.getString("totalprice"));
					if (taskObj.has("collctmoney"))
						info.setCollctmoney(taskObj.getString("collctmoney"));
					if (taskObj.has("freightcost"))
						info.setFreightcost(taskObj.getString("freightcost"));
					if (taskObj.has("otherreq"))
						info.setOtherreq(taskObj.getString("otherreq"));
					if (taskObj.has("remark"))
						info.setRemark(taskObj.getString("remark"));
					if (taskObj.has("isprocus"))
						info.setIsprocus(taskObj.getString("isprocus"));
					if (taskObj.has("truckclass"))
						info.setTruckclass(taskObj.getString("truckclass"));
					if (taskObj.has("carnum"))
						info.setCarnum(taskObj.getString("carnum"));
					if (taskObj.has("servicename"))
						info.setServicename(taskObj.getString("servicename"));
					if (taskObj.has("servicecode"))
						info.setServicecode(taskObj.getString("servicecode"));
					if (taskObj.has("servicetel"))
						info.setServicetel(taskObj.getString("servicetel"));
					if (taskObj.has("drivername"))
						info.setDrivername(taskObj.getString("drivername"));
					if (taskObj.has("billtype"))
						info.setBilltype(taskObj.getString("billtype"));
					if (taskObj.has("sendtime"))
						info.setSendtime(taskObj.getString("sendtime"));
					if (taskObj.has("tasktype"))
						info.setTasktype(taskObj.getString("tasktype"));
					if (taskObj.has("deptid"))
						info.setDeptid(taskObj.getString("deptid"));
					if (taskObj.has("payment"))
						info.setPayment(taskObj.getString("payment"));
					if (taskObj.has("deliveryprice"))
						info.setDeliveryprice(taskObj.getString("deliveryprice"));
					if (taskObj.has("insuredamount"))
						info.setInsuredamount(taskObj.getString("insuredamount"));
					if (taskObj.has("premiums"))
						info.setPremiums(taskObj.getString("premiums"));
					if (taskObj.has("servicefee"))
						info.setServicefee(taskObj.getString("servicefee"));
					if (taskObj.has("othercost"))
						info.setOthercost(taskObj.getString("othercost"));
					if (taskObj.has("storageno"))
						info.setStorageno(taskObj.getString("storageno"));
					if (taskObj.has("applydate"))
						info.setApplydate(taskObj.getString("applydate"));
					if (taskObj.has("orderby"))
						info.setOrderby(taskObj.getString("orderby"));
					if (taskObj.has("createtime"))
						info.setCreatetime(taskObj.getString("createtime"));
					if (taskObj.has("action"))
						info.setAction(taskObj.getString("action"));
					if (taskObj.has("updator"))
						info.setUpdator(taskObj.getString("updator"));
					if (taskObj.has("updatetime"))
						info.setUpdatetime(taskObj.getString("updatetime"));
					if (taskObj.has("receaddr"))
						info.setReceaddr(taskObj.getString("receaddr"));
					if (taskObj.has("ddnum"))
						info.setDdnum(taskObj.getString("ddnum"));
					
					if (taskObj.has("consignee"))
						info.setConsignee(taskObj.getString("consignee"));
					if (taskObj.has("consigneeaddr"))
						info.setConsigneeaddr(taskObj.getString("consigneeaddr"));
					if (taskObj.has("consigneephone"))
						info.setConsigneephone(taskObj.getString("consigneephone"));
					if (taskObj.has("consigneetel"))
						info.setConsigneetel(taskObj.getString("consigneetel"));
					// The key statetmp feeds setTempState. signState and applydeptName below are
					// the only camel-case keys read in this element.
					if (taskObj.has("statetmp"))
						info.setTempState(taskObj.getString("statetmp"));
					if (taskObj.has("deliverymode"))
						info.setDeliverymode(taskObj.getString("deliverymode"));
					if (taskObj.has("conveyance"))
						info.setConveyance(taskObj.getString("conveyance"));
					if (taskObj.has("signState"))
						info.setSignstate(taskObj.getString("signState"));
					if (taskObj.has("applydeptName"))
						info.setApplydeptName(taskObj.getString("applydeptName"));
					
					// The task is added only after all its fields are read, so a failing field
					// drops this task and every task after it.
					list.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}
	
	
	/**
	 * 上传任务状态
	 * @param content
	 * @return
	 */
	public static String updateTaskStatus(String content) {
		// The empty string means success. A non-OK STATUS returns the server's REASON text
		// instead. If the text cannot be parsed, or REASON is missing, the catch leaves the empty
		// string, the same value as success.
		String result = "";
		JSONObject object;
		try {
			object = new JSONObject(content);
			String str = object.getString("STATUS");
			if (str.equals("OK")) {
				return result;
			} else {

				result = object.getString("REASON");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**登录校验
	 * @param content
	 * @return
	 */
	public static Account getAccount(String content) {
		// Stays null only when parsing fails; otherwise an Account is returned whatever the STATUS
		// says.
		Account account = null;
		JSONObject object;
		JSONObject userObject;
		try {
			object = new JSONObject(content);
			// The account fields sit at the top level of the response, not under CONTENT, so one
			// object serves both as the response and as the user record.
			userObject = object;
			account = new Account();
			// There is no status check. Each field is copied when present, and the caller judges
			// the login from the STATUS and REASON copied at the end.
			if (userObject.has("id"))
				account.setId(userObject.getInt("id"));
			if (userObject.has("deptId"))
				account.setDeptId(userObject.getString("deptId"));
			if (userObject.has("jobNum"))
				account.setJobNum(userObject.getString("jobNum"));
			if (userObject.has("psnName"))
				account.setPsnName(userObject.getString("psnName"));
			if (userObject.has("manaGer"))
				account.setManager(userObject.getString("manaGer"));
			if (userObject.has("passWord"))
				account.setPassword(userObject.getString("passWord"));
			if (userObject.has("DEPTNAME"))
				account.setDeptname(userObject.getString("DEPTNAME"));
			if (userObject.has("userType"))
				account.setUserType(userObject.getString("userType"));
			// STATUS and REASON are stored as sent. For example, {"STATUS":"FAIL","REASON":"x"}
			// yields an Account in which only these two fields are set.
			if (userObject.has("REASON"))
				account.setREASON(object.getString("REASON"));
			if (userObject.has("STATUS"))
				account.setSTATUS(object.getString("STATUS"));
		} catch (JSONException e) {
			e.printStackTrace();
			// Discards any partly filled Account, so a parse failure always returns null.
			account = null;
		}
		return account;
	}
/**
 * 接口： 生成回单信息
 * @param content
 * @return
 */
	public static MakeReceiptInfo getMakeReceiptInfo(String content) {
		// Null for a non-OK STATUS or any parse failure; a receipt object is built only from an OK
		// response.
		MakeReceiptInfo mr = null;
		JSONObject obj;
		try {
			obj = new JSONObject(content);
			String str = obj.getString("STATUS");

			if (str.equals("OK")) {
				// CONTENT is a single object here, not an array. getJSONObject throws if it is an
				// array or missing, and that ends in null.
				JSONObject object = obj.getJSONObject("CONTENT");
				mr = new MakeReceiptInfo();
				if (object.has("id"))
					mr.setID(object.getInt("id"));
				if (object.has("orderId"))
					mr.setOrderId(object.getString("orderId"));
				if (object.has("waybill"))
					mr.setWaybill(object.getString("waybill"));
				if (object.has("pkgcount"))
					mr.setPkgcount(object.getString("pkgcount"));
				// picAddList is copied as one string and is not split into separate entries.
				if (object.has("picAddList"))
					mr.setPicAddList(object.getString("picAddList"));
				if (object.has("operator"))
					mr.setOperator(object.getString("operator"));
				if (object.has("operdeptid"))
					mr.setOperdeptid(object.getString("operdeptid"));
				if (object.has("printPkgcount"))
					mr.setPrintPkgcount(object.getString("printPkgcount"));
				if (object.has("carnum"))
					mr.setCarnum(object.getString("carnum"));
				if (object.has("jobnum"))
					mr.setJobnum(object.getString("jobnum"));
				if (object.has("patch"))
					mr.setPatch(object.getString("patch"));
			}

		} catch (JSONException e) {
			// Clears the partly built receipt, so callers never receive only some of the fields.
			mr = null;
			e.printStackTrace();
		}
		return mr;
	}
	
	/**
	 * 查询运单明细
	 * @param content
	 * @return
	 */
	public static ArrayList<com.obdarex.data.Transferno> getDeliveTime(
			String content) {
		JSONArray array = null;

		JSONObject object;
		// A non-OK STATUS and unparsable text both return this empty list; a failure midway
		// returns the rows parsed so far.
		ArrayList<com.obdarex.data.Transferno> list = new ArrayList<com.obdarex.data.Transferno>();
		try {
			object = new JSONObject(content);
			String str = object.getString("STATUS");

			if (str.equals("OK")) {
				// Rows come from RESPONSEPARAMS and use upper-case keys, unlike the CONTENT
				// parsers above.
				array = object.getJSONArray("RESPONSEPARAMS");
				if (array == null || (array.length() == 0)) {
					return list;
				}
				for (int i = 0; i < array.length(); i++) {
					JSONObject taskObj = array.getJSONObject(i);
					com.obdarex.data.Transferno info = new com.obdarex.data.Transferno();

					if (taskObj.has("ARRIVENET"))
						info.setARRIVENET(taskObj.getString("ARRIVENET"));
					if (taskObj.has("VOLUMESUM"))
						info.setVOLUMESUM(taskObj.getString("VOLUMESUM"));
					if (taskObj.has("WEIGHTSUM"))
						info.setWEIGHTSUM(taskObj.getString("WEIGHTSUM"));
					if (taskObj.has("PKGCOUNTSUM"))
						info.setPKGCOUNTSUM(taskObj.getString("PKGCOUNTSUM"));
					if (taskObj.has("RELAYBILLTYPE"))
						info.setRELAYBILLTYPE(taskObj
								.getString("RELAYBILLTYPE"));
					if (taskObj.has("CREATOR"))
						info.setCREATOR(taskObj.getString("CREATOR"));
					if (taskObj.has("DEPT"))
						info.setDEPT(taskObj.getString("DEPT"));
					if (taskObj.has("RELAYBILLID"))
						info.setRELAYBILLID(taskObj.getString("RELAYBILLID"));
					if (taskObj.has("CREATEDATE"))
						info.setCREATEDATE(taskObj.getString("CREATEDATE"));
					list.add(info);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * 运单状态
	 * @param content
	 * @return
	 */
	public static GetStorageNum getStotageNum(String content) {

		// Null for a non-OK STATUS.
		GetStorageNum num = null;
		JSONObject object;
		try {
			object = new JSONObject(content);
			String str = object.getString("STATUS");

			if (str.equals("OK")) {

				// COUNT and AMOUNT are read from the top level of the response, not from a payload
				// object.
				JSONObject numObject = object;
				num = new GetStorageNum();
				// Both keys are required. The COUNT value is stored through setAmount and the
				// AMOUNT value through setCount. If COUNT is missing, the exception comes after
				// num was created, so an empty GetStorageNum is returned rather than null.
				num.setAmount(numObject.getString("COUNT"));
				num.setCount(numObject.getString("AMOUNT"));
				return num;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * 到达公司运单
	 * @param content
	 * @return
	 */
	public static GetStorageNum getStotage(String content) {
		// Created first and always returned, so callers never get null, even for unparsable text.
		GetStorageNum gNum =new GetStorageNum();
		JSONArray array = null;
		ArrayList<GetStorage> list;
		JSONObject object;
		GetStorage getStorage;
		JSONObject stotageObject;
		try {
			object = new JSONObject(content);
			// The totals are read before STATUS is checked, with the same COUNT-to-setAmount and
			// AMOUNT-to-setCount mapping as getStotageNum. If either key is missing, the exception
			// skips the STATUS check and the list entirely.
			gNum.setAmount(object.getString("COUNT"));
			gNum.setCount(object.getString("AMOUNT"));
			String str = object.getString("STATUS");
			if (str.equals("OK")) {
				list = new ArrayList<GetStorage>();
				// An empty CONTENT array returns with the totals set and no list attached.
				array = object.getJSONArray("CONTENT");
				if (array == null || (array.length() == 0)) {
					return gNum;
				}

				for (int i = 0; i < array.length(); i++) {
					// A failure on any element exits before setListStorage, so the list is
					// attached only when every element parsed.
					stotageObject = array.getJSONObject(i);
				getStorage = new GetStorage();
				if (stotageObject.has("id"))
					getStorage.setId(stotageObject.getString("id"));
				if (stotageObject.has("ddmun"))
					getStorage.setDdmun(stotageObject.getString("ddmun"));
				if (stotageObject.has("targetDeptId"))
					getStorage.setTargetDeptId(stotageObject
							.getString("targetDeptId"));
				if (stotageObject.has("carno"))
					getStorage.setCarno(stotageObject.getString("carno"));
				if (stotageObject.has("serviceName"))
					getStorage
							.setServiceName(stotageObject.getString("serviceName"));
				if (stotageObject.has("taskType"))
					getStorage.setTaskType(stotageObject.getString("taskType"));
				if (stotageObject.has("operateState"))
					getStorage
							.setOperateState(stotageObject.getString("operateState"));
				if (stotageObject.has("cargoCount"))
					getStorage.setCargoCount(stotageObject.getString("cargoCount"));
				if (stotageObject.has("cargoWeight"))
					getStorage
							.setCargoWeight(stotageObject.getString("cargoWeight"));
				if (stotageObject.has("cargoVolume"))
					getStorage.setCargoVolume(stotageObject
							.getString("cargoVolume"));
				if (stotageObject.has("updateTime"))
					getStorage.setUpdateTime(stotageObject.getString("updateTime"));
				if (stotageObject.has("deptId"))
					getStorage.setDeptId(stotageObject.getString("deptId"));
				if (stotageObject.has("isStorage"))
					getStorage.setIsStorage(stotageObject.getString("isStorage"));
				if (stotageObject.has("relaybillid"))
					getStorage
							.setRelaybillid(stotageObject.getString("relaybillid"));
				if (stotageObject.has("payAmount"))
					getStorage.setPayAmount(stotageObject.getString("payAmount"));
				if (stotageObject.has("updaTor"))
					getStorage.setUpdaTor(stotageObject.getString("updaTor"));
				if (stotageObject.has("taskCode"))
					getStorage.setTaskCode(stotageObject.getString("taskCode"));
				// The lower-case key wins when both spellings are present.
				if (stotageObject.has("signbilltype") || stotageObject.has("SIGNBILLTYPE")) {
					// 字段名可能为小写或大写
					getStorage.setSignbilltype(stotageObject.has("signbilltype")
							? stotageObject.getString("signbilltype")
							: stotageObject.getString("SIGNBILLTYPE"));
				}
					
				list.add(getStorage);
			}
				gNum.setListStorage(list);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gNum;
	}
	
	
	/**
	 * 获取违禁品列表
	 * @param content
	 * @return
	 */
	public static ArrayList<Contraband> Getcontraband(String content){
		JSONArray array = null;
		JSONObject object;
		// Success is judged from REASON equal to 成功, not from STATUS. Any other REASON, a parse
		// failure or an empty array returns this empty list.
		ArrayList<Contraband> list =new ArrayList<Contraband>();
		try {
			object=new JSONObject(content);
			String str=object.getString("REASON");
			if (str.equals("成功")) {
				array=object.getJSONArray("RESPONSEPARAMS");
				if(array==null||(array.length()==0)){
					return list;
				}
				JSONObject ob;
				for(int i=0;i<array.length();i++){
					ob= array.getJSONObject(i);
					Contraband contraband =new Contraband();
					// Only the CONTRABAND name is kept for each entry.
					if (ob.has("CONTRABAND"))
						contraband.setContraband(ob.getString("CONTRABAND"));
					list.add(contraband);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 查询附近营业部
	 * @param content
	 * @return
	 */
	public static ArrayList<BusinessDept> getBusinessDepts(String content) {
		// Returned empty for a non-OK STATUS or unparsable text.
		ArrayList<BusinessDept>  list = new ArrayList<BusinessDept>();
		try {
			JSONObject object = new JSONObject(content);
			JSONArray array ;
			BusinessDept dept ;
			JSONObject deptObject ;
			if (object.getString("STATUS").equals("OK")) {
				array = object.getJSONArray("RESPONSEPARAMS");
				if(array==null){
					return list;
				}
				for (int i = 0; i < array.length(); i++) {
					dept = new BusinessDept();
					deptObject = array.getJSONObject(i);
					// None of these keys is optional. One missing key in any element throws and
					// returns only the departments read before it.
					dept.setDeptname(deptObject.getString("DEPTNAME"));
					// getInt drops the fraction of a decimal distance; for example, 2.7 becomes 2.
					dept.setDistance(deptObject.getInt("DISTANCE"));
					dept.setLatitude(deptObject.getString("LATITUDE"));
					dept.setLongitude(deptObject.getString("LONGITUDE"));
					dept.setDeptid(deptObject.getString("DEPTID"));
					list.add(dept);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  list;
	}
	
	/**
	 * 获取营业部信息
	 * @param content
	 * @return
	 */
	public static ArrayList<DeptInfo> getDeptsInfo(String content) {
		// Same status and failure rules as getBusinessDepts, but the data comes from CONTENT and
		// every key is optional.
		ArrayList<DeptInfo>  list = new ArrayList<DeptInfo>();
		try {
			JSONObject object = new JSONObject(content);
			JSONArray array ;
			DeptInfo dept ;
			JSONObject deptObject ;
			if (object.getString("STATUS").equals("OK")) {
				array = object.getJSONArray("CONTENT");
				if(array==null){
					return list;
				}
				for (int i = 0; i < array.length(); i++) {
					dept = new DeptInfo();
					deptObject = array.getJSONObject(i);
					if (deptObject.has("id"))
						dept.setId(deptObject.getInt("id"));
					if (deptObject.has("deptId"))
						dept.setDeptid(deptObject.getString("deptId"));
					if (deptObject.has("bnesType"))
						dept.setBnestype(deptObject.getString("bnesType"));
					if (deptObject.has("manaGer"))
						dept.setManager(deptObject.getString("manaGer"));
					if (deptObject.has("deptName"))
						dept.setDeptname(deptObject.getString("deptName"));
					if (deptObject.has("provName"))
						dept.setProvname(deptObject.getString("provName"));
					if (deptObject.has("cityName"))
						dept.setCityname(deptObject.getString("cityName"));
					if (deptObject.has("localName"))
						dept.setLocalname(deptObject.getString("localName"));
					if (deptObject.has("deptKind"))
						dept.setDeptkind(deptObject.getString("deptKind"));
					// The server keys use mixed case, such as longiTude and latiTude. has()
					// matches case exactly, so any other spelling is skipped without error.
					if (deptObject.has("longiTude"))
						dept.setLongitude(deptObject.getString("longiTude"));
					if (deptObject.has("latiTude"))
						dept.setLatitude(deptObject.getString("latiTude"));
					if (deptObject.has("pickupAddr"))
						dept.setPickupaddr(deptObject.getString("pickupAddr"));
					if (deptObject.has("pickupCall"))
						dept.setPickupcall(deptObject.getString("pickupCall"));
					list.add(dept);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  list;
	}
	
	/**
	 * 空运价格列表
	 * @param content
	 * @return
	 */
	public static ArrayList<Airprice> getAirprice(String content){
		Airprice airprice;
		JSONArray jsonArray;
		JSONObject airJsonObject ;
		JSONObject jsonObject;
		// Success is judged from REASON. Any other REASON or an empty RESPONSEPARAMS array gives
		// this empty list, and a parse failure returns the prices read so far.
		ArrayList<Airprice> airpList=new ArrayList<Airprice>();
		try {
			jsonObject=new JSONObject(content);
			String string=jsonObject.getString("REASON");
			if(string.equals("成功")){
				jsonArray=jsonObject.getJSONArray("RESPONSEPARAMS");
				if(jsonArray==null||jsonArray==null||(jsonArray.length()==0)){
					return airpList;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					airprice=new Airprice();
					airJsonObject=jsonArray.getJSONObject(i);
				if(airJsonObject.has("INITSTAT"))
					airprice.setInitstat(airJsonObject.getString("INITSTAT"));
				if(airJsonObject.has("MINPRICE"))
					airprice.setMinprice(airJsonObject.getString("MINPRICE"));
				if(airJsonObject.has("TARGET"))
					airprice.setTarget(airJsonObject.getString("TARGET"));
				if(airJsonObject.has("PROPKTIME"))
					airprice.setPropktime(airJsonObject.getString("PROPKTIME"));
				if(airJsonObject.has("PRODUCTTYPE"))
					airprice.setProducttype(airJsonObject.getString("PRODUCTTYPE"));
				if(airJsonObject.has("PROSGTIME"))
					airprice.setProsgtime(airJsonObject.getString("PROSGTIME"));
				if(airJsonObject.has("NORSIGNTM"))
					airprice.setNorsigntm(airJsonObject.getString("NORSIGNTM"));
				// PUBLICPRICE is stored through setPublucprice.
				if(airJsonObject.has("PUBLICPRICE"))
					airprice.setPublucprice(airJsonObject.getString("PUBLICPRICE"));
				airpList.add(airprice);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return airpList;
	}
	
	/**
	 * 车配价格列表
	 * @param content
	 * @return
	 */
	public static ArrayList<Carprice> getCarprice(String content){
		Carprice carprice;
		JSONArray jsonArray;
		JSONObject carJsonObject ;
		JSONObject jsonObject;
		// Same rules as getAirprice, with one Carprice for each RESPONSEPARAMS element.
		ArrayList<Carprice> carpList=new ArrayList<Carprice>();
		try {
			jsonObject=new JSONObject(content);
			String string=jsonObject.getString("REASON");
			if(string.equals("成功")){
				jsonArray=jsonObject.getJSONArray("RESPONSEPARAMS");
				if(jsonArray==null||jsonArray==null||(jsonArray.length()==0)){
					return carpList;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					carprice=new Carprice();
					carJsonObject=jsonArray.getJSONObject(i);
				if(carJsonObject.has("SIGNOFF"))
					carprice.setSignoff(carJsonObject.getString("SIGNOFF"));
				if(carJsonObject.has("INITSTAT"))
					carprice.setInitstat(carJsonObject.getString("INITSTAT"));
				if(carJsonObject.has("WEIGHTRATE"))
					carprice.setWeightrate(carJsonObject.getString("WEIGHTRATE"));
				if(carJsonObject.has("PAYLIMIT"))
					carprice.setPaylimit(carJsonObject.getString("PAYLIMIT"));
				if(carJsonObject.has("INSTLIMIT"))
					carprice.setInstlimit(carJsonObject.getString("INSTLIMIT"));
				if(carJsonObject.has("RUNEFF"))
					carprice.setRuneff(carJsonObject.getString("RUNEFF"));
				if(carJsonObject.has("TARGET"))
					carprice.setTarget(carJsonObject.getString("TARGET"));
				if(carJsonObject.has("MINAPACK"))
					carprice.setMinapack(carJsonObject.getString("MINAPACK"));
				if(carJsonObject.has("LINETYPE"))
					carprice.setLinetype(carJsonObject.getString("LINETYPE"));
				if(carJsonObject.has("VOLUMERATE"))
					carprice.setVolumerate(carJsonObject.getString("VOLUMERATE"));
				if(carJsonObject.has("RESULT"))
					carprice.setResult(carJsonObject.getString("RESULT"));
				// RELAYCITY is read only in this list parser, not in getCarpriceCount.
				if(carJsonObject.has("RELAYCITY"))
					carprice.setRelaycity(carJsonObject.getString("RELAYCITY"));
				carpList.add(carprice);
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return carpList;
	}
	
	/**
	 * 获取车配价格列表
	 * @param content
	 * @return carprice
	 */
	public static Carprice getCarpriceCount(String content){
		// Reads a single price from the top-level response fields rather than from a list. Returns
		// null for a non-success REASON or a parse failure.
		Carprice carprice;
		JSONObject carJsonObject ;
		JSONObject jsonObject;
		try {
			jsonObject=new JSONObject(content);
			String reason=jsonObject.getString("REASON");
			if(reason.equals("成功")){
				// The rate fields sit beside REASON at the top level, so the response object
				// itself is the source.
				carJsonObject=jsonObject;
				carprice=new Carprice();
				if(carJsonObject.has("SIGNOFF"))
					carprice.setSignoff(carJsonObject.getString("SIGNOFF"));
				if(carJsonObject.has("INITSTAT"))
					carprice.setInitstat(carJsonObject.getString("INITSTAT"));
				if(carJsonObject.has("WEIGHTRATE"))
					carprice.setWeightrate(carJsonObject.getString("WEIGHTRATE"));
				if(carJsonObject.has("PAYLIMIT"))
					carprice.setPaylimit(carJsonObject.getString("PAYLIMIT"));
				if(carJsonObject.has("INSTLIMIT"))
					carprice.setInstlimit(carJsonObject.getString("INSTLIMIT"));
				if(carJsonObject.has("RUNEFF"))
					carprice.setRuneff(carJsonObject.getString("RUNEFF"));
				if(carJsonObject.has("TARGET"))
					carprice.setTarget(carJsonObject.getString("TARGET"));
				if(carJsonObject.has("MINAPACK"))
					carprice.setMinapack(carJsonObject.getString("MINAPACK"));
				if(carJsonObject.has("LINETYPE"))
					carprice.setLinetype(carJsonObject.getString("LINETYPE"));
				if(carJsonObject.has("VOLUMERATE"))
					carprice.setVolumerate(carJsonObject.getString("VOLUMERATE"));
				if(carJsonObject.has("RESULT"))
					carprice.setResult(carJsonObject.getString("RESULT"));
				return carprice;
				}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 司机打卡状态查询
	 * @param content
	 * @return
	 */
	public static ArrayList<Carpunch> getCarpunch(String content){
		Carpunch carpunch;
		JSONArray jsonArray;
		JSONObject punchObject;
		JSONObject jsonObject;
		// Same REASON-based rules as getAirprice; the punch records use upper-case keys.
		ArrayList<Carpunch> carList=new ArrayList<Carpunch>();
		try {
			jsonObject=new JSONObject(content);
			String stString=jsonObject.getString("REASON");
			if(stString.equals("成功")){
				jsonArray=jsonObject.getJSONArray("RESPONSEPARAMS");
				if(jsonArray==null||jsonArray==null||(jsonArray.length()==0)){
					return carList;
				}
				for (int i = 0; i < jsonArray.length(); i++) {
					carpunch=new Carpunch();
					punchObject=jsonArray.getJSONObject(i);
				if(punchObject.has("CARNO"))
					carpunch.setCarno(punchObject.getString("CARNO"));
				if(punchObject.has("SERVICENAME"))
					carpunch.setServicename(punchObject.getString("SERVICENAME"));
				if(punchObject.has("SERVICECODE"))
					carpunch.setServiceCode(punchObject.getString("SERVICECODE"));
				if(punchObject.has("CARSTATE"))
					carpunch.setCarstate(punchObject.getString("CARSTATE"));
				if(punchObject.has("PUNCHSTATE"))
					carpunch.setPunchstate(punchObject.getString("PUNCHSTATE"));
				if(punchObject.has("PUNCHTIME"))
					carpunch.setPunchtime(punchObject.getString("PUNCHTIME"));
				carList.add(carpunch);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return carList;
	}
	
	/**
	 * 运单查询
	 * @param content
	 * @return
	 */
	public static Waybill getWaybill(String content){
		// Null for a non-OK STATUS, an empty RESPONSEPARAMS array or any parse failure.
		Waybill info = null;
		try {
			JSONObject object = new JSONObject(content);
			String str = object.getString("STATUS");
			if (str.equals("OK")) {
				JSONArray jsonArray =object.getJSONArray("RESPONSEPARAMS");
				JSONObject taskObj;
				// Only the first row is read; any further rows are ignored.
				if (jsonArray.length()>0) {
					info=new Waybill();
					 taskObj = jsonArray.getJSONObject(0);
					if (taskObj.has("ACCOUNTWEIGHT")) {
						info.setAccountweight(taskObj.getString("ACCOUNTWEIGHT"));
					}
					if (taskObj.has("INITSTAT")) {
						info.setInitstat(taskObj.getString("INITSTAT"));
					}
					if (taskObj.has("PAYMENTWAY")) {
						info.setPaymentway(taskObj.getString("PAYMENTWAY"));
					}
					if (taskObj.has("RECEIVER")) {
						info.setReceiver(taskObj.getString("RECEIVER"));
					}
					if (taskObj.has("DESTINATION")) {
						info.setDestination(taskObj.getString("DESTINATION"));
					}
					if (taskObj.has("LABELNAME")) {
						info.setLabelname(taskObj.getString("LABELNAME"));
					}
					if (taskObj.has("VOLUME")) {
						info.setVolume(taskObj.getString("VOLUME"));
					}
					if (taskObj.has("RECEIVETEL")) {
						info.setReceivetel(taskObj.getString("RECEIVETEL"));
					}
					if (taskObj.has("TSPTWAY")) {
						info.setTsptway(taskObj.getString("TSPTWAY"));
					}
					if (taskObj.has("PICKUPWAY")) {
						info.setPickupway(taskObj.getString("PICKUPWAY"));
					}
					if (taskObj.has("GOODSTATE")) {
						info.setGoodstate(taskObj.getString("GOODSTATE"));
					}
					if (taskObj.has("RECEIVEMOBILE")) {
						info.setReceivemobile(taskObj.getString("RECEIVEMOBILE"));
					}
					if (taskObj.has("PKGCOUNT")) {
						info.setPkgcount(taskObj.getString("PKGCOUNT"));
					}
					if (taskObj.has("SUMMONEY")) {
						info.setSummoney(taskObj.getString("SUMMONEY"));
					}
					if (taskObj.has("REQUIREMENT")) {
						info.setRequirement(taskObj.getString("REQUIREMENT"));
					}
					if (taskObj.has("GETGNET")) {
						info.setGetgnet(taskObj.getString("GETGNET"));
					}
					if (taskObj.has("WAYBILLID")) {
						info.setWaybillid(taskObj.getString("WAYBILLID"));
					}
				}
			}
		} catch (JSONException e) {
			// A failure discards the partly filled waybill.
			info = null;
			e.printStackTrace();
		}
		return info;
	}
	
	/**
	 * 司机打卡查询
	 * @param content
	 * @return
	 */
	public static ArrayList<Carpunch> getCarpunchQuery(String content){
		// Differs from getCarpunch in three ways. It reads lower-case keys from CONTENT, it
		// requires STATUS "OK", and it returns null, never an empty list, for a non-OK status, an
		// empty array or a parse failure.
		Carpunch carpunch=null;
		JSONArray jsonArray=null;
		JSONObject jsonObject = null;
		JSONObject jsObject;
		try {
				jsObject=new JSONObject(content);
				String stString=jsObject.getString("STATUS");
			if(stString.equals("OK")){
				jsonArray =jsObject.getJSONArray("CONTENT");
				if(jsonArray.length()>0){
					// The list is built locally and returned only after the whole loop, so a
					// failure on any element discards all of them.
					ArrayList<Carpunch> carList=new ArrayList<Carpunch>();
					for (int i = 0; i < jsonArray.length(); i++) {
						carpunch=new Carpunch();
						jsonObject =jsonArray.getJSONObject(i);
					if(jsonObject.has("id"))
						carpunch.setId(jsonObject.getString("id"));
					if(jsonObject.has("carno"))
						carpunch.setCarno(jsonObject.getString("carno"));
					if(jsonObject.has("servicename"))
						carpunch.setServicename(jsonObject.getString("servicename"));
					if(jsonObject.has("servicecode"))
						carpunch.setServiceCode(jsonObject.getString("servicecode"));
					if(jsonObject.has("carstate"))
						carpunch.setCarstate(jsonObject.getString("carstate"));
					if(jsonObject.has("punchstate"))
						carpunch.setPunchstate(jsonObject.getString("punchstate"));
					if (jsonObject.has("punchtime"))
						carpunch.setPunchtime(jsonObject.getString("punchtime"));
					carList.add(carpunch);
					}
					return carList;
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 收入提成
	 * @param content
	 * @return
	 */
	public static ArrayList<DeriverPercent> getDeriverPercent(String content){
		String stString;
		JSONObject jsobject;
		DeriverPercent derPercent;
		JSONArray jsonArray;
		// Stays null for a non-success REASON or an empty array.
		ArrayList<DeriverPercent> derList=null;
		JSONObject object = null;
		try {
			object=new JSONObject(content);
			stString=object.getString("REASON");
			if(stString.equals("成功")){
				jsonArray=object.getJSONArray("RESPONSEPARAMS");
				if(jsonArray.length()>0){
					// Assigned before the loop, so a failure partway leaves the earlier rows in
					// the list that is returned.
					derList=new ArrayList<DeriverPercent>();
					for (int i = 0; i < jsonArray.length(); i++) {
						derPercent=new DeriverPercent();
						jsobject =jsonArray.getJSONObject(i);
						if(jsobject.has("taskdate"))
							derPercent.setTaskdate(jsobject.getString("taskdate"));
						if(jsobject.has("carno"))
							derPercent.setCarno(jsobject.getString("carno"));
						if(jsobject.has("servicename"))
							derPercent.setServicename(jsobject.getString("servicename"));
						if(jsobject.has("servicecode"))
							derPercent.setServicecode(jsobject.getString("servicecode"));
						if(jsobject.has("commision"))
							derPercent.setCommision(jsobject.getString("commision"));
						if(jsobject.has("ddnumcount"))
							derPercent.setDdnumcount(jsobject.getString("ddnumcount"));
						if(jsobject.has("cargocount"))
							derPercent.setCargocount(jsobject.getString("cargocount"));
						if(jsobject.has("cargoweight"))
							derPercent.setCargoweight(jsobject.getString("cargoweight"));
						if(jsobject.has("cargovolume"))
							derPercent.setCargovolume(jsobject.getString("cargovolume"));
						if(jsobject.has("tasktype"))
							derPercent.setTasktype(jsobject.getString("tasktype"));
						derList.add(derPercent);
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return derList;
	}
	
	/**
	 * 获取最新打卡记录
	 * @param content
	 * @return
	 */
	public static Carpunch getNewsCarpunchQuery(String content){
		// Reads one punch record from the top-level fields. Returns null for a non-OK STATUS or a
		// parse failure, even when some fields were already copied.
		Carpunch carpunch=null;
		JSONObject jsonObject;
		String stString;
		try {
			jsonObject=new JSONObject(content);
			stString=jsonObject.getString("STATUS");
			if(stString.equals("OK")){
				carpunch=new Carpunch();
				if(jsonObject.has("id"))
					carpunch.setId(jsonObject.getString("id"));
				if(jsonObject.has("carno"))
					carpunch.setCarno(jsonObject.getString("carno"));
				if(jsonObject.has("servicename"))
					carpunch.setServicename(jsonObject.getString("servicename"));
				if(jsonObject.has("servicecode"))
					carpunch.setServiceCode(jsonObject.getString("servicecode"));
				if(jsonObject.has("carstate"))
					carpunch.setCarstate(jsonObject.getString("carstate"));
				if(jsonObject.has("punchstate"))
					carpunch.setPunchstate(jsonObject.getString("punchstate"));
				if (jsonObject.has("punchtime"))
					carpunch.setPunchtime(jsonObject.getString("punchtime"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			carpunch=null;
		}
		return carpunch;
	}
	
	/**
	 * 资料管理
	 * @param content
	 * @return
	 */
	public static ArrayList<Knowledge> getKnowledge(String content){
		Knowledge knowledge;
		JSONObject js;
		String sStrings;
		JSONArray jsonArray;
		JSONObject jsonObject;
		ArrayList<Knowledge> kList;
		try {
			jsonObject=new JSONObject(content);
			sStrings=jsonObject.getString("REASON");
			if(sStrings.equals("成功")){
				jsonArray=jsonObject.getJSONArray("RESPONSEPARAMS");
				if(jsonArray.length()>0){
					// Returned only when the whole loop completes. A non-success REASON, an empty
					// array and a parse failure all return null.
					kList=new ArrayList<Knowledge>();
					for (int i = 0; i < jsonArray.length(); i++) {
						js=jsonArray.getJSONObject(i);
						knowledge=new Knowledge();
						if(js.has("ATTACHMENTADDR"))
							knowledge.setAttachmentaddr(js.getString("ATTACHMENTADDR"));
						if(js.has("ID"))
							knowledge.setId(js.getString("ID"));
						if(js.has("FILENAME"))
							knowledge.setFilename(js.getString("FILENAME"));
						if(js.has("REMARK"))
							knowledge.setRemark(js.getString("REMARK"));
						kList.add(knowledge);
					}
					return kList;
				}
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 获取打印获取标签
	 * @param content
	 * @return
	 */
	public static int getLablePrint(String content){
		String str;
		JSONObject obj;
		// Zero is returned for a non-OK STATUS and for a parse failure, so it looks the same as a
		// real count of zero.
		int num=0;
		try {
			obj=new JSONObject(content);
			str=obj.getString("STATUS");
			if(str.equals("OK")){
				// RESPONSEPARAMS holds a bare number here, not an object or array; getInt also
				// accepts a numeric string.
				num=obj.getInt("RESPONSEPARAMS");
				
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return num;
	}
	
	/**
	 * 版本更新
	 * @param content
	 * @return
	 */
	public static Update getCheckUpdate(String content){
		// Null for a non-OK STATUS, or when the UPDATE object is missing or malformed.
		Update update = null;
		String stString;
		JSONObject updateObject;
		JSONObject jsonObject;
		try {
			jsonObject=new JSONObject(content);
			stString=jsonObject.getString("STATUS");
			if(stString.equals("OK")){
				updateObject=jsonObject.getJSONObject("UPDATE");
				update=new Update();
				if(updateObject.has("version"))
					update.setVersion(updateObject.getString("version"));
				if(updateObject.has("address"))
					update.setAddress(updateObject.getString("address"));
				if(updateObject.has("name"))
					update.setName(updateObject.getString("name"));
				// versionCode is kept as a string, so any numeric comparison with the installed
				// version is left to the caller.
				if(updateObject.has("versionCode"))
					update.setVersionCode(updateObject.getString("versionCode"));
			}
		} catch (JSONException e) {
			update=null;
			e.printStackTrace();
		}
		return update;
	}
	
	/**
	 * Copies REPEAT, STATUS and REASON from the top level without checking any of their values.
	 * Returns null only when the text cannot be parsed as a JSON object.
	 */
	public static Prompt getPrompt(String content){
		JSONObject object;
		Prompt prompt=new Prompt();
		try {
			object = new JSONObject(content);
			if (object.has("REPEAT")) {
				prompt.setRepeat(object.getString("REPEAT"));
			}
			if (object.has("STATUS")) {
				prompt.setStatus(object.getString("STATUS"));
			}
			if (object.has("REASON")) {
				prompt.setReason(object.getString("REASON"));
			}
			if (prompt != null) {
				return prompt;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Fills a Result with RESULTCODE, REASON and the URL under RESPONSEPARAMS. Every exception,
	 * not only JSONException, becomes the parse-failure message. Fields set before the failure
	 * stay set: a response without RESPONSEPARAMS still carries its code and reason.
	 */
	public static Result<String> parseRoyaltyIncome(String jsonStr){
		Result<String> result = new Result<String>();
		try{                               
			JSONObject jsonobj = new JSONObject(jsonStr);
			// RESULTCODE and REASON are both required; a missing one stops parsing before the URL
			// is read.
			result.setResultCode(jsonobj.getString("RESULTCODE"));
			result.setReason(jsonobj.getString("REASON"));
			JSONObject object = jsonobj.getJSONObject("RESPONSEPARAMS");                                                
			if (object != null) {
				result.setObject(object.getString("URL"));
			}
		} catch (Exception e) {
			// 数据解析失败
			result.setException("数据解析失败！");
		}
		return result;
	}
	
	/**
	 * Reads only the result code, the reason and the optional task-update value; the list-typed
	 * object is not filled here.
	 */
	public static Result<List<String>> parseOrderPicture(String jsonStr){
		Result<List<String>> result = new Result<List<String>>();
		try{                               
			JSONObject jsonobj = new JSONObject(jsonStr);
			result.setResultCode(jsonobj.getString("RESULTCODE"));
			result.setReason(jsonobj.getString("REASON"));
			// The presence test searches the raw text instead of calling has(). When it matches,
			// getString needs a top-level TASKUPDATE key; if that key is missing, the catch
			// records the parse-failure message, with the code and reason already set.
			if(jsonStr.contains("TASKUPDATE")){
				result.setTaskUpdate(jsonobj.getString("TASKUPDATE"));
			}
		} catch (Exception e) {
			// 数据解析失败
			result.setException("数据解析失败！");
		}
		return result;
	}
	
	public static ArrayList<ControlSwitch> getControlSwitch(String content) {
		// The content must be a bare JSON array. Stays null for an empty array or unparsable text.
		// A failure partway returns the switches read before it, because result is assigned before
		// the loop.
		ArrayList<ControlSwitch> result = null;
		try {
			JSONArray jsonArray = new JSONArray(content);
			if(jsonArray!=null && jsonArray.length()>0){
				result = new ArrayList<ControlSwitch>();
				for(int i=0;i<jsonArray.length();i++){
					ControlSwitch data = new ControlSwitch();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					// id is read as a long, unlike the int ids elsewhere in this class.
					if(jsonObject.has("id"))
						data.setID(jsonObject.getLong("id"));
					if(jsonObject.has("switchName"))
						data.setSwitchName(jsonObject.getString("switchName"));
					if(jsonObject.has("switchValue"))
						data.setSwitchValue(jsonObject.getString("switchValue"));
					if(jsonObject.has("remark"))
						data.setRemark(jsonObject.getString("remark"));
					if(jsonObject.has("modifyDate"))
						data.setModifyDate(jsonObject.getString("modifyDate"));
					result.add(data);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Only RESULTCODE and REASON are read, and both are required; a missing one sets the
	 * parse-failure message.
	 */
	public static Result<List<String>> parseResult(String content){
		Result<List<String>> result = new Result<List<String>>();
		try {
			JSONObject object = new JSONObject(content);
			result.setResultCode(object.getString("RESULTCODE"));
			result.setReason(object.getString("REASON"));
		} catch (Exception e) {
			result.setException("数据解析失败！");
		}
		return result;
	};
	
	/**
	 * The success code is set last, after the page and its list are parsed, so any failure leaves
	 * it unset and records the parse-failure message instead.
	 */
	public static Result<Page> parseMessage(String content) {
		Result<Page> result = new Result<Page>();
		Page page=new Page();
		try {
			JSONObject object = new JSONObject(content);
			// total, hasNext and pageNumber are required; a missing one throws before the list is
			// read.
			parsePage(page, object);
			// The list is optional. A missing or empty list leaves the page without one, and the
			// result still reports success.
			JSONArray jsonArray = object.optJSONArray("list");
			if(jsonArray != null && jsonArray.length()>0){//获取明细
				ArrayList<MessageInfo> messageinfos=new ArrayList<MessageInfo>();
				for(int i = 0; i < jsonArray.length(); i++){
					MessageInfo messageinfo=new MessageInfo();
					JSONObject returnMsgObj = jsonArray.getJSONObject(i);
					// The opt getters never throw: a missing string becomes "", and a missing id
					// or msgId becomes 0.
					messageinfo.setBillid(returnMsgObj.optString("billid"));
					messageinfo.setMsgType(returnMsgObj.optString("msgType"));
					messageinfo.setMsgCaption(returnMsgObj.optString("msgCaption"));
					messageinfo.setMsgContent(returnMsgObj.optString("msgContent"));
					messageinfo.setRecDeptid(returnMsgObj.optString("recDeptid"));
					messageinfo.setReceiver(returnMsgObj.optString("receiver"));
					messageinfo.setJobNum(returnMsgObj.optString("jobNum"));
					messageinfo.setSendTime(returnMsgObj.optString("sendTime"));
					messageinfo.setState(returnMsgObj.optString("state"));
					messageinfo.setId(returnMsgObj.optInt("id"));
					messageinfo.setMsgId(returnMsgObj.optInt("msgId"));
					messageinfos.add(messageinfo);
				}
				page.setList(messageinfos);
			}
			// The page is attached even when it has no list, so callers can still read total,
			// hasNext and pageNumber.
			result.setObject(page);
			result.setResultCode(Constant.RESULTCODE_SUCC);
		} catch (Exception e) {
			result.setException("数据解析失败！");
		}
		return result;
	}

	/**
	 * Declares JSONException so that the caller's catch decides how a bad page header is reported.
	 */
	private static void parsePage(Page page, JSONObject object)throws JSONException {
		page.setTotal(object.getInt("total"));
		page.setHasNext(object.getBoolean("hasNext"));
		page.setPageNumber(object.getInt("pageNumber"));
	}

	public static Result<List<ExceptionType>> parseExceptionType(String content) {
		Result<List<ExceptionType>> result = new Result<List<ExceptionType>>();
		try {
			// The content must be a bare JSON array. An empty array still reports success but sets
			// no object, so callers must allow a null object alongside the success code.
			JSONArray jsonArray = new JSONArray(content);
			if(jsonArray!=null && jsonArray.length()>0){//获取明细
				ArrayList<ExceptionType> exceptionTypes=new ArrayList<ExceptionType>();
				for(int i = 0; i < jsonArray.length(); i++){
					ExceptionType exceptionType=new ExceptionType();
					JSONObject returnObj = jsonArray.getJSONObject(i);
					// optString turns a missing key into an empty string instead of failing, so
					// one incomplete entry never stops the loop.
					exceptionType.setTaskType(returnObj.optString("taskType"));
					exceptionType.setExecType(returnObj.optString("execType"));
					exceptionType.setExecName(returnObj.optString("execName"));
					exceptionType.setRemark(returnObj.optString("remark"));
					exceptionTypes.add(exceptionType);
				}
				result.setObject(exceptionTypes);
			}
			result.setResultCode(Constant.RESULTCODE_SUCC);
		} catch (Exception e) {
			result.setException("数据解析失败！");
		}
		return result;
	}
	
	/**
	 * If REASON is the success text, the result takes RESULTCODE plus the RETURNRESULT text from
	 * the nested parameters as its reason. Otherwise only the server's REASON is copied, and the
	 * result code stays unset.
	 */
	public static Result<List<String>> parseIdentifyResult(String content) {
		Result<List<String>> result = new Result<List<String>>();
		try {
			JSONObject object = new JSONObject(content);
			if(object.getString("REASON").equals("成功")){
				// RESPONSEPARAMS is read as a string and parsed a second time, so its string form
				// must hold a JSON object.
				JSONObject paramsObject = new JSONObject(object.getString("RESPONSEPARAMS"));
				result.setResultCode(object.getString("RESULTCODE"));
				result.setReason(paramsObject.getString("RETURNRESULT"));
			}else{
				result.setReason(object.getString("REASON"));
			}
		} catch (Exception e) {
			result.setException("数据解析失败！");
		}
		return result;
	}
}
