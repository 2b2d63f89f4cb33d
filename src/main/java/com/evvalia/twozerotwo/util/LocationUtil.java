/*
 * Converts between kilometres and miles and turns a pair of coordinates, or a distance in metres,
 * into display text. The unit is miles when the stored country code equals
 * CountryCode.UNITEDSTATES and kilometres otherwise. The coordinate overloads compute metres and
 * pass them to the metre overload, which rounds them to whole metres and applies the unit and
 * rounding mode.
 */
package com.evvalia.twozerotwo.util;

import android.content.Context;

import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.com.data.CountryCode;
import com.evvalia.twozerotwo.pref.store.StoreM;

import java.text.DecimalFormat;

/**
 * 위치 계산 유틸
 */
public class LocationUtil {

    public enum UNIT {
        KILOMETER,
        MILE
    }

    public static double transKmToMiles(double km) {
        // A factor of 0.621371 miles per kilometre, the inverse of the 1.60934 used below.
        return km * 0.621371;
    }

    public static double transMilesToKm(double miles) {
        return miles * 1.60934;
    }

    public static double transMeterToMiles(double meter) {
        // Metres are converted to kilometres first; for example 1609 m gives about 0.99979 mi.
        return (meter / 1000) * 0.621371;
    }

    public static String distanceText(Context context, boolean oneRound_up, double myLat, double myLon, double otherLat, double otherLon) {
        return distanceText(context, getLocationUnit(context), oneRound_up, myLat, myLon, otherLat, otherLon);
    }

    public static UNIT getLocationUnit(Context context) {
        // An empty or missing stored code falls back to kilometres.
        String my_country_code = StoreM.getString(context, "tklgssqzddsnrgvmgvqjdsqflbc", "");
        UNIT unit = UNIT.KILOMETER;
        if(CountryCode.UNITEDSTATES.equals(my_country_code)) {
            unit = UNIT.MILE;
        }
        return unit;
    }

    /**
     * 위도 경도로 거리텍스트 계산
     *
     * @param context
     * @return
     */
    public static String distanceText(Context context, UNIT location_unit, boolean oneRound_up, double myLat, double myLon, double otherLat, double otherLon) {
        double orig_lat = myLat;
        double orig_lon = myLon;
        double dest_lat = otherLat;
        double dest_lon = otherLon;

        double Radius = 6371000; //m

        // Gives the central angle in radians between the two points by the spherical law of
        // cosines, with degrees converted to radians by multiplying by pi/180. Multiplying by the
        // mean Earth radius in metres gives the great-circle distance.
        double R = Math.acos((Math.sin(orig_lat * (Math.PI / 180.0)) * Math.sin(dest_lat * (Math.PI / 180.0))) + (Math.cos(orig_lat * (Math.PI / 180.0)) * Math.cos(dest_lat * (Math.PI / 180.0))) * Math.cos((orig_lon - dest_lon) * (Math.PI / 180.0)));

        double meters = Radius * R;
        return distanceText(context, location_unit, oneRound_up, meters);
    }

    /**
     * meter > 표시될 거리 라운드 내림 텍스트
     *
     * @param context
     * @return "m", "km" 또는 "mi" 단위 붙혀서 리턴
     */
    public static String distanceText(Context context, boolean oneRound_up, double meters) {
        return distanceText(context, getLocationUnit(context), oneRound_up, meters);
    }

    /**
     * meter > 표시될 거리 라운드 내림 텍스트
     *
     * @param context
     * @param oneRound_up 1km or 1mile 내림인지 올림 처리할지
     * @return "m", "km" 또는 "mi" 단위 붙혀서 리턴
     */
    public static String distanceText(Context context, UNIT location_unit, boolean oneRound_up, double meters) {
        String text = "";
        // Every branch below works on the distance rounded to whole metres.
        long long_meters = Math.round(meters);
        if(location_unit == UNIT.KILOMETER) {
            if(!oneRound_up) {
                double shortAccuracyKm = 0;
                //내림
                if(long_meters != 0) {
                    // long_meters / 1000 is integer division, so the value is already truncated:
                    // 1234 m gives 1 ("1km") and 850 m gives 0.
                    shortAccuracyKm = Math.floor(long_meters / 1000);
                }

                if(shortAccuracyKm == 0.0) {
                    // Below 1 km, distances under 100 m show GIB0152 with "100m", and 850 m shows
                    // "850m".
                    if(long_meters < 100) {
                        text = context.getString(R.string.GIB0152, 100 + "m");
                    } else {
                        text = long_meters + "m";
                    }
                } else {
                    DecimalFormat df = new DecimalFormat("#,###");
                    String str_dis = df.format(shortAccuracyKm);
                    text = str_dis + "km";
                }
            } else {
                double shortAccuracyKm = 0;
                //반올림
                if(long_meters != 0) {
                    // Rounds to the nearest kilometre: 1500 m gives 2 ("2km"), and 400 m gives 0,
                    // which shows GIB0152 with "1km".
                    shortAccuracyKm = Math.round(long_meters / 1000.0);
                }
                if(shortAccuracyKm == 0.0) {
                    text = context.getString(R.string.GIB0152, "1km");
                } else {
                    DecimalFormat df = new DecimalFormat("#,###");
                    String str_dis = df.format(shortAccuracyKm);
                    text = str_dis + "km";
                }
            }

        } else if(location_unit == UNIT.MILE) {
            if(!oneRound_up) {
                // Under 161 m, about 0.1 mi, the text is GIB0152 with "0.1mi".
                if(long_meters < (161)) {
                    text = context.getString(R.string.GIB0152, 0.1 + "mi");
                } else {
                    double shortAccuracyMiles = 0;
                    //내림
                    shortAccuracyMiles = transMeterToMiles(long_meters);

                    // DecimalFormat rounds to at most two decimals and drops trailing zeros, so
                    // 1609 m (0.99979 mi) shows "1mi".
                    DecimalFormat df = new DecimalFormat("#,###.##");
                    String str_dis = df.format(shortAccuracyMiles) + "mi";
                    text = str_dis;
                }
            } else {
                double shortAccuracyMiles = 0;
                //반올림
                if(long_meters != 0) {
                    // Rounds to whole miles. Anything under half a mile gives 0 and shows GIB0152
                    // with "1mi".
                    shortAccuracyMiles = Math.round(transMeterToMiles(long_meters));
                }
                if(shortAccuracyMiles == 0.0) {
                    text = context.getString(R.string.GIB0152, "1mi");
                } else {
                    DecimalFormat df = new DecimalFormat("#,###");
                    String str_dis = df.format(shortAccuracyMiles) + "mi";
                    text = str_dis;
                }
            }
        }

        return text;
    }

}
