/*
 * Serializable bean of eight string price and timing fields, each with a plain getter and setter.
 */
package com.obdarex.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java derives one from the class shape, and adding or
 * removing a field makes previously serialized instances unreadable.
 */
public class Airprice implements Serializable {
	private String initstat;
	private String minprice;
	private String target;
	private String propktime;
	private String producttype;
	private String prosgtime;
	private String norsigntm;
	/**
	 * Prices are held as text, and no numeric checks are made on them.
	 */
	private String publicprice;

	public String getInitstat() {
		return initstat;
	}

	public void setInitstat(String initstat) {
		this.initstat = initstat;
	}

	public String getMinprice() {
		return minprice;
	}

	
	public void setMinprice(String minprice) {
		this.minprice = minprice;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public String getPropktime() {
		return propktime;
	}

	public void setPropktime(String propktime) {
		this.propktime = propktime;
	}

	public String getProducttype() {
		return producttype;
	}

	public void setProducttype(String producttype) {
		this.producttype = producttype;
	}

	public String getProsgtime() {
		return prosgtime;
	}

	public void setProsgtime(String prosgtime) {
		this.prosgtime = prosgtime;
	}

	public String getNorsigntm() {
		return norsigntm;
	}

	public void setNorsigntm(String norsigntm) {
		this.norsigntm = norsigntm;
	}

	/**
	 * The accessor pair is spelled publuc but reads and writes publicprice, so JavaBeans-style
	 * tools see a property named publucprice.
	 */
	public String getPublucprice() {
		return publicprice;
	}

	public void setPublucprice(String publucprice) {
		this.publicprice = publucprice;
	}

}
