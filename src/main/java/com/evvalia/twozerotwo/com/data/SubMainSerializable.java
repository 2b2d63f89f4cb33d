/*
 * Serializable wrapper for one arbitrary tag; serializing throws NotSerializableException unless
 * the stored object is null or itself serializable.
 */
package com.evvalia.twozerotwo.com.data;

import java.io.Serializable;

public class SubMainSerializable implements Serializable {

    private Object fabTag = null;
    public Object getFabTag() {
        return fabTag;
    }

    public void setFabTag(Object fabTag) {
        this.fabTag = fabTag;
    }
}
