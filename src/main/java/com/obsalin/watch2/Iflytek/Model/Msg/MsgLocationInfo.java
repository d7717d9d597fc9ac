/*
 * Holds one location fix reported with a message: latitude and longitude as text that may carry a
 * direction letter, accuracy, fix time and fix type. getConverterLatLon turns the text into signed
 * degrees and converts them from GPS coordinates into the AMap map coordinate system. getAddress
 * starts an asynchronous reverse-geocode query whose result comes back to this object through the
 * GeocodeSearch listener methods.
 */
package com.obsalin.watch2.Iflytek.Model.Msg;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.obsalin.watch2.Iflytek.Utility.LocalUtil.DateTimeUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class MsgLocationInfo implements Serializable, GeocodeSearch.OnGeocodeSearchListener {

    private static final long serialVersionUID = 2350133260192759316L;

    public static final SimpleDateFormat TIME_SDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public static final int LOCATION_TYPE_INVALID = 0;//无效数据
    public static final int LOCATION_TYPE_GPS = 1;//GPS定位
    public static final int LOCATION_TYPE_LBS = 2;//LBS定位
    public static final int LOCATION_TYPE_BEIDOU = 5;//北斗定位

    private String lat;//纬度 可带方向字母 N(北纬)或S(南纬)
    private String lon;//经度 可带方向字母 E(东经)或W(西经)
    private int accuracy;//定位精度
    private String time;//定位计算时间
    private int type;//定位类型 1-GPS定位(GPS),2-lbs定位(LBS),5-北斗定位

    public MsgLocationInfo() {

    }

    /**
     * Plain field copy; all fields are Strings or ints, so nothing is shared that could be changed
     * through the source.
     */
    public MsgLocationInfo(MsgLocationInfo msgLocationInfo){
        setLat(msgLocationInfo.getLat());
        setLon(msgLocationInfo.getLon());
        setAccuracy(msgLocationInfo.getAccuracy());
        setTime(msgLocationInfo.getTime());
        setType(msgLocationInfo.getType());
    }

    /**
     * A null or empty object leaves every field at its default, null strings and zero numbers, so
     * type reads as LOCATION_TYPE_INVALID.
     */
    public MsgLocationInfo(JSONObject resJO) {
        if (resJO == null || resJO.isEmpty()) {
            return;
        }
        setLat(resJO.getString("lat"));
        setLon(resJO.getString("lon"));
        setAccuracy(resJO.getIntValue("accuracy"));
        String time = resJO.getString("calctime");
        setTime(DateTimeUtils.getDate(time, TIME_SDF));
        setType(resJO.getIntValue("type"));
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLat() {
        return lat;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLon() {
        return lon;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTime() {
        return time;
    }

    /**
     * GPS坐标转换为高德地图坐标
     */
    public LatLng getConverterLatLon(Context context) {
        // Fallbacks if parsing fails: a bad longitude leaves both values at 0, while a bad
        // latitude keeps the already parsed longitude and leaves latitude at 0.
        double lon = 0;
        double lat = 0;
        try {
            // 去掉方向字母后再解析
            lon = Double.parseDouble(getLon().replace("W", "").replace("E", ""));
            // A W letter means west, so the value is negated; for example "113.9W" is stripped to
            // 113.9 and becomes -113.9. Only uppercase direction letters are recognised.
            if (getLon().contains("W")) {
                lon = -lon;
            }
            lat = Double.parseDouble(getLat().replace("N", "").replace("S", ""));
            // S likewise gives a negative latitude, so "22.5S" becomes -22.5.
            if (getLat().contains("S")) {
                lat = -lat;
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        LatLng gpsLatLng = new LatLng(lat, lon);
        CoordinateConverter converter = new CoordinateConverter(context);
        // Declares the input as GPS coordinates so the converter maps it into AMap's coordinate
        // system before convert is called.
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(gpsLatLng);
        LatLng convertLatLng = converter.convert();
        return convertLatLng;
    }

    /**
     * Unlike getConverterLatLon, this parses lat and lon directly, so both must be plain numbers
     * without direction letters. Nothing is returned; the result arrives later in
     * onRegeocodeSearched.
     */
    public void getAddress(Context context) {
        LatLonPoint latLonPoint = new LatLonPoint(Double.parseDouble(getLat()), Double.parseDouble(getLon()));
        GeocodeSearch geocoderSearch = new GeocodeSearch(context);
        // The listener is registered before the query starts so the asynchronous result has a
        // receiver.
        geocoderSearch.setOnGeocodeSearchListener(this);
        // 200 is the search radius around the point, and GeocodeSearch.GPS declares the
        // coordinate system of the point.
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.GPS);
        geocoderSearch.getFromLocationAsyn(query);
    }

    /**
     * Receives the result of the query started by getAddress; the address is looked at only when
     * rCode is 1000 and every level of the result is non-null.
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int rCode) {
        if (rCode == 1000) {
            if (regeocodeResult != null && regeocodeResult.getRegeocodeAddress() != null
                    && regeocodeResult.getRegeocodeAddress().getFormatAddress() != null) {

            }
        }
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
        if (rCode == 1000) {
            if (geocodeResult != null && geocodeResult.getGeocodeAddressList() != null &&
                    geocodeResult.getGeocodeAddressList().size() > 0) {

            }
        }
    }
}
