/*
 * Tracks punch states in a map from punch code to state string, shared through a lazily created
 * singleton. Each method creates the map on first use, so setMap is never required first.
 * isCouldPunch reads the states that updatePunch writes, and getState returns "" for any code with
 * no entry.
 */
package com.obdarex.taskmanager;

import java.util.HashMap;
import java.util.Map;

public class CarpunchManager {

	private static CarpunchManager carpunchManager;
	private Map map;


	public Map getMap() {
		return map;
	}

	public void setMap(Map map) {
		this.map = map;
	}

	private CarpunchManager() {
	}

	public static CarpunchManager getInstance() {

		if (carpunchManager == null) {
			carpunchManager = new CarpunchManager();
		}
		return carpunchManager;
	}

	/**
	 * 判断是否可以打卡：状态不为"2"且已有打卡状态为"1"(已上班)时不能打卡
	 * 
	 * @return 是否可以打卡
	 */
	public boolean isCouldPunch(String punchState) {
		boolean couldPunch = true;

		if (map == null) {
			map = new HashMap(5);
		}
		// A request with state "2" is always allowed. Any other state is refused while some stored
		// entry equals "1".
		if (!punchState.equals("2")) {
			if (map.containsValue("1"))// 已上班
			{
				couldPunch = false;
			}

		}

		return couldPunch;
	}
	/**
	 * 更新打卡状态
	 * 
	 * @param punch
	 *            ，打卡编号
	 * @param State
	 *            ，打卡状态
	 */
	public void updatePunch(String punch, String State) {

		if (map == null) {
			map = new HashMap(5);
		}
		map.put(punch, State);
	}

	/**
	 * 获取打卡状态
	 * @param Code
	 * @return 打卡状态，无记录时为空字符串
	 */
	public String getState(String Code){
		
		if (map == null) {
			map = new HashMap(5);
		}
		
		try {
			String state = (String) map.get(Code);
			if (state==null) return "";
			return state;
		} catch (Exception e) {
		}
		return "";
	}
}
