package com.evvalia.twozerotwo.com.component.HkDialog;

import android.widget.BaseAdapter;

/**
 *
 * Dialog 클래스에서 사용할 ListAdapter를 구현하기 위한 추상 클래스.<br>
 *
 * 사용자는 반드시 이 클래스를 상속받아 구현해야 Dialog에서 사용가능.<br>
 *
 * 기본 구현은 {@link HkDialogListAdapter} 클래스를 참고하세요.
 *
 */
public abstract class HkDialogAdapter extends BaseAdapter {

}
