/*
 * Carries detail state about the current user and an opposite party (photo states, a photo URL, an
 * auth number and two flags) between components through Java serialization. Every field is read
 * and written only through plain accessors.
 */
package com.evvalia.twozerotwo.com.data;

import java.io.Serializable;

import org.json.JSONObject;

public class ReadDetailSerializable implements Serializable {

    /**
     * Marked transient, so Java serialization does not write it; after deserialization this is
     * null until it is set again.
     */
    private transient JSONObject mstData;
    private String myPhotoState;
    private int oppAuthNum;
    private String oppPhotoState;
    private String oppPhotoUrl;
    private boolean oppForeverStop;
    /**
     * Kept as its own non-transient flag, so it survives serialization even though mstData does
     * not.
     */
    private boolean mstDataChange;
    
    public JSONObject getMstData() {
        return mstData;
    }
    public String getMyPhotoState() {
        return myPhotoState;
    }
    public int getOppAuthNum() {
        return oppAuthNum;
    }
    public String getOppPhotoState() {
        return oppPhotoState;
    }
    public String getOppPhotoUrl() {
        return oppPhotoUrl;
    }
    public boolean isMstDataChange() {
        return mstDataChange;
    }
    public boolean isOppForeverStop() {
        return oppForeverStop;
    }
    public void setMstData(JSONObject mstData) {
        this.mstData = mstData;
    }
    public void setMstDataChange(boolean mstDataChange) {
        this.mstDataChange = mstDataChange;
    }
    public void setMyPhotoState(String myPhotoState) {
        this.myPhotoState = myPhotoState;
    }
    public void setOppAuthNum(int oppAuthNum) {
        this.oppAuthNum = oppAuthNum;
    }
    public void setOppForeverStop(boolean oppForeverStop) {
        this.oppForeverStop = oppForeverStop;
    }
    public void setOppPhotoState(String oppPhotoState) {
        this.oppPhotoState = oppPhotoState;
    }
    public void setOppPhotoUrl(String oppPhotoUrl) {
        this.oppPhotoUrl = oppPhotoUrl;
    }
}
