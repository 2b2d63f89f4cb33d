/*
 * Integer report codes whose names contain their values, grouped by hundreds: MSG codes in the
 * 100s and 200s, megaphone at 300 and custom at 900.
 */
package com.evvalia.twozerotwo.com.data;

public class ReportType {

    public static final int MSG_110         = 110;
    public static final int MSG_120         = 120;
    public static final int MSG_130         = 130;
    public static final int MSG_210         = 210;
    public static final int MSG_211         = 211;
    public static final int MSG_220         = 220;
    public static final int MSG_230         = 230;
    public static final int MSG_240         = 240;
    public static final int MSG_250         = 250;
    
    public static final int MEGAPHONE_300   = 300;
    
    public static final int CUSTOM_900      = 900;

}
