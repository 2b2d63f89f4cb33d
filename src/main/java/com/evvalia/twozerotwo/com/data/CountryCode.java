/*
 * Holds two-letter uppercase code strings for thirteen named countries as public static String
 * fields.
 */
package com.evvalia.twozerotwo.com.data;

public class CountryCode {

    public static String KOREA = "KR";

    public static String CANADA = "CA";

    public static String UNITEDSTATES = "US";

    public static String NEWZEALAND = "NZ";

    public static String AUSTRALIA = "AU";

    public static String IRELAND = "IE";

    public static String PHILIPPINESS = "PH";

    public static String UNITEDKINGDOM = "UK";

    public static String JAPAN = "JP";

    public static String CHINA = "CN";

    public static String SPAIN = "ES";

    public static String INDIA = "IN";

    public static String VIETNAM = "VI";

}
