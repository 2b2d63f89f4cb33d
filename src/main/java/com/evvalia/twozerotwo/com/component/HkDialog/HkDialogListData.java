/*
 * Holds the data for one dialog list row: title, optional subtitle, optional icon id and a free
 * tag object, which the adapter never reads. The static factory turns plain strings into
 * title-only rows.
 */
package com.evvalia.twozerotwo.com.component.HkDialog;

import java.util.ArrayList;

public class HkDialogListData {

    /**
     * -1 means no icon; the adapter hides the icon view for it.
     */
    private int imageResourceId = -1;

    private String title;

    private String subTitle;

    private Object tag;

    /**
     * Makes one title-only item per string, in array order; an empty array gives an empty list and
     * a null array throws NullPointerException.
     */
    public static ArrayList<HkDialogListData> createHkDialogListDatas(String[] contents) {
        ArrayList<HkDialogListData> listData = new ArrayList();
        for(String content : contents){
            HkDialogListData data = new HkDialogListData();
            data.setTitle(content);
            listData.add(data);
        }
        return listData;
    }

    public int getImageResourceId() {
        return imageResourceId;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public Object getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public void setImageResourceId(int imageResourceId) {
        this.imageResourceId = imageResourceId;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
