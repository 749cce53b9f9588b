/*
 * Converts one coordinate pair between two map systems with a fixed closed-form formula and stores
 * nothing.
 */
package com.mirifen.service.bdwmExpress;

/**
 * 坐标转换：火星坐标系 (GCJ-02) 转百度坐标系 (BD-09)
 */
public class GPSUtil {

    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    /**
     * Returns {lng, lat}. For (0, 0), z is 0 and theta is 0.000003, so the result is (0.0065,
     * 0.006).
     */
    public static double[] gcj02_To_Bd09(double lng, double lat) {
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * X_PI);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * X_PI);
        double bdLng = z * Math.cos(theta) + 0.0065;
        double bdLat = z * Math.sin(theta) + 0.006;
        return new double[]{bdLng, bdLat};
    }
}
