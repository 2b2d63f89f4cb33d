/*
 * Empty abstract base that inherits all behavior from UbigGeneralCompatActivity.
 */
package com.evvalia.twozerotwo.framework;

public abstract class UbigAppThemeActivity extends UbigGeneralCompatActivity {
}
