/*
 * Holds the sign-off result for one shipment: the bill number, sign flag, signer, ID type and
 * number, scan flag, exception text, amount collected and delivery task id. It is a plain bean
 * with no ORMLite mapping, and every value, including the amount, is a String.
 */
package com.obdarex.data;

/**
 * 用于签收回传的类
 */
public class SignState {
	
	//存储单号
	private String number;
	
	//签收标志(正常、缺 破损、拒收、错分、其他) 正常传0
	private String signState;
	
	//签收人
	private String signer;
	
	//证件类型  01：身份证 02其他
	private String certificatesType;
	
	//证件号码
	private String certificatesNo;
	
	//是否通过扫描上传运单  Y- 上传过N-未上传过
	private String isScan;
	
	//异常描述 
	private String exceptions;
	
	//实际收款金额(元) 
	private String realPrice;
	
	//派送任务ID
	private String delbillId;
	
	
	
	public String getNumber() {
		return number;
	}
	public void setNumber(String number) {
		this.number = number;
	}
	
	
	
	
	/**
	 * The amount stays as the caller's text. It is not parsed or range-checked here, so "12.50"
	 * and "abc" are both accepted.
	 */
	public String getRealPrice() {
		return realPrice;
	}
	public void setRealPrice(String realPrice) {
		this.realPrice = realPrice;
	}
	public String getSignState() {
		return signState;
	}
	public void setSignState(String signState) {
		this.signState = signState;
	}
	public String getSigner() {
		return signer;
	}
	public void setSigner(String signer) {
		this.signer = signer;
	}
	
	
	public String getCertificatesType() {
		return certificatesType;
	}
	public void setCertificatesType(String certificatesType) {
		this.certificatesType = certificatesType;
	}
	public String getCertificatesNo() {
		return certificatesNo;
	}
	public void setCertificatesNo(String certificatesNo) {
		this.certificatesNo = certificatesNo;
	}
	public String getIsScan() {
		return isScan;
	}
	public void setIsScan(String isScan) {
		this.isScan = isScan;
	}
	/**
	 * The accessor pair is named Exceptiondes while the field is exceptions. Bean-based tools
	 * therefore see a property called exceptiondes, and field-based serializers see exceptions.
	 */
	public String getExceptiondes() {
		return exceptions;
	}
	public void setExceptiondes(String exceptiondes) {
		this.exceptions = exceptiondes;
	}
	public String getDelbillId() {
		return delbillId;
	}
	public void setDelbillId(String delbillId) {
		this.delbillId = delbillId;
	}
	

}
