/*
 * Selects which cached Retrofit instance RetrofitUtil.getRetrofit returns: the main server or the
 * system-check server.
 */
package com.evvalia.twozerotwo.com.retrofit;

public enum RetrofitServerType {
    COM, SYS_CHECK;
}
