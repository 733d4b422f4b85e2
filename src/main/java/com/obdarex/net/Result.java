package com.obdarex.net;

/**
 * 接口返回结果: the reply's RESULTCODE, REASON and TASKUPDATE, the parsed object, or the
 * client-side failure text (exception) when there was no usable reply.
 */
public class Result<T> {
	private String resultCode;
	private String reason;
	private String taskUpdate;
	private String exception;
	private T object;

	public Result() {
	}

	public Result(String exception) {
		this.exception = exception;
	}

	public String getResultCode() {
		return resultCode;
	}
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}
	public String getReason() {
		return reason;
	}
	public void setReason(String reason) {
		this.reason = reason;
	}
	public String getTaskUpdate() {
		return taskUpdate;
	}
	public void setTaskUpdate(String taskUpdate) {
		this.taskUpdate = taskUpdate;
	}
	public String getException() {
		return exception;
	}
	public void setException(String exception) {
		this.exception = exception;
	}
	public T getObject() {
		return object;
	}
	public void setObject(T object) {
		this.object = object;
	}
}
