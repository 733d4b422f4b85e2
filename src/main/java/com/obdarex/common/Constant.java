/*
 * Holds process-wide constants and shared mutable static state: preference and Intent extra keys,
 * user-facing error texts, request codes, a table of messages for server result codes and a table
 * of task-type names.
 */
package com.obdarex.common;

import com.obdarex.data.DeptInfo;

import java.util.ArrayList;
import java.util.HashMap;

public class Constant {
	//存入SharedPreferences的标识
	public static final String SHARED_USER_INFO = "userInfo";
	public static final String SHARED_USERNAME = "username";
	public static final String SHARED_PASSWORD = "password";
	public static final String SHARED_LOGIN_STATUS = "loginStatus";
	public static final String SHARED_PLATE_NUM = "platenum";
	
	//传递消息标识
	public static final String EXTRA_RECEIVER = "receiver";
	public static final String EXTRA_TASK_POSITION = "taskPosition";
	public static final String EXTRA_TASKINFO = "taskInfo";
	public static final String EXTRA_NORMAL = "normal";
	public static final String EXTRA_SENDTYPE = "sendType";
	/**
	 * Uses the same key string as SHARED_PLATE_NUM, so the preference and the extra share one
	 * name.
	 */
	public static final String EXTRA_PLATE_NUM = "platenum";
	public static final String EXTRA_VOLUME = "volume";
	
	//异常信息
	public static final String EXCEPTION_PARAM_ERROR = "参数错误！";
	public static final String EXCEPTION_NET_ERROR = "网络连接失败！";
	public static final String EXCEPTION_WAYBILL_NOEXIST_ERROR = "运单不存在！";
	public static final String EXCEPTION_PARSE_ERROR = "数据解析失败！";
	public static final String EXCEPTION_UPLOADFILE_ERROR = "图片上传失败！";
	public static final String EXCEPTION_MAKEORDERPICTURE_ERROR = "制单操作失败！";
	
	// 请求码
	public static final int AUTO_LOGIN = 1;
	public static final int REMEMBER_PASSWORD = 2;
	public static final int VOLUME_CALCULATION_REQUEST_CODE = 3;
	
	/**
	 * Success code; it has no entry in RESULTCODE_MESSAGE, so looking it up there returns null.
	 */
	public static final String RESULTCODE_SUCC = "1000";
	/**
	 * Raw HashMap filled once in the static block below; because it is public and mutable, any
	 * caller can add or replace entries.
	 */
	public static final HashMap RESULTCODE_MESSAGE = new HashMap();
	static {
		RESULTCODE_MESSAGE.put("2001", "访问权限错误");
		RESULTCODE_MESSAGE.put("3001", "数据安全错误");
		RESULTCODE_MESSAGE.put("4001", "参数错误");
		RESULTCODE_MESSAGE.put("5001", "业务不支持");
		RESULTCODE_MESSAGE.put("9000", "未知错误");
		RESULTCODE_MESSAGE.put("9999", "系统异常");
	}
	/**
	 * The fields from here on that lack final are shared static state that any code can reassign;
	 * DEPT_INFO_LIST stays null until it is assigned.
	 */
	public static int PRINTCOUNT = 10;
	public static final String PROVANAME ="provname";
	public static final String CITYNAME ="cityname";
	public static final String LOCALNAME ="localname";
	public static String UPLOAD_KEY ="";
	public static String UPLOAD_URL ="";
	public static int IS_HAVE_IMG = 0;
	public static int IS_HAVE_IMG_MAKER = 0;
	public static int IS_NEED_PWD = 0;
	public static int EXCEPTION_DISTANCE = 500; 
	public static ArrayList<DeptInfo> DEPT_INFO_LIST; 
	public static int UNREAD_COUNT = 0;
	/**
	 * Maps the task-type codes "1" to "4" to display names; the keys are strings, so a lookup with
	 * an Integer finds nothing.
	 */
	public static final HashMap TASK_TYPE = new HashMap();
	static {
		TASK_TYPE.put("1", "接货");
		TASK_TYPE.put("2", "扫货");
		TASK_TYPE.put("3", "送货");
		TASK_TYPE.put("4", "转货");
	}
	
}
