/*
 * One ORMLite row of the transtype table: an id and a name.
 */
package com.obdarex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 运输方式。ORMLite table "transtype".
 */
@DatabaseTable(tableName="transtype")
public class TransType {
	/**
	 * The caller sets this key; ORMLite does not generate it.
	 */
	@DatabaseField(id = true)
	private int id;
	@DatabaseField
	private String name;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
