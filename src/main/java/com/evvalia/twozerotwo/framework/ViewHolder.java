/*
 * Empty abstract base type with no members or behavior of its own.
 */
package com.evvalia.twozerotwo.framework;

public abstract class ViewHolder {
}
