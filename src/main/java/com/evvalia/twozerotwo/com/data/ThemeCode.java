/*
 * Integer theme identifiers; THEME_BASE is -1, outside the positive values used by the other two.
 */
package com.evvalia.twozerotwo.com.data;

public class ThemeCode {
    public static final int THEME_BASE      = -1;
    public static final int THEME_BLACK     = 101;
    public static final int THEME_LINE      = 201;
}
