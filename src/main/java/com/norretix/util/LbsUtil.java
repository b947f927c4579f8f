package com.norretix.util;

import com.norretix.lbs.GpsLocation;

import net.solsalio.microfloat.MicroDouble;

public class LbsUtil {
    public static final double Rc = 6378137.0;           //赤道半径
    public static final double Rj = 6356725.0;           //极半径
    public static final double PI = 3.14159265;          // Pi

    /** 根据经纬度及距离算出四边形 */
    public static double calSurroundedBoundary(GpsLocation aCentral, double aDistance, GpsLocation aTopLeft, GpsLocation aBottomRight) {
        // 随意定义经纬度差数
        double diff_latitude  = 1.0;
        double diff_longitude = 1.0;
        double distance = 1.0;

        // 获取经度偏量
        aTopLeft.changeLocation(aCentral._latitude, (aCentral._longitude + diff_longitude));
        distance = calDistance(aCentral._latitude, aCentral._longitude, aTopLeft._latitude, aTopLeft._longitude);
        diff_longitude = diff_longitude * (aDistance / distance);
        // 获取纬度偏量
        aTopLeft.changeLocation((aCentral._latitude + diff_latitude), aCentral._longitude);
        distance = calDistance(aCentral._latitude, aCentral._longitude, aTopLeft._latitude, aTopLeft._longitude);
        diff_latitude = diff_latitude * (aDistance / distance);

        // 设置左上、右下点
        aTopLeft.changeLocation((aCentral._latitude + diff_latitude), (aCentral._longitude - diff_longitude));
        aBottomRight.changeLocation((aCentral._latitude - diff_latitude), (aCentral._longitude + diff_longitude));

        // 计算误差（单位：公里）
        distance = calDistance(aCentral._latitude, aCentral._longitude, aTopLeft._latitude, aTopLeft._longitude);
        return (distance - aDistance);
    }

    /** calculate the distance with the parameters of (lat1, lon1) and (lat2, lon2) */
    public static double calDistance(double aFirstLat, double aFirstLon, double aSecondLat, double aSecondLon){
        return calDistance(new GpsLocation(aFirstLat, aFirstLon), new GpsLocation(aSecondLat, aSecondLon));
    }

    /** calculate the distance with the parameters of lloc and rloc */
    public static double calDistance(GpsLocation lloc, GpsLocation rloc){
        //计算两点的经度差与纬度差
        double  dx = (rloc._radLongitude - lloc._radLongitude) * lloc._ed;
        double  dy = (rloc._radLatitude  - lloc._radLatitude)  * lloc._ec;

        //距离（单位：公里）, PS：勾股定理
        return (Math.sqrt(dx * dx + dy * dy) / 1000.0);
    }

    /** calculate the angle (from start point to end point) with the parameters of (lat1, lon1) and (lat2, lon2) */
    public static double calAngle(double aFirstLat, double aFirstLon, double aSecondLat, double aSecondLon){
        return calAngle(new GpsLocation(aFirstLat, aFirstLon), new GpsLocation(aSecondLat, aSecondLon));
    }

    /** calculate the angle (from start point to end point) with the parameters of lloc and rloc */
    public static double calAngle(GpsLocation lloc, GpsLocation rloc) {
        // 计算二线段与地理正北方向的角度差值, 计算两点旋转角度
        double  dx = (rloc._radLongitude - lloc._radLongitude) * lloc._ed;
        double  dy = (rloc._radLatitude  - lloc._radLatitude)  * lloc._ec;
        double  dLo = rloc._longitude - lloc._longitude;
        double  dLa = rloc._latitude  - lloc._latitude;   // in fact, it's same to use dy.
        // 计算第一点与第二点连线与地理正北向角度差值
        double dAngle = Double.longBitsToDouble(MicroDouble.atan(Double.doubleToLongBits(Math.abs(dx / dy)))) * 180.0 / PI;
        if ((dLo > 0) && (dLa <= 0)) {
            dAngle = 90 - dAngle + 90;
        } else if ((dLo <= 0) && (dLa < 0)) {
            dAngle = dAngle + 180;
        } else if ((dLo < 0) && (dLa >= 0)) {
            dAngle = 90 - dAngle + 270;
        }
        return dAngle;
    }

    /** calculate whether the location falls into a specific region */
    public static boolean isLocatedInRegion(GpsLocation[] aVertices, GpsLocation aLocation) {
        boolean inpoly = false;
        boolean cross_boundry = false;
        boolean has_plus_lon  = false;
        boolean has_minus_lon = false;
        GpsLocation[] theVertices = new GpsLocation[aVertices.length];
        GpsLocation   theLocation = (GpsLocation) aLocation.clone();
        for (int idx = 0; idx < aVertices.length; idx++) {
            theVertices[idx] = (GpsLocation)aVertices[idx].clone();
        }

        // Check whether the region cross the longitude boundary of Pacific Ocean.
        for (int idx = 0; idx < theVertices.length; idx++) {
            if (theVertices[idx]._longitude >= 120.0) {
                has_plus_lon  = true;
            } else if (theVertices[idx]._longitude < -120.0) {
                has_minus_lon = true;
            }
            if (has_plus_lon && has_minus_lon) {
                cross_boundry = true;
            }
        }

        // For cross longitude boundary region, to convert minus longitude
        // value into positive value.
        if (cross_boundry) {
            for (int idx = 0; idx < theVertices.length; idx++) {
                if (theVertices[idx]._longitude < 0.0) {
                    theVertices[idx]._longitude = theVertices[idx]._longitude + 360.0;
                }
            }
            // If the test location locate on the other side of longitude boundary, convert it also.
            if (theLocation._longitude < 0.0) {
                theLocation._longitude = theLocation._longitude + 360.0;
            }
        }

        // To check whether the location falls into region or not
        for (int i = 0, j = theVertices.length - 1; i < theVertices.length; j = i++) {
            if (((theVertices[i]._latitude <= theLocation._latitude) && (theLocation._latitude < theVertices[j]._latitude)) ||
                ((theVertices[j]._latitude <= theLocation._latitude) && (theLocation._latitude < theVertices[i]._latitude))) {
                if (theLocation._longitude < (theVertices[j]._longitude - theVertices[i]._longitude) *
                                             (theLocation._latitude  - theVertices[i]._latitude) /
                                             (theVertices[j]._latitude - theVertices[i]._latitude) + theVertices[i]._longitude) {
                    inpoly = (inpoly ? false : true);
                }
            }
        }

        // For cross longitude boundary region, to convert region & location to original longitude value.
        if (cross_boundry) {
            for (int idx = 0; idx < theVertices.length; idx++) {
                if (theVertices[idx]._longitude > 180.0) {
                    theVertices[idx]._longitude = theVertices[idx]._longitude - 360.0;
                }
            }
            // If the test location locate on the other side of longitude boundary, convert it also.
            if (theLocation._longitude > 0.0) {
                theLocation._longitude = theLocation._longitude - 360.0;
            }
        }

        // Return the final result.
        return inpoly;
    }
}
