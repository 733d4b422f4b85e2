/*
 * Plain holder of one storage list and its two summary figures. amount and count are kept as the
 * strings received, so arithmetic on them needs parsing. listStorage stays null until it is set.
 */
package com.obdarex.data;

import java.util.ArrayList;

/**
 * 待入库货物及其合计.
 */
public class GetStorageNum {
	private String amount;
	private String count;
	private ArrayList<GetStorage> listStorage;
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getCount() {
		return count;
	}
	public void setCount(String count) {
		this.count = count;
	}
	public ArrayList<GetStorage> getListStorage() {
		return listStorage;
	}
	public void setListStorage(ArrayList<GetStorage> listStorage) {
		this.listStorage = listStorage;
	}
}
