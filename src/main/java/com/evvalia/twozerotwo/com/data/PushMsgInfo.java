/*
 * Mutable holder for one push message record: an index, a message number, and integer push and
 * read values. All access goes through plain getters and setters with no validation.
 */
package com.evvalia.twozerotwo.com.data;

public class PushMsgInfo {
    
    private int mIdx;
    private String msgNo;
    private int push;
    private int read;
    
    public String getMsgNo() {
        return msgNo;
    }
    public int getPush() {
        return push;
    }
    public int getRead() {
        return read;
    }
    public int getmIdx() {
        return mIdx;
    }
    public void setMsgNo(String msgNo) {
        this.msgNo = msgNo;
    }
    public void setPush(int push) {
        this.push = push;
    }
    public void setRead(int read) {
        this.read = read;
    }
    public void setmIdx(int mIdx) {
        this.mIdx = mIdx;
    }
}
