/*
 * Orders entries by orderGroup ascending, then by case-sensitive String.compareTo on names within
 * a group; a null name throws NullPointerException.
 */
package com.evvalia.twozerotwo.activity.more.auth;

import java.util.Comparator;

public class CountryInfoNameAscCompare implements Comparator<CountryInfoItemData> {
    @Override
    public int compare(CountryInfoItemData oj1, CountryInfoItemData oj2) {
        if (oj1.getOrderGroup() == oj2.getOrderGroup()) {
            return oj1.getName().compareTo(oj2.getName());
        }

        return oj1.getOrderGroup() - oj2.getOrderGroup();
    }
}
