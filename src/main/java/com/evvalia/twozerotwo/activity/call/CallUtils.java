/*
 * Declares an abstract class whose only member is a static prepare method with an empty body.
 */
package com.evvalia.twozerotwo.activity.call;

public abstract class CallUtils {

    public static void prepare() {
    }
}
