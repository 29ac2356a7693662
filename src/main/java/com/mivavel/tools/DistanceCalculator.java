package com.mivavel.tools;

/**
 * 计算两点间的球面距离（km）
 */
public class DistanceCalculator {
	/**
	 * Mean earth radius in km.
	 */
	private static final double EARTH_RADIUS = 6371.0;

	/**
	 * Great-circle distance in km between (lon1, lat1) and (lon2, lat2), in degrees. The first
	 * point is the stored own position; while none is stored (null), the distance is 0.
	 */
	public static double calculateDistance(Double lon1, Double lat1, double lon2, double lat2) {
		if (lon1 == null || lat1 == null) {
			return 0;
		}
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double dLat = radLat2 - radLat1;
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(radLat1) * Math.cos(radLat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
