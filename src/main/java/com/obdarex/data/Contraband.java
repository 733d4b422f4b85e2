/*
 * ORMLite entity for the table contraband, with a single text column.
 */
package com.obdarex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@SuppressWarnings("serial")
@DatabaseTable(tableName = "contraband")
public class Contraband implements Serializable{
	/**
	 * Equals the column name ORMLite takes from the field below; with no id field declared,
	 * id-based DAO calls are unavailable.
	 */
	public static final String CONTRABANDNAME = "contraband";
	@DatabaseField
	private String contraband;

	public String getContraband() {
		return contraband;
	}

	public void setContraband(String contraband) {
		this.contraband = contraband;
	}

}
