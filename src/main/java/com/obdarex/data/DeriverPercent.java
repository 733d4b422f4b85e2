/*
 * Serializable record of a task date, car number, service name and code, commission, several
 * counts, cargo weight and volume, and a task type, all held as strings with plain accessors.
 */
package com.obdarex.data;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime computes one from the class shape, and any field
 * change makes older serialized copies unreadable.
 */
public class DeriverPercent implements Serializable {

	    private String taskdate;
		public String getTaskdate() {
			return taskdate;
		}
		public void setTaskdate(String taskdate) {
			this.taskdate = taskdate;
		}
		public String getCarno() {
			return carno;
		}
		public void setCarno(String carno) {
			this.carno = carno;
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
		public String getCommision() {
			return commision;
		}
		public void setCommision(String commision) {
			this.commision = commision;
		}
		/**
		 * Counts and measures are kept as strings, so summing or comparing them needs parsing
		 * first; null is returned for anything not set.
		 */
		public String getDdnumcount() {
			return ddnumcount;
		}
		public void setDdnumcount(String ddnumcount) {
			this.ddnumcount = ddnumcount;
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
		 * The task type is a raw code; it is not looked up to a name here.
		 */
		public String getTasktype() {
			return tasktype;
		}
		public void setTasktype(String tasktype) {
			this.tasktype = tasktype;
		}
		private String carno;
		private String servicename;
		private String servicecode;
		private String commision;
		private String ddnumcount;
		private String cargocount;
		private String cargoweight;
		private String cargovolume;
		private String tasktype;
}
