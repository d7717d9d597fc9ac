/*
 * Converts map coordinates between WGS-84 and GCJ-02. gpsToAMap takes text coordinates and hands
 * them to AMap's CoordinateConverter. gcj02ToGps84 computes the reverse offset itself with the
 * polynomial-and-sine formulas in transformLat and transformLon. The two directions share only the
 * constants below.
 */
package com.obsalin.watch2.Iflytek.Utility.LocalUtil;

import android.content.Context;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import java.util.HashMap;
import java.util.Map;

/**
 * 坐标转换：高德地图使用的 GCJ-02 与手表、服务器使用的 WGS-84 互转
 */
public class PositionUtils {

    /**
     * A WGS-84 position as text (unparsable text counts as 0), converted for AMap.
     */
    public static LatLng gpsToAMap(Context context, String lat, String lon) {
        CoordinateConverter converter = new CoordinateConverter(context);
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(parseDouble(lat), parseDouble(lon)));
        return converter.convert();
    }

    /**
     * Null also gives 0, because the NullPointerException is caught like any other parse error.
     */
    private static double parseDouble(String value) {
        try {
            return Double.parseDouble(value);
        } catch (Exception e) {
            return 0;
        }
    }

    private static final double PI = 3.1415926535897932384626;
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * Returns "lat" and "lon". Points outside China are returned unchanged, as GCJ-02 equals
     * WGS-84 there.
     */
    public static Map<String, Double> gcj02ToGps84(double lat, double lon) {
        Map<String, Double> result = new HashMap<>();
        if (outOfChina(lat, lon)) {
            result.put("lat", lat);
            result.put("lon", lon);
            return result;
        }
        // The formulas take the point relative to longitude 105 and latitude 35: lat 39.9, lon
        // 116.4 gives x = 11.4, y = 4.9.
        double dLat = transformLat(lon - 105.0, lat - 35.0);
        double dLon = transformLon(lon - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        // magic depends on the latitude, so the same raw offset becomes a different number of
        // degrees at different latitudes; the longitude offset is further divided by
        // cos(latitude).
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * PI);
        dLon = (dLon * 180.0) / (A / sqrtMagic * Math.cos(radLat) * PI);
        // lat * 2 - (lat + dLat) is lat - dLat: the offset estimated at the input point is
        // subtracted in a single step, with no iteration.
        result.put("lat", lat * 2 - (lat + dLat));
        result.put("lon", lon * 2 - (lon + dLon));
        return result;
    }

    private static boolean outOfChina(double lat, double lon) {
        // A plain latitude/longitude rectangle: lat 60 is above 55.8271, so the point is returned
        // unchanged.
        return lon < 72.004 || lon > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }

    private static double transformLat(double x, double y) {
        // Math.abs keeps the square root real for points west of longitude 105, where x is
        // negative.
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * PI) + 40.0 * Math.sin(y / 3.0 * PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * PI) + 320 * Math.sin(y * PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLon(double x, double y) {
        // Same shape as transformLat, but its constant, weights and sine terms depend on x
        // (longitude) where transformLat's depend on y.
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * PI) + 20.0 * Math.sin(2.0 * x * PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * PI) + 40.0 * Math.sin(x / 3.0 * PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * PI) + 300.0 * Math.sin(x / 30.0 * PI)) * 2.0 / 3.0;
        return ret;
    }
}
