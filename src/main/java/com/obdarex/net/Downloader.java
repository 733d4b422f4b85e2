/*
 * Calls the server's mobile API over HTTP. Most public methods build either query parameters or a
 * hand-made JSON text placed in a form field named content, send it through getGetJsonResult or
 * getPostJsonResult, and pass a non-empty body to a JsonHelper parser; when nothing usable comes
 * back they return null, false, 0 or a Result carrying an error message. Identity fields such as
 * job number, plate number, person name and department come from the account chosen in the
 * constructor. Before each POST, the requests stored in the offline table are replayed through
 * getOffLinePostJsonResult. A POST that fails with an I/O error is itself stored there, except for
 * login and password reset.
 */
package com.obdarex.net;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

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
import com.obdarex.data.OffLine;
import com.obdarex.data.Page;
import com.obdarex.data.PaymentType;
import com.obdarex.data.Photos;
import com.obdarex.data.Prompt;
import com.obdarex.data.SignState;
import com.obdarex.data.SignType;
import com.obdarex.data.TaskDetailInfo;
import com.obdarex.data.TransType;
import com.obdarex.data.Transferno;
import com.obdarex.data.Update;
import com.obdarex.data.Waybill;
import com.obdarex.db.DBInstance;
import com.obdarex.taskmanager.AccountManager;
import com.obdarex.util.StringUtil;
import com.obdarex.util.TimeUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class Downloader {

	/**
	 * Connect timeout in milliseconds (six seconds), applied to GET and POST connections alike;
	 * only the connect phase is bounded, since no read timeout is set.
	 */
	private static final int TIMEOUT = 6000;

	/**
	 * Declared on every POST, live or replayed; the body is the &-joined key=value text from
	 * encodeParame, even when one of the values is JSON.
	 */
	private static final String CONTENTTYPE = "application/x-www-form-urlencoded; charset=UTF-8";

    /**
     * Sent as the User-Agent header on live and replayed POST requests; GET requests keep the
     * platform's default header.
     */
    private static final String USERAGENT = "Mozilla/5.0 (Windows NT 6.1; rv:19.0) Gecko/20100101 Firefox/19.0";

	/**
	 * Supplies the job number, plate number, person name and department id that most request
	 * bodies embed; the context constructor replaces a missing account with an empty Account.
	 */
	private Account account;// 账号

	/**
	 * Only assigned by the Context constructor; getPostJsonResult and getOffLinePostJsonResult
	 * hand it to DBInstance to reach the offline table.
	 */
	private Context context;

	/**
	 * 服务器地址设置: when the system property puma.server is set, its value takes the place of
	 * the server's fixed host in every address that is opened.
	 */
	static String toServer(String url) {
		String server = System.getProperty("puma.server");
		return server == null ? url : url.replace("203.0.113.10", server);
	}

	/**
	 * The context field is still null when this runs, so account always starts as a new, empty
	 * Account here.
	 */
	public Downloader(){
		if(context == null){
			account = new Account();

		}else{
			account = AccountManager.getInstance(context).getAccount();

		}
	}

	/**
	 * 初始化下载类的构造函数
	 * 
	 * @param context
	 *            上下文对象，在下载数据是需要用到用户信息和存储网络缓存
	 */
	public Downloader(Context context) {
		// Kept so the offline queue in getPostJsonResult and getOffLinePostJsonResult can reach
		// the database through DBInstance.
		this.context = context;
		account = AccountManager.getInstance(context).getAccount();
		// A missing account is swapped for an empty one, so the many account.getJobNum() calls
		// below do not throw NullPointerException.
		if(account == null)
			account = new Account();
	}

    /**
     * Issues the GET and discards the returned body, so callers get nothing back from this call.
     */
    public void getUsers(){
        String url = "http://203.0.113.10:8090/puma/api/loginuser/mobile/list";
        getGetJsonResult(url, null);
    }

	/**
	 * Posts jobnum and password as form fields. getPostJsonResult excludes this exact URL from the
	 * offline queue, so a failed login is never replayed. A null or empty body gives null;
	 * otherwise the account parsed by JsonHelper is returned.
	 */
	public Account login(String userName, String password) {
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("jobnum", userName);
		params.put("password", password);
		String url = "http://203.0.113.10:8090/puma/api/loginuser/mobile/login";
		String result = getPostJsonResult(url, params);
		if (StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.getAccount(result);
	}

	/**
	 * 获取货物类型信息
	 * 
	 * @return List<TransType>，获取的货物类型列表
	 */
	public ArrayList<TransType> getTransType() {
		// The job number is appended to the query string without URL encoding, and params is null,
		// so getGetJsonResult adds no second question mark. A null or empty body returns null.
		String url = "http://203.0.113.10:8090/puma/api/transtype/mobile/list?jobnum="
				+ account.getJobNum();
		String result = getGetJsonResult(url, null);
		if (!StringUtil.isNullOrEmpty(result)) {
			return JsonHelper.getTransType(result);
		}
		return null;
	}
	/**
	 * 按运单号获取运单拍照信息
	 * 
	 * @return MakeReceiptInfo，运单拍照信息
	 */
	public MakeReceiptInfo getMakeReceiptInfo(String waybillid) {
		// Both waybillid and the job number are concatenated into the query string unencoded, so
		// they must already be URL-safe.
		String url = "http://203.0.113.10:8090/puma/api/waybillphoto/mobile/searchByWaybill?waybill="
				+ waybillid+"&jobnum="+account.getJobNum();
		String result = getGetJsonResult(url, null);
		if (!StringUtil.isNullOrEmpty(result)) {
			return JsonHelper.getMakeReceiptInfo(result);
		}
		return null;
	}
	
	/** 
	 * 获取单号信息 
	 */
	public Waybill getWaybill(String waybillid,String in_n_type) {
		// The body is one form field, content, holding JSON built by String.format. Values are
		// inserted without escaping, so a double quote or backslash in any argument makes the JSON
		// invalid.
		Map<String, String> params = new HashMap<String, String>(2);
		//参数顺序不能错
		String src = String.format("{\"JOBNUM\":\"%s\",\"WAYBILLID\":\"%s\",\"IN_N_TYPE\":\"%s\"}",account.getJobNum(),waybillid,in_n_type);
		params.put("content", src);
		String url = "http://203.0.113.10:8090/puma/api/barcode/mobile/query_waybill";
		String result = getPostJsonResult(url, params);
		if (StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.getWaybill(result);
	}
	
	/**
	 * 付款方式
	 */
	public  ArrayList<PaymentType> getPaymentType(){
		// Same pattern as the other list lookups: the job number goes into the query string, and
		// null is returned when the body is null or empty.
		String url = "http://203.0.113.10:8090/puma/api/paymentinfo/mobile/list?jobnum="+account.getJobNum();
		String result = getGetJsonResult(url, null);
		if(!StringUtil.isNullOrEmpty(result))
			return JsonHelper.getPaymentType(result);
		return null;
	}
	/**
	 * 获取地区信息
	 * 
	 * @return List<AreaInfo>，获取的地区信息
	 */
	public ArrayList<AreaInfo> getAreaInfo() {
		String url = "http://203.0.113.10:8090/puma/api/areainfo/mobile/list?jobnum="
				+ account.getJobNum();
		String result = getGetJsonResult(url, null);
		if (!StringUtil.isNullOrEmpty(result)) {
			return JsonHelper.getAreaInfo(result);
		}
		return null;
	}

	/**
	 * 获取签收类型信息
	 * 
	 * @return List<SignType>，签收类型列表
	 */
	public ArrayList<SignType> getSignType() {
		String url = "http://203.0.113.10:8090/puma/api/signtype/mobile/list?jobnum="
				+ account.getJobNum();
		String result = getGetJsonResult(url, null);
		if (!StringUtil.isNullOrEmpty(result)) {
			return JsonHelper.getSignType(result);
		}
		return null;
	}

	/**
	 * 获取FTP配置信息
	 * 
	 * @return List<FTPConfigure>，获取到的FTP配置信息列表
	 */
	public ArrayList<FTPConfigure> getFTPConfigure() {
		String url = "http://203.0.113.10:8090/puma/api/ftpinfo/mobile/list?jobnum="
				+ account.getJobNum();
		String result = getGetJsonResult(url, null);
		if (!StringUtil.isNullOrEmpty(result)) {
			return JsonHelper.getFTPConfigure(result);
		}
		return null;
	}

	/**
	 * 获取网点信息
	 * 
	 * @return List<BusinessDept>，下载的营业网点信息列表
	 */
	public ArrayList<BusinessDept> getNetShop(String czfs,String province,String city,String area,String address) {
		// The czfs argument becomes DELIVERYMODE; all six values are sent as quoted strings in the
		// order the format lists them.
		Map<String, String> params = new HashMap<String, String>(2);
		String src = String.format("{\"JOBNUM\":\"%s\",\"DELIVERYMODE\":\"%s\",\"PROVINCE\":\"%s\",\"CITY\":\"%s\",\"AREA\":\"%s\",\"ADDRESS\":\"%s\"}",account.getJobNum(),czfs,province,city,area,address);
		params.put("content", src);
		String url = "http://203.0.113.10:8090/puma/api/query/mobile/manufact_bill";
		String result = getPostJsonResult(url, params);
		if (StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.getBusinessDepts(result);
	}
	/**
	 * 获取拒单原因信息
	 * 
	 * @return List<CancelReason>，拒单原因信息
	 */
	public ArrayList<CancelReason> getCancelReasons() {
		String url = "http://203.0.113.10:8090/puma/api/cancelreason/mobile/list?jobnum="
				+ account.getJobNum();
		String result = getGetJsonResult(url, null);
		if (!StringUtil.isNullOrEmpty(result)) {
			// The body is parsed by JsonHelper.getTaskCancelReason.
			return JsonHelper.getTaskCancelReason(result);
		}
		return null;
	}

	/**
	 * 获取任务信息,该接口获取的任务为当前司机所有任务
	 * 
	 * @return List<TaskDetailInfo>，获取到的任务信息列表
	 */
	public ArrayList<TaskDetailInfo> getTaskInfos(String carnum,String tasktype) {
		// Unlike most methods here, any exception thrown while requesting or parsing is caught and
		// logged, and the result then stays null.
		ArrayList<TaskDetailInfo> taskDetailInfos = null;
		try {

			// Sent as URL-encoded query parameters; encodeParame drops a null or empty carnum or
			// tasktype from the query altogether.
			Map<String, String> params = new HashMap<String, String>(3);
			params.put("jobnum", account.getJobNum());
			params.put("carnum", carnum);
			params.put("tasktype", tasktype);
			String url = "http://203.0.113.10:8090/puma/api/taskinfo/mobile/taskinfo";
			String result = getGetJsonResult(url, params);
			if (!StringUtil.isNullOrEmpty(result)) {
				taskDetailInfos = JsonHelper.getTaskInfos(result);
			}
		} catch (Exception e) {
			Log.e("getTaskInfos", "" + e.toString());
		}
		return taskDetailInfos;
	}

	/**
	 * 获取所有部门信息
	 * 
	 * @return List<DeptInfo>，部门信息
	 */
	public ArrayList<DeptInfo> getDeptinfos() {
		String url = "http://203.0.113.10:8090/puma/api/deptinfo/mobile/list?jobnum="
				+ account.getJobNum();
		String result = getGetJsonResult(url, null);
		if (!StringUtil.isNullOrEmpty(result)) {
			return JsonHelper.getDeptsInfo(result);
		}
		return null;
	}

	/**
	 * 获取所有的任务状态
	 */
	public void getAllTaskStatus() {
		// Fires the GET and ignores the body; nothing is returned or stored by this method.
		String url = "http://203.0.113.10:8090/puma/api/taskstatus/mobile/list?jobnum="
				+ account.getJobNum();
		getGetJsonResult(url, null);
	}

	/**
	 * 接单获取标签
	 * 
	 * @return List<Transferno>，中转单号列表
	 */
	public ArrayList<Transferno> getTransferNo(TaskDetailInfo info) {
		// info must be non-null, since its apply department id becomes CREATORDEPT. The key is
		// jobnum in lower case here, unlike the upper-case JOBNUM in the other content bodies.
		String src = String.format(
				"{\"jobnum\":\"%s\",\"CREATORDEPT\":\"%s\"}",
				account.getJobNum(), info.getApplyDeptId());
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("content", src);
		String url = "http://203.0.113.10:8090/puma/api/query/mobile/transferno";
		String result = getPostJsonResult(url, params);
		if(StringUtil.isNullOrEmpty(result))
			return null;
		// The list is whatever JsonHelper.getDeliveTime parses from the body.
		return JsonHelper.getDeliveTime(result);
	}
	/**
	 * 联网库存单号
	 * 
	 * @return GetStorageNum，库存单号信息
	 */
	public GetStorageNum getStorage(String carnum) {
		// Query parameters; a null or empty carnum is left out of the query by encodeParame.
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("jobnum", account.getJobNum());
		params.put("carnum", carnum);
		String url = "http://203.0.113.10:8090/puma/api/warehousing/mobile/getstorage";
		String result = getGetJsonResult(url, params);
		if(StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.getStotage(result);
	}
	/**
	 * 知识库
	 * 
	 * @return List<Knowledge>，知识库信息
	 */
	public ArrayList<Knowledge> getKnowledge() {
		// Job number is concatenated unencoded; a null or empty body returns null, otherwise the
		// knowledge list parsed by JsonHelper.
		String url = "http://203.0.113.10:8090/puma/api/query/mobile/knowledge?jobnum="+account.getJobNum();
		String result = getGetJsonResult(url, null);
		if(StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.getKnowledge(result);
	}

	/**
	 * 运输违禁品
	 * 
	 * @return List<Contraband>，违禁品信息
	 */
	public ArrayList<Contraband> getContraband() {
		String url = "http://203.0.113.10:8090/puma/api/query/mobile/contraband?jobnum="+account.getJobNum();
		String result = getGetJsonResult(url, null);
		if(StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.Getcontraband(result);
	}


	public ArrayList<Carprice> getCarprice(String INITSTAT,String TARGET) {
		Map<String, String> params = new HashMap<String, String>(2);
		// String.replace removes every occurrence of the character, so an INITSTAT of 上海市 is sent
		// as 上海. A null INITSTAT throws NullPointerException here, before any request is made.
		if (INITSTAT.contains("市")) {
			INITSTAT = INITSTAT.replace("市", "");
		}
		String src = String.format("{\"JOBNUM\":\"%s\",\"INITSTAT\":\"%s\",\"TARGET\":\"%s\"}",account.getJobNum(),INITSTAT,TARGET);
		params.put("content", src);
		String url = "http://203.0.113.10:8090/puma/api/query/mobile/carprice";
		String result = getPostJsonResult(url, params);
		if (StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.getCarprice(result);
	}

	public Carprice getCarpriceCount(String INITSTAT,String TARGET,Double WEIGHT,Double VOLUME,String LINETYPE) {
		Map<String, String> params = new HashMap<String, String>(2);
		if (INITSTAT.contains("市")) {
			INITSTAT = INITSTAT.replace("市", "");
		}
		// WEIGHT and VOLUME are written unquoted through Double.toString, so 12.5 and 3.0 become
		// the JSON numbers 12.5 and 3.0, and a null Double becomes the bare token null. All other
		// fields are quoted strings.
		String src = String.format("{\"JOBNUM\":\"%s\",\"INITSTAT\":\"%s\",\"TARGET\":\"%s\",\"WEIGHT\":%s,\"VOLUME\":%s,\"LINETYPE\":\"%s\"}",account.getJobNum(),INITSTAT,TARGET,WEIGHT,VOLUME,LINETYPE);
		params.put("content", src);
		String url = "http://203.0.113.10:8090/puma/api/query/mobile/carpriceCount";
		String result = getPostJsonResult(url, params);
		if (StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.getCarpriceCount(result);
	}
	

	public ArrayList<Airprice> getAirprice(String EFFECTIVEDATE,String INITSTAT,String TARGET,String PRODUCTTYPE) {
		Map<String, String> params = new HashMap<String, String>(2);
		if (INITSTAT.contains("市")) {
			INITSTAT = INITSTAT.replace("市", "");
		}
		// DEPTID comes from the account rather than from a parameter; EFFECTIVEDATE is passed
		// through as the caller formatted it.
		String src = String.format("{\"JOBNUM\":\"%s\",\"EFFECTIVEDATE\":\"%s\",\"INITSTAT\":\"%s\",\"TARGET\":\"%s\",\"PRODUCTTYPE\":\"%s\",\"DEPTID\":\"%s\"}", account.getJobNum(),EFFECTIVEDATE,INITSTAT,TARGET,PRODUCTTYPE,account.getDeptId());
		params.put("content", src);
		String url = "http://203.0.113.10:8090/puma/api/query/mobile/airprice";
		String result = getPostJsonResult(url, params);		
		if (StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.getAirprice(result);
	}

	/*
	 * 按时间段查询任务信息
	 */
	public ArrayList<TaskDetailInfo> getTaskinfoByTime(String tasktype,String starttime,String endtime) {
		// The plate number is taken from the account. An empty start or end time drops out of the
		// query instead of being sent blank.
		Map<String, String> params = new HashMap<String, String>(5);
		params.put("jobnum", account.getJobNum());
		params.put("carnum", account.getPlateNum());
		params.put("tasktype", tasktype);
		params.put("starttime", starttime);
		params.put("endtime", endtime);
		String url = "http://203.0.113.10:8090/puma/api/taskinfo/mobile/getTaskinfoByTime";
		String result = getGetJsonResult(url, params);
		if (StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.getTaskInfos(result);
	}
	/**
	 * 车辆打卡
	 */
	public boolean carPunch(Carpunch carpunch) {
		// SERVICECODE repeats the job number, and PUNCHTIME is the device time from TimeUtil at
		// the moment the body is built. A request replayed later from the offline queue therefore
		// keeps this earlier time.
		String src = String.format(
				"{\"JOBNUM\":\"%s\",\"CARNO\":\"%s\",\"SERVICENAME\":\"%s\",\"SERVICECODE\":\"%s\",\"CARSTATE\":\"%s\",\"PUNCHSTATE\":\"%s\",\"PUNCHTIME\":\"%s\"}",
				account.getJobNum(), account.getPlateNum(),
				account.getPsnName(), account.getJobNum(),
				carpunch.getCarstate(), carpunch.getPunchstate(),
				TimeUtil.getCurrentTime());
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("content", src);
		String url = "http://203.0.113.10:8090/puma/api/punch/mobile/car_punch";
		String result = getPostJsonResult(url, params);	
		if (!StringUtil.isNullOrEmpty(result)) {
			// Success means the body contains the substring OK anywhere; a failed, queued or empty
			// response returns false.
			return result.contains("OK");
		}
		return false;

	}
	/**
	 * 上传图片
	 */
	public boolean uploadimage(Photos image) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"CARNO\":").append("\"").append(account.getPlateNum()).append("\"").append(",");
		sb.append("\"PERSONNAME\":").append("\"").append(account.getPsnName()).append("\"").append(",");
		sb.append("\"DEPTID\":").append("\"").append(account.getDeptId()).append("\"").append(",");
		sb.append("\"PICTYPE\":").append("\"").append(image.getPictype()).append("\"").append(",");
		sb.append("\"OPERATESTATE\":").append("\"").append(image.getOperatestate()).append("\"").append(",");
		sb.append("\"UPLOADTIME\":").append("\"").append(image.getUploadtime()).append("\"").append(",");
		sb.append("\"IMAGETIME\":").append("\"").append(image.getImagetime()).append("\"").append(",");
	    // IMAGEPATH joins the photo's server directory and file name with a slash; a directory
	    // uploads and a name a.jpg give uploads/a.jpg.
	    sb.append("\"IMAGEPATH\":").append("\"").append(image.getServerdir()+"/"+image.getName()).append("\"").append(",");
	    sb.append("\"IMAGENAME\":").append("\"").append(image.getName()).append("\"").append(",");
	    sb.append("\"JOBNUM\":").append("\"").append(account.getJobNum()).append("\"").append(",");
	    sb.append("\"DDNUM\":").append("\"").append(image.getDdnum()).append("\"");
	    sb.append("}");
	    Map<String, String> params = new HashMap<String, String>(1);
		params.put("content", sb.toString());
		String url = "http://203.0.113.10:8090/puma/api/uploadimage/mobile/uploadimage";
		String result = getPostJsonResult(url, params);	
		if (!StringUtil.isNullOrEmpty(result)) {
			return result.contains("OK");
		}
		return false;
	}
	/**
	 * 车辆打卡查询
	 */
	public ArrayList<Carpunch> carPunchQuery(String starttime, String endtime) {
		Map<String, String> params = new HashMap<String, String>(4);
		params.put("jobnum", account.getJobNum());
		params.put("carnum", account.getPlateNum());
		params.put("starttime", starttime);
		params.put("endtime", endtime);
		String url = "http://203.0.113.10:8090/puma/api/punch/mobile/car_punch_search";
		// Parsed into the list of punches; null when the body is null or empty.
		String result = getGetJsonResult(url, params);
		if (StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.getCarpunchQuery(result);
	}

	/**
	 * 检查更新
	 */
	public Update checkUpdate() {
		Map<String, String> params = new HashMap<String, String>(2);
		// A null or empty job number is left out by encodeParame, so the update check still runs
		// with only the fixed name parameter.
		if(account != null)
			params.put("jobnum", account.getJobNum());
		params.put("name", "puma"); 
		String url = "http://203.0.113.10:8090/puma/api/update/mobile/check";
		String result = getGetJsonResult(url, params);	
		if (StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.getCheckUpdate(result);
	}
	/**
	 * 车辆打卡查询(最新一条)
	 */
	public Carpunch carPunchQuery() {
		// Same endpoint as the ranged query, but without starttime and endtime.
		Map<String, String> params = new HashMap<String, String>(2);
		params.put("jobnum", account.getJobNum());
		params.put("carnum", account.getPlateNum());
		String url = "http://203.0.113.10:8090/puma/api/punch/mobile/car_punch_search";
		String result = getGetJsonResult(url, params);
		// Only a null body returns null here. An empty string from a 200 response with no content
		// still reaches getNewsCarpunchQuery.
		if (result == null)
			return null;
		return JsonHelper.getNewsCarpunchQuery(result);
	}

	/**
	 * 获取提成收入数据
	 * 
	 */
	public ArrayList<DeriverPercent> getDeriverPercent(String starttime, String endtime) {
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// All five fields are quoted strings; SERVICECODE again repeats the job number, and the
		// times are passed through unchanged.
		sb.append("\"SERVICENAME\":").append("\"").append(account.getPsnName()).append("\"").append(",");
		sb.append("\"JOBNUM\":").append("\"").append(account.getJobNum()).append("\"").append(",");
		sb.append("\"SERVICECODE\":").append("\"").append(account.getJobNum()).append("\"").append(",");
		sb.append("\"STARTTIME\":").append("\"").append(starttime).append("\"").append(",");
		sb.append("\"ENDTIME\":").append("\"").append(endtime).append("\"");
		sb.append("}");
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("content", sb.toString());
		String url = "http://203.0.113.10:8090/puma/api/query/mobile/deriver_percent";
		String result = getPostJsonResult(url, params);
		if (StringUtil.isNullOrEmpty(result))
			return null;
		return JsonHelper.getDeriverPercent(result);
	}
	/**
	 * 签收
	 * 
	 * @param taskClient
	 *            签收的任务
	 * @param SignState
	 *            签收状态信息
	 * 
	 * @return Prompt，请求失败时返回null
	 */

	public Prompt signAfterReceiver(TaskDetailInfo taskClient, SignState SignState){
		// Stays null unless a non-empty body comes back and is parsed.
		Prompt result = null;

		// A null task skips the request entirely and returns null.
		if (taskClient != null) {

			// SignState must be non-null when the task is not, because this check runs outside the
			// try block and would throw to the caller. An empty count, or the literal text null,
			// is replaced by 1 on the caller's own object.
			if(TextUtils.isEmpty(SignState.getNumber())||SignState.getNumber().equals("null")){
				SignState.setNumber("1");//签收个数
			}

			// Any exception while building or sending the body is caught and logged, and null is
			// returned; a non-numeric or null price is one such case.
			try {
				StringBuilder sb = new StringBuilder();

				// SIGNCOUNT and ISSCAN are written without quotes. TOTALPRICE and REALRECMONEY are
				// parsed as float and cast to int, which truncates toward zero: 12.9 becomes 12
				// and -3.7 becomes -3.
				sb.append("{");
				// 编号
				sb.append("\"TASKCODE\":").append("\"").append(taskClient.getTaskCode())
						.append("\"").append(",");
				sb.append("\"JOBNUM\":").append("\"").append(account.getJobNum()).append("\"")
						.append(",");
				sb.append("\"DDNUM\":").append("\"").append(taskClient.getDdnum()).append("\"")
						.append(",");
				// 车牌号
				sb.append("\"CARNO\":").append("\"").append(taskClient.getCarnum()).append("\"")
						.append(",");
				// 签收人姓名[当前登陆用户]
				sb.append("\"SERVICENAME\":").append("\"")
						.append(account.getPsnName())
						.append("\"").append(",");
				// 签收人工号
				sb.append("\"SERVICECODE\":").append("\"").append(account.getJobNum())
						.append("\"").append(",");
				// 任务状态
				sb.append("\"TASKSTATE\":").append("\"")
						.append(taskClient.getOrderStatus())
						.append("\"").append(",");
				// 签收状态
				sb.append("\"SIGNSTATE\":").append("\"").append(SignState.getSignState()).append("\"").append(",");
				// 签收人
				sb.append("\"SIGNER\":").append("\"").append(SignState.getSigner()).append("\"").append(",");
				// 证件类型
				sb.append("\"CERTIFICATESTYPE\":").append("\"").append(SignState.getCertificatesType()).append("\"").append(",");
				// 证件编号
				sb.append("\"CERTIFICATESNO\":").append("\"").append(SignState.getCertificatesNo()).append("\"").append(",");
				// 签收数量
				sb.append("\"SIGNCOUNT\":").append(SignState.getNumber()).append(",");
				// 应收金额
				sb.append("\"TOTALPRICE\":").append((int)Float.parseFloat(taskClient.getTotalPrice())).append(",");
				// 付款方式^代收
				sb.append("\"PAYMENTWAY\":").append("\"").append(taskClient.getPayment()).append("\"").append(",");
				// 实收运费
				sb.append("\"REALRECMONEY\":").append((int)Float.parseFloat(SignState.getRealPrice())).append(",");
				// 是否扫签
				sb.append("\"ISSCAN\":").append(SignState.getIsScan()).append(",");
				// 异常描述
				sb.append("\"EXCEPTIONDES\":").append("\"").append(SignState.getExceptiondes()).append("\"").append(",");
				// 任务ID
				sb.append("\"DELBILLID\":").append("\"").append(taskClient.gettCode()).append("\"").append(",");
				// 更新人
				sb.append("\"UPDATOR\":").append("\"").append(taskClient.getUpdator()).append("\"").append(",");
				// 更新时间
				sb.append("\"UPDATETIME\":").append("\"").append(TimeUtil.getCurrentTime()).append("\"").append(",");
				// 签收网点
				sb.append("\"SIGNDPT\":").append("\"").append(account.getDeptId()).append("\"");

				sb.append("}");
				Map<String, String> params = new HashMap<String, String>();
				params.put("content", sb.toString());
				String url = "http://203.0.113.10:8090/puma/api/signinfo/mobile/sign";
				// When the POST fails with an I/O error, this body is stored for replay and result
				// stays null.
				String results = getPostJsonResult(url, params);
				if (!StringUtil.isNullOrEmpty(results)) {
					result = JsonHelper.getPrompt(results);
				}
			} catch (Exception e) {
				Log.e("Downloader", "" + e.toString());
			}
		}
		return result;
	}

	/**
	 * 现场制单
	 * 
	 * @param taskClient
	 *            当前处理的任务对象的客户数据分量
	 * 
	 * @return 执行的结果信息，如果返回null表示请求失败
	 */

	public Prompt makeOrder(TaskDetailInfo taskClient) {

		Prompt result = null;
		// A null task returns null with no request. Nothing inside is caught, so an exception from
		// a getter reaches the caller.
		if (taskClient != null) {// 非空处理
			// 日志跟踪
			Log.d("temptest", "task.getDesProvince():"
					+ taskClient.getDesProvince());
			StringBuilder sb = new StringBuilder();
			// Every field, the amounts included, is sent as a quoted string, and DISPATCHSTATE is
			// fixed text rather than a task value.
			sb.append("{");
			// 货量体积
			sb.append("\"CARGOVOLUME\":").append("\"")
					.append(taskClient.getCargovolume()).append("\"")
					.append(",");
			// 登录用户工号
			sb.append("\"JOBNUM\":").append("\"").append(account.getJobNum())
					.append("\"").append(",");
			// 制单人
			sb.append("\"DOCCLERK\":").append("\"")
					.append(account.getPsnName()).append("\"").append(",");
			// 总运费
			sb.append("\"TOTALPRICE\":").append("\"")
					.append(taskClient.getTotalPrice()).append("\"")
					.append(",");
			// 配送状态
			sb.append("\"DISPATCHSTATE\":").append("\"").append("现场制单")
					.append("\"").append(",");
			// 目的地区
			sb.append("\"DESAREA\":").append("\"")
					.append(taskClient.getDescArea()).append("\"").append(",");
			// 制单人
			sb.append("\"UPDATOR\":").append("\"")
					.append(account.getPsnName()).append("\"").append(",");
			// 货物类型
			sb.append("\"CONVEYANCE\":").append("\"")
					.append(taskClient.getTransType()).append("\"")
					.append(",");
			// 目的市
			sb.append("\"DESCITY\":").append("\"")
					.append(taskClient.getDesCity()).append("\"").append(",");
			// 货物数量
			sb.append("\"CARGOCOUNT\":").append("\"")
					.append(taskClient.getCargocount()).append("\"")
					.append(",");
			// 派送方式
			sb.append("\"DELIVERYMODE\":").append("\"")
					.append(taskClient.getSendType()).append("\"")
					.append(",");
			// 制单人工号
			sb.append("\"SERVICECODE\":").append("\"")
					.append(account.getJobNum()).append("\"").append(",");
			// 收货人地址
			sb.append("\"CONSIGNADDR\":").append("\"")
					.append(taskClient.getConsigneeaddr()).append("\"")
					.append(",");
			// 任务清单号
			sb.append("\"TASKCODE\":").append("\"")
					.append(taskClient.getTaskCode()).append("\"").append(",");
			// 签收单据类型
			sb.append("\"SIGNBILLTYPE\":").append("\"")
					.append(taskClient.getBilltype()).append("\"")
					.append(",");
			// 车牌号
			sb.append("\"CARNO\":").append("\"")
					.append(taskClient.getCarnum()).append("\"").append(",");
			// 收货人电话
			sb.append("\"CONSIGNTEL\":").append("\"")
					.append(taskClient.getConsignerPhone()).append("\"")
					.append(",");
			// 目的省
			sb.append("\"DESPROVINCE\":").append("\"")
					.append(taskClient.getDesProvince()).append("\"")
					.append(",");
			// 货物重量
			sb.append("\"CARGOWEIGHT\":").append("\"")
					.append(taskClient.getCargoweight()).append("\"")
					.append(",");
			// 付款方式
			sb.append("\"PAYMENT\":").append("\"")
					.append(taskClient.getPayment()).append("\"").append(",");
			// 运单号
			sb.append("\"DDNUM\":").append("\"")
					.append(taskClient.getDdnum()).append("\"").append(",");
			// 更新时间
			sb.append("\"UPDATETIME\":").append("\"")
					.append(TimeUtil.getCurrentTime()).append("\"")
					.append(",");
			// 定单编号
			sb.append("\"ORDERID\":").append("\"")
					.append(taskClient.getOrderId()).append("\"").append(",");
			// 登录用户所在网点
			sb.append("\"DEPARTID\":").append("\"")
					.append(account.getDeptId()).append("\"").append(",");
			// 目的网点
			sb.append("\"AIMDEPTID\":").append("\"")
					.append(taskClient.getDeptid())
					.append("\"").append(",");

			// 运费
			sb.append("\"FREIGHTCOST\":").append("\"")
					.append(taskClient.getFreightcost()).append("\"")
					.append(",");
			// 派送费
			sb.append("\"DELIVERYPRICE\":").append("\"")
					.append(taskClient.getDeliveryprice()).append("\"")
					.append(",");
			// 代收金额
			sb.append("\"INSUREDAMOUNT\":").append("\"")
					.append(taskClient.getInsuredamount()).append("\"")
					.append(",");
			// 其他费用
			sb.append("\"OTHERCOST\":").append("\"")
					.append(taskClient.getOthercost()).append("\"").append(",");
			// 服务费用
			sb.append("\"SERVICEFEE\":").append("\"")
					.append(taskClient.getServicefee())
					.append("\"");
			sb.append("}");
			Map<String, String> params = new HashMap<String, String>(1);
			params.put("content", sb.toString());
			// Same endpoint that makeOrderPicture posts to, but with a bare content field and none
			// of the extra fields buildParam adds.
			String url = "http://203.0.113.10:8090/puma/api/waybillphoto/mobile/siteWaybill";
			String results = getPostJsonResult(url, params);
			if (!StringUtil.isNullOrEmpty(results)) {
				result = JsonHelper.getPrompt(results);
			}
		}
		return result;
	}

	/**
	 * 确认接单/提货/装车/发车/签收 任务状态状态更新
	 * 
	 * @param taskClient
	 *            本地数据中的任务数据
	 * @return String 返回state状态判断是否成功
	 */

	public synchronized String updateTaskStatus(
			TaskDetailInfo taskClient) {
		// synchronized serialises calls on one Downloader instance only; separate instances can
		// still post status updates at the same time.
		String result = null;
		if (taskClient != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			// 任务编号
			sb.append("\"TASKCODE\":").append("\"")
					.append(taskClient.getTaskCode()).append("\"").append(",");
			// 操作人工号
			sb.append("\"JOBNUM\":").append("\"").append(account.getJobNum())
					.append("\"").append(",");
			sb.append("\"CARNO\":").append("\"")
					.append(taskClient.getCarnum()).append("\"").append(",");
			// 服务人员
			sb.append("\"SERVICENAME\":").append("\"")
					.append(account.getPsnName()).append("\"").append(",");
			// 服务所在部门
			sb.append("\"DEPTID\":").append("\"").append(account.getDeptId())
					.append("\"").append(",");
			// 操作人工号
			sb.append("\"SERVICECODE\":").append("\"").append(account.getJobNum())
					.append("\"").append(",");
			// 任务状态
			sb.append("\"TASKSTATE\":").append("\"")
					.append(taskClient.getOrderStatus()).append("\"")
					.append(",");
			// 具体任务信息状态
			sb.append("\"TASKTYPE\":").append("\"")
					.append(taskClient.getTasktype()).append("\"").append(",");
			// OPERATETIME is taken when the body is built, so a copy replayed later from the
			// offline queue still carries this time.
			sb.append("\"OPERATETIME\":").append("\"")
					.append(TimeUtil.getCurrentTime()).append("\"").append(",");
			sb.append("\"REMARK\":").append("\"").append(taskClient.getRemark())
					.append("\"");

			sb.append("}");
			Map<String, String> params = new HashMap<String, String>(1);
			params.put("content", sb.toString());
			String url = "http://203.0.113.10:8090/puma/api/taskinfo/mobile/taskstate";
			String results = getPostJsonResult(url, params);
			if (!StringUtil.isNullOrEmpty(results)) {
				// The returned string is whatever JsonHelper.updateTaskStatus extracts from the
				// body; null means the request failed or returned nothing.
				result = JsonHelper.updateTaskStatus(results);
			}
		}
		return result;
	}
	
	/**
	 * 确认装车 
	 */

	public Prompt Storage(ArrayList<GetStorage> mlist) {
		// A null list returns null with no request.
		if (mlist != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("[");
			// Each item becomes an object with one quoted ID, and commas go only between items.
			// Ids 5 and 7 give [{"ID":"5"},{"ID":"7"}], and an empty list still posts [].
			for (int i = 0; i < mlist.size(); i++) {
				sb.append("{\"ID\":").append("\"")
				.append(mlist.get(i).getId()).append("\"}");
				if(i != mlist.size() - 1){
					sb.append(",");
				}
			}
			sb.append("]");
			Map<String, String> params = new HashMap<String, String>(1);
			params.put("content", sb.toString());
			String url = "http://203.0.113.10:8090/puma/api/warehousing/mobile/storage";
			String results = getPostJsonResult(url, params);
			if (!StringUtil.isNullOrEmpty(results)) {
				return JsonHelper.getPrompt(results);
			}
		}
		return null;
	}

	/**
	 * 标签打印
	 * 
	 * @param waybill 运单
	 * @return 标签打印成功的数量
	 */

	public int LablePrint(Waybill waybill) {

		int datacount = 0;
		Map<String, String> params = new HashMap<String, String>(2);
		// The limit is applied to the caller's waybill object itself, so the caller sees the
		// reduced count afterwards; a count of 25 is sent and left as 10.
		if(waybill.getCount()>10){//最多打印10个标签
			waybill.setCount(10);
		}
		// ROWNUM carries the capped count as a quoted string.
		String content = String
				.format("{\"JOBNUM\":\"%s\",\"WAYBILLID\":\"%s\",\"USERNAME\":\"%s\",\"ROWNUM\":\"%s\",}",
						account.getJobNum(), waybill.getWaybillid(),
						account.getPsnName(), waybill.getCount());
		params.put("content", content);
		String url = "http://203.0.113.10:8090/puma/api/query/mobile/print_label";
		String result = getPostJsonResult(url, params);
		if (!StringUtil.isNullOrEmpty(result)) {
			datacount = JsonHelper.getLablePrint(result);
		}
		// Stays 0 when the request fails, is queued or returns an empty body.
		return datacount;
	}
	/**
	 * 重置密码
	 */

	public boolean passWordChange(String jobnum,String usename,String oldpassword,String newpassword,String deptid,int operatestate) {
		// All identity fields come from the arguments, not the account, so this works for any job
		// number the caller supplies.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		// 工号
		sb.append("\"JOBNUM\":").append("\"")
				.append(jobnum).append("\"").append(",");
		// 用户名
		sb.append("\"USERNAME\":").append("\"").append(usename)
				.append("\"").append(",");
		sb.append("\"OLDPASSWORD\":").append("\"")
				.append(oldpassword).append("\"").append(",");
		sb.append("\"NEWPASSWORD\":").append("\"")
				.append(newpassword).append("\"").append(",");
		// 所在部门
		sb.append("\"DEPTID\":").append("\"").append(deptid)
				.append("\"").append(",");
		sb.append("\"OPERATESTATE\":").append("\"").append(operatestate)
				.append("\"");

		sb.append("}");
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("content", sb.toString());
		// getPostJsonResult excludes this URL from the offline queue, so a failed reset is not
		// stored or sent again later.
		String url = "http://203.0.113.10:8090/puma/api/loginuser/mobile/resetpassword";
		String results = getPostJsonResult(url, params);
		Log.v("==============", "" + results);
		if (!StringUtil.isNullOrEmpty(results)) {
			// Any body containing OK counts as success.
			return results.contains("OK");
		} else {
			return false;
		}

	}
	/** 
	 * 提交运单制单
	 */
	public boolean manufactWaybill(String waybillid) {
		// Posts the waybill with the account's job number and department; success is any body
		// containing OK.
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		sb.append("\"WAYBILLID\":").append("\"").append(waybillid).append("\"").append(",");
		sb.append("\"JOBNUM\":").append("\"").append(account.getJobNum()).append("\"").append(",");
		sb.append("\"DEPTID\":").append("\"").append(account.getDeptId()).append("\"");
		sb.append("}");
		Map<String, String> params = new HashMap<String, String>(1);
		params.put("content", sb.toString());
		String url = "http://203.0.113.10:8090/puma/api/barcode/mobile/manufact_waybill";
		String results = getPostJsonResult(url, params);	
		if (!StringUtil.isNullOrEmpty(results)) {
			return results.contains("OK");
		}
		return false;
	}
	/**
	 * 扫描接单
	 * 
	 * @return 执行的结果信息，如果返回null表示请求失败
	 */

	public Prompt scanTask(ArrayList<Transferno> mlist,TaskDetailInfo info,String carnum) {

		// A null list returns null with no request; info must be non-null for TASKID.
		if (mlist != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("{");
			
			sb.append("\"RELAYBILLID\":").append("\"");
			// Relay bill ids are joined with ^ and no trailing separator: A, B and C give A^B^C,
			// and an empty list sends an empty string.
			for(int i = 0;i<mlist.size();i++){
			  sb.append(mlist.get(i).getRELAYBILLID());
			  if (i!=mlist.size()-1) {
				sb.append("^");
				
			}
			}
			sb.append("\",");
		
			// 任务单号
			sb.append("\"TASKID\":").append("\"").append(info.getTaskCode()).append("\"").append(",");
			// carnum comes from the argument, not from the account's plate number.
			sb.append("\"CARNUM\":").append("\"").append(carnum).append("\"").append(",");
			sb.append("\"JOBNUM\":").append("\"").append(account.getJobNum()).append("\"").append(",");
			sb.append("\"USERNAME\":").append("\"").append(account.getPsnName()).append("\"");
			sb.append("}");
			Map<String, String> params = new HashMap<String, String>(1);
			params.put("content", sb.toString());
			String url = "http://203.0.113.10:8090/puma/api/taskinfo/mobile/scan_load";
			String results = getPostJsonResult(url, params);
			if (StringUtil.isNullOrEmpty(results)) {
				return null;
			}
			return JsonHelper.getPrompt(results);
		}
		return null;
	}

	/**
	 * 从网络下载获取json格式的结果内容
	 * 
	 * @param url
	 *            json结果对应的网络链接地址
	 * @return json格式的文本
	 */
	private String getGetJsonResult(String url, Map<String, String> params) {
		// Only a 200 status yields a body. Any other status, a malformed address or an I/O error
		// gives null, and unlike the POST path nothing is stored for replay.
		HttpURLConnection conn = null;
		try {
			// Parameters are appended only when the map has entries; callers that already put
			// ?jobnum= in the URL pass null. A map whose values are all empty still adds a bare
			// question mark, because encodeParame then returns an empty string.
			if (params != null && !params.isEmpty())
				url += ("?" + encodeParame(params));
			// The host substitution is applied to the final string, after the query has been
			// attached.
			URL uri = new URL(toServer(url));
			// Logs the address as built, before toServer substitution.
			Log.v("URL", url.toString());
			conn = (HttpURLConnection) uri.openConnection();
			conn.setConnectTimeout(TIMEOUT);
			int response = conn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();

				// Decoded with the platform default charset. No Accept-Encoding is sent on GET, so
				// the body is read without any gzip unwrapping.
				InputStreamReader isReader = new InputStreamReader(in);
				BufferedReader bufReader = new BufferedReader(isReader);

				String tmp;
				StringBuilder result = new StringBuilder();
				// readLine drops line breaks, so a body with several lines comes back joined into
				// one.
				while ((tmp = bufReader.readLine()) != null) {
					result.append(tmp);
				}
				bufReader.close();
				String content = result.toString();
				// 调试日志
				Log.d("temptest", "HttpStatus.SC_OK, content:" + content);
				return content;
			} else {
				// 调试日志
				Log.e("temptest", "url:" + url + " response:" + response);
				return null;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// disconnect runs on every path, including the returns inside the try block.
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}


	/**
	 * 通过post请求，获取网络返回内容；请求前先补发离线缓存的请求，
	 * 网络异常时把本次请求存为离线数据（登录和重置密码除外）
	 * 
	 * @param url
	 *            请求的地址，是json格式
	 * @param params
	 *            post传递的参数
	 * @return Json格式的String字符串
	 */
	private String getPostJsonResult(String url, Map<String, String> params) {
        // Stored requests are replayed first, in the order the database returns them, so queued
        // writes reach the server before this one. Each replay opens its own connection on the
        // calling thread, its result is ignored, and a slow server delays the new request by up to
        // one timeout per record.
        ArrayList<OffLine> listoffline = DBInstance.getInstance(context).getOffLine();
        if(listoffline != null){
            for(int i = 0;i < listoffline.size();i++){
                Log.v("开始处理离线数据", "====" + listoffline.get(i).getmDate());
                getOffLinePostJsonResult(listoffline.get(i));
            }
        }
        Log.v("=======", "正常数据开始执行");
		Log.d("Downloader", "url:" + url);
		HttpURLConnection conn = null;
		try {
			URL uri = new URL(toServer(url));
			conn = (HttpURLConnection) uri.openConnection();
			conn.setRequestMethod("POST");

			conn.setRequestProperty("User-Agent", USERAGENT);
			conn.setRequestProperty("Content-Type", CONTENTTYPE);
            conn.setRequestProperty("Connection","keep-alive");
            // gzip and deflate are both advertised, but only an exact gzip Content-Encoding is
            // unwrapped below.
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(TIMEOUT);

			// The body is written only for a non-empty map. getResponseCode below completes the
			// exchange and blocks until the status arrives or the connection fails.
			if (params != null && !params.isEmpty()) {
				writeOutputStream(conn, encodeParame(params));
			}

			int response = conn.getResponseCode();
			if (response == HttpURLConnection.HTTP_OK) {
				String contentEncode = conn.getContentEncoding();
				// 调试日志
				Log.d("temptest", "int POST,contentEncode:" + contentEncode);
				InputStream is = conn.getInputStream();
				// Any other Content-Encoding, including none, is read unchanged.
				if (!StringUtil.isNullOrEmpty(contentEncode)
						&& contentEncode.equals("gzip")) {
					is = new GZIPInputStream(is);
				}

				InputStreamReader isReader = new InputStreamReader(is);
				BufferedReader bufReader = new BufferedReader(isReader);

				String tmp;
				StringBuilder result = new StringBuilder();
				while ((tmp = bufReader.readLine()) != null) {
					result.append(tmp);
				}
				bufReader.close();
				String content = result.toString();

				// 调试日志
				Log.d("temptest", "HttpStatus.SC_OK, content:" + content);
				return content;
			} else {// 调试日志
				// A non-200 status is only logged and ends in null without being queued; only an
				// IOException stores the request.
				Log.e("temptest", "url:" + url + " response:" + response);
			}
		} catch (MalformedURLException e) {
            Log.v("===========", "我异常了1");
			e.printStackTrace();
		} catch (IOException e) {
            // Login and password reset are recognised by comparing the exact URL string and are
            // never stored. Every other failed POST is saved with its encoded form body, URL,
            // method and current time, to be resent at the start of the next POST. A null params
            // map stores a null content, and its replay sends no body.
            if(!url.equals("http://203.0.113.10:8090/puma/api/loginuser/mobile/login") && !url.equals("http://203.0.113.10:8090/puma/api/loginuser/mobile/resetpassword")){
                Log.v("===========", "发生离线数据了");
                OffLine offline = new OffLine();
                offline.setContent(encodeParame(params));
                offline.setUrl(url);
                offline.setMethod("POST");
                offline.setmDate(new Date());
                DBInstance.getInstance(context).createOffLine(offline);
            }

		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}
	
	/**
	 * Resends one stored request with the same headers as a live POST and records the outcome in
	 * the record's state: 1 after a 200 and 2 after a 500, each saved through updateOffLine. Other
	 * statuses leave the record unchanged.
	 */
	private String getOffLinePostJsonResult(OffLine offline) {
		HttpURLConnection conn = null;
		try {
			URL uri = new URL(toServer(offline.getUrl()));
			conn = (HttpURLConnection) uri.openConnection();
			conn.setRequestMethod("POST");

			conn.setRequestProperty("User-Agent", USERAGENT);
			conn.setRequestProperty("Content-Type", CONTENTTYPE);
            conn.setRequestProperty("Connection","keep-alive");
            conn.setRequestProperty("Accept-Encoding", "gzip, deflate");
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setConnectTimeout(TIMEOUT);

			// The stored content is sent as-is, because it was already URL-encoded when queued; a
			// null or empty content sends no body.
			if (offline.getContent() != null && !offline.getContent().equals("")) {
				writeOutputStream(conn, offline.getContent());
			}

			int response = conn.getResponseCode();
            // 服务端错误：标记为失败，不再补发
            if(response == HttpURLConnection.HTTP_INTERNAL_ERROR){
                offline.setState(2);
                DBInstance.getInstance(context).updateOffLine(offline);
                return null;
            }
			if (response == HttpURLConnection.HTTP_OK) {
				String contentEncode = conn.getContentEncoding();
				// 调试日志
				Log.d("temptest", "int POST,contentEncode:" + contentEncode);
				InputStream is = conn.getInputStream();
				if (!StringUtil.isNullOrEmpty(contentEncode)
						&& contentEncode.equals("gzip")) {
					is = new GZIPInputStream(is);
				}

				InputStreamReader isReader = new InputStreamReader(is);
				BufferedReader bufReader = new BufferedReader(isReader);

				String tmp;
				StringBuilder result = new StringBuilder();
				while ((tmp = bufReader.readLine()) != null) {
					result.append(tmp);
				}
				bufReader.close();
				String content = result.toString();

				// 调试日志
				Log.d("temptest", "HttpStatus.SC_OK, content:" + content);
                // The state changes only after the whole body has been read, so an error mid-read
                // leaves the record as it was.
                offline.setState(1);
                DBInstance.getInstance(context).updateOffLine(offline);
				return content;
			}
		} catch (MalformedURLException e) {
            offline.setState(2);
			Log.v("===========", "我异常了1");
			e.printStackTrace();
		} catch (IOException e) {
			// An I/O failure is only logged, and the stored record and its state stay unchanged.
			Log.v("===========", "处理又失败了");
		} finally {
			if (conn != null)
				conn.disconnect();
		}
		return null;
	}



	/**
	 * Calls the uploadFile SOAP operation with six string properties. It does not go through
	 * toServer or the offline queue, and the transport is built with a 70000 ms timeout.
	 */
	public String[] uploadFile(String clearText, String secret, String fileName, String fileType, String depNo, String fileByteBuf){

		String nameSpace="http://serverint.transmission.nisds.xbwl";
		String endPoint= DownloadParams.UPLOADFILE;

		SoapObject soapObject=new SoapObject(nameSpace,"uploadFile");
		soapObject.addProperty("clearText", clearText);
		soapObject.addProperty("secret", secret);
		soapObject.addProperty("fileName", fileName);
		soapObject.addProperty("fileType", fileType);
		soapObject.addProperty("depNo", depNo);
		soapObject.addProperty("fileByteBuf", fileByteBuf);

		// Uses a SOAP 1.0 envelope with the dotNet flag cleared, carrying the request object built
		// above.
		SoapSerializationEnvelope envelope=new SoapSerializationEnvelope(SoapEnvelope.VER10);
		envelope.dotNet = false;
		envelope.setOutputSoapObject(soapObject);

		HttpTransportSE httpTranstation=new HttpTransportSE(endPoint, 70000);
		String[] resultArray=null;
		try{
			// The namespace string is passed as the SOAPAction value of the call.
			httpTranstation.call(nameSpace, envelope);
			if(envelope.getResponse()==null)
				return null;
			// The response's string form is split on commas, so a,b,c gives three elements. A null
			// response returns null, and any exception is logged and leaves the array null.
			resultArray = envelope.getResponse().toString().split(",");
		}catch (Exception ex){

			Log.e("Downloader", ex.toString());
		}

		return resultArray;
	}

	/**
	 * 向OutputStream输出数据(post方法)
	 * @param connection
	 * @param content
	 */
	protected void writeOutputStream(HttpURLConnection connection, String content){
		// Write errors are printed and swallowed, so the caller learns of a failed send only when
		// it reads the response code.
		OutputStream out = null;
		try{
			out = connection.getOutputStream();
			// getBytes uses the platform default charset, which leaves encodeParame's output
			// unchanged, since URLEncoder output is plain ASCII.
			out.write(content.getBytes());
		}catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
//	将参数编码为URL查询串，空值的参数被跳过
	public String encodeParame(Map<String, String> params) {
		// Keys are written unencoded, and values go through the single-argument URLEncoder.encode,
		// which uses the platform default charset. Pair order follows HashMap iteration and is
		// unspecified. {jobnum=A 1, carnum=} yields jobnum=A+1; if every value is empty the result
		// is an empty string, and only a null map returns null.
		if (params != null) {
			StringBuilder sourceSb = new StringBuilder();
			StringBuilder sb = new StringBuilder();
			for (String key : params.keySet()) {
				String value = params.get(key);
				if (StringUtil.isNullOrEmpty(value))
					continue;
				// sourceSb collects key names only, for the log line, so no value is written to
				// the log.
				sourceSb.append(key).append("&");
				sb.append(key).append("=")
                        .append(URLEncoder.encode(value))
						.append("&");
			}
			// Removes the & left after the last pair.
			if (sb.length() > 0) {
				sb.deleteCharAt(sb.length() - 1);
			}
			Log.d("Downloader", "parameter keys:"
					+ sourceSb.toString());
			return sb.toString();
		} else
			return null;
	}

	/* 获取提成收入查询地址 */
	public String getRoyaltyIncomeRequestUrl(String startDate, String endDate,
			String deptId, String jonNum) {
		// Builds and returns a URL for the caller to open; no request is made here.
		Date now=new Date();
		SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String curTimestamp = simpleDateFormat.format(now);
		// The format fills the timestamp and the four PARAMS values; action, appkey and sourceid
		// are fixed in the template.
		String urlParam = "timestamp=%s&content={\"PARAMS\":{\"STARTDATE\":\"%s\",\"ENDDATE\":\"%s\",\"DEPTID\":\"%s\",\"JONNUM\":\"%s\"}}&action=PHONE_SERVICE_COMMISSION_ACTION&appkey=321&sourceid=1000002";
		urlParam = String.format(urlParam, curTimestamp,startDate,endDate,deptId,jonNum);
		// The whole query is encoded as one value, so its own & and = become %26 and %3D, and the
		// space inside the timestamp becomes +.
		urlParam = URLEncoder.encode(urlParam);
		// Uses port 8070 and a servlet path instead of the API paths; toServer still swaps the
		// host.
		return toServer("http://203.0.113.10:8070/pnp/ServiceCommissionServlet.do?"+urlParam);
	}

	//公布考核指标
	public String getAssessmentIndicatorsUrl(String startDate, String endDate,
	                                            String deptId, String jonNum){
		// Built the same way as getRoyaltyIncomeRequestUrl; only the action name and the servlet
		// path differ.
		Date now=new Date();
		SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String curTimestamp = simpleDateFormat.format(now);
		String urlParam = "timestamp=%s&content={\"PARAMS\":{\"STARTDATE\":\"%s\",\"ENDDATE\":\"%s\",\"DEPTID\":\"%s\",\"JONNUM\":\"%s\"}}&action=PHONE_SERVICE_ASSESS_ACTION&appkey=321&sourceid=1000002";
		urlParam = String.format(urlParam, curTimestamp,startDate,endDate,deptId,jonNum);
		urlParam = URLEncoder.encode(urlParam);
		return toServer("http://203.0.113.10:8070/pnp/ServiceAssessServlet.do?"+urlParam);
	}

	/* 运单拍照 */
	public Result<List<String>> makeOrderPicture(String order,String waybill,String pkgcount,String printPkgcount,
			String picAddList,String CarNum,String JobNum,String operator,String operdeptid,String taskid) {

		// The id field takes the account's job number, separate from the JobNum argument; all
		// eleven values are quoted without escaping.
		String content = "{\"id\":\"%s\",\"ORDER\":\"%s\",\"WAYBILL\":\"%s\",\"PKGCOUNT\":\"%s\",\"PRINTPKGCOUNT\":\"%s\","
				+ "\"PICADDLIST\":\"%s\",\"CARNUM\":\"%s\",\"JOBNUM\":\"%s\",\"OPERATOR\":\"%s\",\"OPERDEPTID\":\"%s\","
				+ "\"TASKID\":\"%s\"}";
		// Any exception, from formatting through parsing, becomes a parameter-error Result, while
		// a null or empty body becomes a network-failure Result.
		try{
			content = String.format(content, account.getJobNum(),order,waybill,pkgcount,printPkgcount,
					picAddList,CarNum,JobNum,operator,operdeptid,taskid);
			Map<String,String> params = buildParam("PHONE_SITE_WAYBILL_ACTION", content);
			String url = "http://203.0.113.10:8090/puma/api/waybillphoto/mobile/siteWaybill";
			String jsonResult = getPostJsonResult(url, params);
			if(StringUtil.isNullOrEmpty(jsonResult)){
				return new Result<List<String>>("网络连接失败！");
			}
			return JsonHelper.parseOrderPicture(jsonResult);
		}catch(Exception e){
			Log.e("Downloader", e.toString());
			return new Result<List<String>>("参数错误！");
		}
	}

	/* 重新拍照上传 */
	public Result<List<String>> updateOrderPicture(String waybill,String picAddList,String carnum,String jobnum,
			String operator,String operdeptid) {

		String content = "{\"id\":\"%s\",\"WAYBILL\":\"%s\","
				+ "\"PICADDLIST\":\"%s\",\"CARNUM\":\"%s\",\"JOBNUM\":\"%s\",\"OPERATOR\":\"%s\",\"OPERDEPTID\":\"%s\"}";
		try{
			content = String.format(content, account.getJobNum(),waybill,picAddList,carnum,jobnum,operator,operdeptid);
			Map<String,String> params = buildParam("PHONE_WAYBILL_RESHOOT_ACTION", content);
			String url = "http://203.0.113.10:8090/puma/api/waybillphoto/mobile/waybillReshoot";
			String jsonResult = getPostJsonResult(url, params);
			if(StringUtil.isNullOrEmpty(jsonResult)){
				return new Result<List<String>>("网络连接失败！");
			}
			return JsonHelper.parseOrderPicture(jsonResult);
		}catch(Exception e){
			Log.e("Downloader", e.toString());
			return new Result<List<String>>("参数错误！");
		}
	}

	/**
	 * Wraps the JSON content with a local-time timestamp in yyyy-MM-dd HH:mm:ss form, the action
	 * name and three fixed values. getPostJsonResult then sends all six as form fields in
	 * unspecified order.
	 */
	private Map<String,String> buildParam(String action,String content){
		Date now=new Date();
		SimpleDateFormat simpleDateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String curTimestamp = simpleDateFormat.format(now);

		Map<String,String> params = new HashMap<String,String>(6);
		params.put("content", content);
		params.put("timestamp", curTimestamp);
		params.put("digest", "1000002");
		params.put("action", action);
		params.put("sourceid", "1000002");
		params.put("appkey", "321");
		return params;
	}

	public ArrayList<ControlSwitch> getControlSwitch() {
		String result;
		// When the job number is null or empty, the literal text '' (two apostrophes) is sent as
		// jobnum instead of the parameter being left out.
		if(account.getJobNum() != null && account.getJobNum().length() > 0){
			result = getGetJsonResult("http://203.0.113.10:8090/puma/api/controlswitch/list?jobnum="+account.getJobNum(), null);
		}else{
			result = getGetJsonResult("http://203.0.113.10:8090/puma/api/controlswitch/list?jobnum=''", null);
		}
		if(!StringUtil.isNullOrEmpty(result))
			return JsonHelper.getControlSwitch(result);
		return null;
	}


	/*
	 * 异常反馈
	 */
	public Result<List<String>> sendFeekback(String BillID, String TaskNo, String TaskType, String EXCETYPE, String ExceName,String Remark, String Deptid, String Jobnum,
			String PersonName) {

		// Same content-and-buildParam pattern as the photo calls; the account's job number fills
		// id, and the Jobnum argument fills JOBNUM.
		String content = "{\"id\":\"%s\",\"BILLID\":\"%s\",\"TASKNO\":\"%s\",\"TASKTYPE\":\"%s\",\"EXCETYPE\":\"%s\","
				+ "\"EXCENAME\":\"%s\",\"REMARK\":\"%s\",\"DEPTID\":\"%s\",\"JOBNUM\":\"%s\",\"PERSONNAME\":\"%s\"}";
		try{
			content = String.format(content, account.getJobNum(),BillID,TaskNo,TaskType,EXCETYPE,
					ExceName,Remark,Deptid,Jobnum,PersonName);
			Map<String,String> params = buildParam("PHONE_EXCEPTION_FEEDBACK_ACTION", content);
			String url = "http://203.0.113.10:8090/puma/api/feedback/mobile/feedbackException";
			String jsonResult = getPostJsonResult(url, params);
			if(StringUtil.isNullOrEmpty(jsonResult)){
				return new Result<List<String>>("网络连接失败！");
			}
			// Parsed with JsonHelper.parseResult rather than the photo parser.
			return JsonHelper.parseResult(jsonResult);
		}catch(Exception e){
			Log.e("Downloader", e.toString());
			return new Result<List<String>>("参数错误！");
		}
	}

	/*
	 * 签收异常位置
	 */
	public Result<List<String>> singPositionException(String waybillid, String TaskNo, float distance,String deptid, String jobNum) {

		String content = "{\"id\":\"%s\",\"WAYBILLID\":\"%s\",\"TASKNO\":\"%s\",\"DISTANCE\":\"%s\",\"DEPTID\":\"%s\","
				+ "\"JOBNUM\":\"%s\"}";
		try{
			// distance is a float rendered by %s, so 12.5f is sent as the quoted string 12.5.
			content = String.format(content, account.getJobNum(),waybillid,TaskNo,distance,deptid,jobNum);
			Map<String,String> params = buildParam("PHONE_SING_POSITION_EXCEPTION_ACTION", content);
			String url = "http://203.0.113.10:8090/puma/api/singposition/mobile/singPositionException";
			String jsonResult = getPostJsonResult(url, params);
			if(StringUtil.isNullOrEmpty(jsonResult)){
				return new Result<List<String>>("网络连接失败！");
			}
			return JsonHelper.parseResult(jsonResult);
		}catch(Exception e){
			Log.e("Downloader", e.toString());
			return new Result<List<String>>("参数错误！");
		}
	}

	/*
	 * 消息
	 */
	public Result<Page> getMessage(String page, String state, String jobnum) {
		try{
			Map<String,String> params = new HashMap<String, String>();
			params.put("state", state);
			params.put("jobnum", jobnum);
			// page is appended as the last path segment, so list gives …/mobile/list. An empty
			// state or jobnum is left out of the query by encodeParame.
			String url = "http://203.0.113.10:8090/puma/api/messagestate/mobile/" + page;
			String jsonResult = getGetJsonResult(url, params);
			if(StringUtil.isNullOrEmpty(jsonResult)){
				return new Result<Page>("网络连接失败！");
			}
			return JsonHelper.parseMessage(jsonResult);
		}catch(Exception e){
			Log.e("Downloader", e.toString());
			return new Result<Page>("参数错误！");
		}
	}

	/*
	 * 消息处理
	 */
	public Result<List<String>> updateMessage(int id, String state) {
		String content = "{\"JOBNUM\":\"%s\",\"ID\":\"%s\",\"STATE\":\"%s\"}";
		try{
			// id is an int rendered by %s, so 42 is sent as the quoted string 42.
			content = String.format(content, account.getJobNum(), id, state);
			Map<String,String> params = buildParam("PHONE_MESSAGE_STATE_UPDATE_ACTION", content);

			String url = "http://203.0.113.10:8090/puma/api/messagestate/mobile/messageStateUpdate";
			String jsonResult = getPostJsonResult(url, params);
			if(StringUtil.isNullOrEmpty(jsonResult)){
				return new Result<List<String>>("网络连接失败！");
			}
			return JsonHelper.parseResult(jsonResult);
		} catch (Exception e) {
			Log.e("Downloader", e.toString());
			return new Result<List<String>>("参数错误！");
		}
	}

	/*
	 * 提货码
	 */
	public Result<List<String>> deliveryPwd(String waybillid, String identifycode) {
		try{
			// Posts a bare content field, without the timestamp, action and fixed fields that
			// buildParam adds.
			Map<String,String> params = new HashMap<String, String>(1);
			String content = "{\"JOBNUM\":\"%s\",\"WAYBILLID\":\"%s\",\"IDENTIFYCODE\":\"%s\"}";
			content = String.format(content, account.getJobNum(), waybillid, identifycode);
			params.put("content", content);
			String url = "http://203.0.113.10:8090/puma/api/query/mobile/pickupIdentify";
			String jsonResult = getPostJsonResult(url, params);
			if(StringUtil.isNullOrEmpty(jsonResult)){
				return new Result<List<String>>("网络连接失败！");
			}
			// Parsed with JsonHelper.parseIdentifyResult; network failure and parameter errors map
			// to the same messages as the other Result methods.
			return JsonHelper.parseIdentifyResult(jsonResult);
		} catch (Exception e) {
			Log.e("Downloader", e.toString());
			return new Result<List<String>>("参数错误！");
		}
	}

	/**
	 * [获取异常类型及异常反馈的位置]
	 * 
	 * @return [List<ExceptionType>]
	 */
	public Result<List<ExceptionType>> getExceptionType() {
		try {
			// This path has no mobile segment, and the job number is appended unencoded; an empty
			// body yields the network-failure Result.
			String url = "http://203.0.113.10:8090/puma/api/exceptiontype/list?jobnum="
					+ account.getJobNum();
			String result = getGetJsonResult(url, null);

			if (StringUtil.isNullOrEmpty(result)) {
				return new Result<List<ExceptionType>>("网络连接失败！");
			}
			return JsonHelper.parseExceptionType(result);
		} catch (Exception e) {
			Log.e("Downloader", e.toString());
			return new Result<List<ExceptionType>>("参数错误！");
		}
	}

}
