package com.obdarex.data;

/**
 * Plain holder, not an ORMLite table. Every value is text, counts and sums included, so arithmetic
 * needs parsing first. The fields are package-private, so code in com.obdarex.data can set them
 * without the setters.
 */
public class Transferno {
		//创建时间,创建人,中转单号
		String CREATEDATE,CREATOR,RELAYBILLID,RELAYBILLTYPE,PKGCOUNTSUM,ARRIVENET,WEIGHTSUM,VOLUMESUM;
		
		String DEPT;//所属部门
		
		public String getDEPT() {
			return DEPT;
		}
		public void setDEPT(String dEPT) {
			DEPT = dEPT;
		}
		public String getVOLUMESUM() {
			return VOLUMESUM;
		}
		public void setVOLUMESUM(String vOLUMESUM) {
			VOLUMESUM = vOLUMESUM;
		}
		public String getWEIGHTSUM() {
			return WEIGHTSUM;
		}
		public void setWEIGHTSUM(String wEIGHTSUM) {
			WEIGHTSUM = wEIGHTSUM;
		}
		public String getARRIVENET() {
			return ARRIVENET;
		}
		public void setARRIVENET(String aRRIVENET) {
			ARRIVENET = aRRIVENET;
		}
		public String getPKGCOUNTSUM() {
			return PKGCOUNTSUM;
		}
		public void setPKGCOUNTSUM(String pKGCOUNTSUM) {
			PKGCOUNTSUM = pKGCOUNTSUM;
		}
		public String getRELAYBILLTYPE() {
			return RELAYBILLTYPE;
		}
		public void setRELAYBILLTYPE(String rELAYBILLTYPE) {
			RELAYBILLTYPE = rELAYBILLTYPE;
		}
		public String getCREATOR() {
			return CREATOR;
		}
		public void setCREATOR(String cREATOR) {
			CREATOR = cREATOR;
		}
		public String getRELAYBILLID() {
			return RELAYBILLID;
		}
		public void setRELAYBILLID(String rELAYBILLID) {
			RELAYBILLID = rELAYBILLID;
		}
		public String getCREATEDATE() {
			return CREATEDATE;
		}
		public void setCREATEDATE(String cREATEDATE) {
			CREATEDATE = cREATEDATE;
		}
		
}
