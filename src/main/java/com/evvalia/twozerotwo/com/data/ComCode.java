/*
 * Holds a single shared string constant, UNIQ_CODE.
 */
package com.evvalia.twozerotwo.com.data;

public class ComCode {

    public static final String UNIQ_CODE = "@-!#";
}
