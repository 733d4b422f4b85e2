/*
 * One node of a place tree stored by ORMLite. id is the row key the caller supplies. The tree
 * links go through placeId instead: the children of a place are the rows whose parentId equals its
 * placeId.
 */
package com.obdarex.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 地区信息。ORMLite table "areainfo"; a child's parentId is its parent's placeId, provinces have parentId 0.
 */
@DatabaseTable(tableName="areainfo")
public class AreaInfo {
	@DatabaseField(id = true)
	private int id;
	/**
	 * For example, a city row holds its province's placeId here.
	 */
	@DatabaseField
	private int parentId;
	@DatabaseField
	private int placeId;
	@DatabaseField
	private String placeName;
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getParentId() {
		return parentId;
	}
	public void setParentId(int parentId) {
		this.parentId = parentId;
	}
	public int getPlaceId() {
		return placeId;
	}
	public void setPlaceId(int placeId) {
		this.placeId = placeId;
	}
	public String getPlaceName() {
		return placeName;
	}
	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}
}
