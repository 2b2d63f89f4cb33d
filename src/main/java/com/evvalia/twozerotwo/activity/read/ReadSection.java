/*
 * Declares an empty abstract class with no fields or methods to inherit.
 */
package com.evvalia.twozerotwo.activity.read;

public abstract class ReadSection {}
