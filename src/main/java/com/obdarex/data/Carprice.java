/*
 * Serializable bean of twelve string fields, each exposed through a plain getter and setter, with
 * no validation or conversion.
 */
package com.obdarex.data;

import java.io.Serializable;

public class Carprice implements Serializable{
	/**
	 * Fixed at 1L, so serialized copies stay readable after fields are added or removed: missing
	 * fields come back null and unknown ones are ignored. Change it only to reject old data on
	 * purpose.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * All rates and limits are text, so any numeric parsing and range checks happen outside this
	 * class.
	 */
	private String result;
	private String signoff;
	private String initstat;
	/**
	 * Both rate fields stay null until set, so readers must handle a missing value before parsing.
	 */
	private String weightrate;
	private String paylimit;
	private String instlimit;
	private String runeff;
	private String target;
	private String minapack;
	private String linetype;
	private String volumerate;
	private String relaycity;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getSignoff() {
		return signoff;
	}

	public void setSignoff(String signoff) {
		this.signoff = signoff;
	}

	public String getInitstat() {
		return initstat;
	}

	public void setInitstat(String initstat) {
		this.initstat = initstat;
	}

	public String getWeightrate() {
		return weightrate;
	}

	public void setWeightrate(String weightrate) {
		this.weightrate = weightrate;
	}

	public String getPaylimit() {
		return paylimit;
	}

	public void setPaylimit(String paylimit) {
		this.paylimit = paylimit;
	}

	public String getInstlimit() {
		return instlimit;
	}

	public void setInstlimit(String instlimit) {
		this.instlimit = instlimit;
	}

	public String getRuneff() {
		return runeff;
	}

	public void setRuneff(String runeff) {
		this.runeff = runeff;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getMinapack() {
		return minapack;
	}

	public void setMinapack(String minapack) {
		this.minapack = minapack;
	}

	public String getLinetype() {
		return linetype;
	}

	public void setLinetype(String linetype) {
		this.linetype = linetype;
	}

	public String getVolumerate() {
		return volumerate;
	}

	public void setVolumerate(String volumerate) {
		this.volumerate = volumerate;
	}

	public String getRelaycity() {
		return relaycity;
	}

	public void setRelaycity(String relaycity) {
		this.relaycity = relaycity;
	}

}
