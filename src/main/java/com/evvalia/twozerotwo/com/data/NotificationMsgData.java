/*
 * Plain mutable holder for the text of a notification: summary text, big title and text, short
 * title and text, and an int number. It has only getters and setters and does no checks.
 */
package com.evvalia.twozerotwo.com.data;

public class NotificationMsgData {
    private String summaryText;
    private String bigTitle;
    private String bigText;
    /**
     * Starts at 0, and the string fields start as null until they are set.
     */
    private int number;
    private String shortTitle;
    private String shortText;

    public String getBigText() {
        return bigText;
    }

    public String getBigTitle() {
        return bigTitle;
    }

    public int getNumber() {
        return number;
    }

    public String getShortText() {
        return shortText;
    }

    public String getShortTitle() {
        return shortTitle;
    }

    public String getSummaryText() {
        return summaryText;
    }

    public void setBigText(String bigText) {
        this.bigText = bigText;
    }

    public void setBigTitle(String bigTitle) {
        this.bigTitle = bigTitle;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setShortText(String shortText) {
        this.shortText = shortText;
    }

    public void setShortTitle(String shortTitle) {
        this.shortTitle = shortTitle;
    }

    public void setSummaryText(String summaryText) {
        this.summaryText = summaryText;
    }
}
