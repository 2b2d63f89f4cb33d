package com.evvalia.twozerotwo.com.component.HkDialog;

/**
 *
 * Dialog 클래스의 이벤트 리스너를 구현하기 위한 추상 클래스.<br>
 * 이 클래스를 상속받아 구현하면 Dialog에서 사용가능한 이벤트 리스너가 된다.<br>
 *
 */
public abstract class HkDialogOnListener {
    /**
     * Common stateless base type for the click, checked-change and item-click listeners.
     */
    public HkDialogOnListener() {
    }
}
