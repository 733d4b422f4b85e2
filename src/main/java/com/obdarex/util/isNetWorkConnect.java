/*
 * Reports whether any network listed by ConnectivityManager is in the CONNECTED state. It returns
 * false when the service or its list is unavailable.
 */
package com.obdarex.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class isNetWorkConnect {
	/**
	 * 判断网络是否连通
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cManager != null) {
			NetworkInfo[] mnInfo = cManager.getAllNetworkInfo();
			if (mnInfo != null) {
				for (int i = 0; i < mnInfo.length; i++) {
					// The first connected entry ends the scan. CONNECTING and all other states
					// count as not connected.
					if (mnInfo[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
