/*
 * Computes the great-circle distance in metres between two latitude/longitude points, using the
 * haversine formula on a spherical earth.
 */
package com.obdarex.util;

public class GetDistance {

	/** 地球平均半径(米) */
	private static final double EARTH_RADIUS = 6371000;

	/** 两点(纬度,经度)之间的距离，单位米 */
	public static double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		double a = Math.sin(Math.toRadians(lat2 - lat1) / 2);
		double b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		double h = a * a + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * b * b;
		return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(h));
	}
}
