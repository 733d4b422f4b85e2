/*
 * Holds the server endpoint addresses as constants, plus a nested set of action keys. Most
 * addresses are built by appending a relative path to HOST, so changing HOST moves all of them
 * together. The upload address comes from Constant instead, and the two servlet addresses are
 * written out in full. The fields are protected, so only subclasses and classes in the same
 * package can read them.
 */
package com.obdarex.net;

import com.obdarex.common.Constant;

public class DownloadParams {
    /**
     * Base prefix that every HOST-derived constant appends its path to, so it must end with a
     * slash.
     */
    private static final String HOST = "http://203.0.113.10:8090/puma/api/";
	protected static final String LOGIN_URL = HOST + "loginuser/mobile/login";
	/**
	 * Taken from Constant rather than built from HOST, so changing HOST does not move this
	 * address.
	 */
	protected static final String UPLOADFILE = Constant.UPLOAD_URL; 
 
	protected static final String GET_PAYMENT_TYPE = HOST + "paymentinfo/mobile/list"; 
	
	protected static final String GET_TRANS_TYPE = HOST + "transtype/mobile/list";
	protected static final String GET_SIGN_TYPE = HOST + "signtype/mobile/list";
	
	protected static final String GET_RECEIVERS = HOST + "hisreceiver/mobile/list";
	protected static final String GET_DISTRICTS = HOST + "areainfo/mobile/list";
	protected static final String GET_DEPTINFO = HOST + "deptinfo/mobile/list";
 
	protected static final String GET_CANCEL_REASONS = HOST + "cancelreason/mobile/list";
	
	protected static final String GET_USERS = HOST + "loginuser/mobile/list";
	protected static final String GET_BARCODE = HOST + "barcode/mobile/list";
	/**
	 * Resolves to the same address as UPDATE_TASK_STATUS_INFO below.
	 */
	protected static final String GET_TEST_TASKINFO = HOST + "taskstatus/mobile/list";
	protected static final String GET_FTP_INFOS = HOST + "ftpinfo/mobile/list";
	
	protected static final String CHECKUPDATE = HOST+"update/mobile/check";
	// 更新任务状态接口
	protected static final String UPDATE_TASK_STATUS = HOST + "taskinfo/mobile/taskstate";
	//查询已上传任务状态
	protected static final String UPDATE_TASK_STATUS_INFO = HOST + "taskstatus/mobile/list";
	// 获取新任务接口
	protected static final String GET_TASK = HOST + "taskinfo/mobile/taskinfo";
	// 按时间获取任务接口
	protected static final String GETTASGINFOBYTIME = HOST + "taskinfo/mobile/getTaskinfoByTime";
	//扫描装货上传接口
	protected static final String SCAN_LOAD = HOST + "taskinfo/mobile/scan_load";
	//运费查询接口
	protected static final String GET_TRUCKSPRICES = HOST + "query/mobile/carprice";
	
	protected static final String GET_TRUCKSPRICESCOUNT = HOST + "query/mobile/carpriceCount";
	//手机端查询报关价格接口
	
	protected static final  String GET_AIRPRICE = HOST + "query/mobile/airprice";
	
	
	protected static final String CONTRABAND_QUARY = HOST + "query/mobile/contraband";
	
	protected static final String KNOWLEDGE = HOST + "query/mobile/knowledge";
	
	protected static final String	DERIVER_PERCENT = HOST + "query/mobile/deriver_percent";
	/*外协司机工资提成计算*/
	protected static final String DERIVER_ASSESS_NEW = "http://203.0.113.10:8070/pnp/ServiceAssessServlet.do";
	/**
	 * Like DERIVER_ASSESS_NEW above, this is a complete address on a different port and path root,
	 * and HOST does not affect it.
	 */
	protected static final String DERIVER_PERCENT_NEW = "http://203.0.113.10:8070/pnp/ServiceCommissionServlet.do";
	
	
	protected static final String DELIVER_TIME = HOST + "query/mobile/transferno";
	
	//标签打印接口
	protected static final String PRINT_LABLE = HOST  +"query/mobile/print_label";
	/* 厂商LOGO */
	protected static final String MANUFACT_BILL = HOST  +"query/mobile/manufact_bill";
	
	protected static final String PASSWORDCHANGE = HOST  + "loginuser/mobile/resetpassword";
	
	protected static final String SIGN_AFTER_RECEIVE = HOST + "signinfo/mobile/sign";
	
	protected static final String GET_STOTAGE = HOST + "warehousing/mobile/getstorage";
	
	protected static final String STORAGE = HOST + "warehousing/mobile/storage";
	
	protected static final String UPLOADIMAGE = HOST  + "uploadimage/mobile/uploadimage";
	/*车辆打卡*/
	protected static final String GET_CARPUNCH = HOST  + "punch/mobile/car_punch";
	protected static final String GET_CARPUNCH_QUERY = HOST  + "punch/mobile/car_punch_search";
	/*关键字查询运单*/
	protected static final String SEARCH_BY_WAYBIL = HOST  + "waybillphoto/mobile/searchByWaybill";
	
	/*获得运单状态列表*/
	protected static final String GET_QUERY_WAYBILL = HOST  + "barcode/mobile/query_waybill";
	
	protected static final String MANUFACT_WAYBILL = HOST  + "barcode/mobile/manufact_waybill";
	
	/*下单*/
	protected static final String MAKE_ORDER = HOST  + "waybillphoto/mobile/siteWaybill";

	/**
	 * 异常回执录入
	 */
	protected final static String PHONE_EXCEPTION_TYPE_ACTION_URL = HOST + "exceptiontype/list";
	/**
	 * Unlike the exception type list above, which has no "mobile/" segment, this and the next
	 * constant sit under a mobile path.
	 */
	protected final static String PHONE_EXCEPTION_FEEDBACK_ACTION = HOST + "feedback/mobile/feedbackException";
	protected final static String PHONE_SING_POSITION_EXCEPTION_ACTION = HOST + "singposition/mobile/singPositionException";
	/**提货密码**/
	protected final static String PHONE_DELIVERY_PWD_ACTION = HOST + "query/mobile/pickupIdentify";
	/**
	 * 图片重拍
	 */
	protected final static String PHONE_WAYBILL_RESHOOT_ACTION = HOST + "waybillphoto/mobile/waybillReshoot";
	
	
	/**
	 * Has no "mobile/" segment in its path, like the exception type list.
	 */
	protected final static String PHONE_CONTROL_SWITCH_ACTION = HOST + "controlswitch/list";
	
	
	/**
	 * Action keys whose values equal their own names; several share a name with a URL constant in
	 * the outer class but hold only the key, not an address.
	 */
	protected static final class NET_ACTION{
		public static final String PHONE_EXCEPTION_TYPE_ACTION = "PHONE_EXCEPTION_TYPE_ACTION";
		public static final String PHONE_EXCEPTION_FEEDBACK_ACTION = "PHONE_EXCEPTION_FEEDBACK_ACTION";
		public static final String PHONE_SING_POSITION_EXCEPTION_ACTION = "PHONE_SING_POSITION_EXCEPTION_ACTION";
		/**
		 * 图片重拍
		 */
		public static final String PHONE_WAYBILL_RESHOOT_ACTION = "PHONE_WAYBILL_RESHOOT_ACTION";
 
		public static final String PHONE_SITE_WAYBILL_ACTION ="PHONE_SITE_WAYBILL_ACTION";
		
		public static final String PHONE_SERVICE_COMMISSION_ACTION = "PHONE_SERVICE_COMMISSION_ACTION";
		
		public static final String PHONE_MESSAGE_STATE_SYNC_ACTION = "PHONE_MESSAGE_STATE_SYNC_ACTION";
		public static final String PHONE_MESSAGE_STATE_UPDATE_ACTION = "PHONE_MESSAGE_STATE_UPDATE_ACTION";
		
	}
	/**
	 * Ends in a slash, so it is a path prefix rather than a complete endpoint like its two
	 * neighbours.
	 */
	protected final static String PHONE_MESSAGE_STATE_SYNC_ACTION_URL = HOST + "messagestate/mobile/";
	protected final static String PHONE_MESSAGE_STATE_SYNC_ACTION = HOST + "messagestate/puma/sync";
	protected final static String PHONE_MESSAGE_STATE_UPDATE_ACTION = HOST + "messagestate/mobile/messageStateUpdate";
}
