/*
 * Plain data holder for a login record: device id, app UUID, an int named ids and a login time.
 * All four are public fields, set either one by one or together through the four-argument
 * constructor.
 */
package com.evvalia.twozerotwo.com.models;

public class FbLogin {
    /**
     * loginTm is a boxed Long, so it can stay null until it is set.
     */
    public  Long   loginTm  = null;
    public  String deviceId = null;
    public  String appUuid  = null;
    public  int    ids;

    public FbLogin() {
    }

    public FbLogin(String deviceId, String appUuid, int ids, Long loginTm) {
        this.deviceId = deviceId;
        this.appUuid = appUuid;
        this.ids = ids;
        this.loginTm = loginTm;
    }
}
