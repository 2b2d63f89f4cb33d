package com.evvalia.twozerotwo.pref.store.key;

/**
 *   소개팅 키 값 모음.
 */

public class StoreBlindDate {
}
