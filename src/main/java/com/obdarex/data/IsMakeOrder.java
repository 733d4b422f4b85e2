/*
 * ORMLite entity for the table ismakeorder, with two public text columns and matching accessors.
 */
package com.obdarex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 是否制单
 *
 */
@DatabaseTable(tableName="ismakeorder")
public class IsMakeOrder {
	/** id **/
	@DatabaseField
	public String ID;
	
	/** 是否制作电子单 **/
	@DatabaseField
	public String isorder;
	
	/**
	 * ID is not marked id = true, so ORMLite's id-based DAO calls cannot use it.
	 */
	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		this.ID = iD;
	}
	
	public String getIsorder() {
		return isorder;
	}

	public void setIsorder(String isorder) {
		this.isorder = isorder;
	}
}
