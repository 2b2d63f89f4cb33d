/*
 * Declares an empty abstract base class with no members or behaviour.
 */
package com.evvalia.twozerotwo.activity.call;

public abstract class CallBaseMarker {
}
