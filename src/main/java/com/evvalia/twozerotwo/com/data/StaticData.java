/*
 * Holds a click interval constant and a mutable last-click timestamp that starts at zero and is
 * shared process-wide.
 */
package com.evvalia.twozerotwo.com.data;

public class StaticData {
    
    public static final long MIN_CLICK_INTERVAL = 600;
    public static long mLastClickTime = 0;

}
