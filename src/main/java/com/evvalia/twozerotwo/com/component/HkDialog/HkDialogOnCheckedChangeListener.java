package com.evvalia.twozerotwo.com.component.HkDialog;

import android.os.Bundle;
import android.widget.CompoundButton;

/**
 *
 * Dialog 클래스에서 사용할 CheckBox(RadioButton) 클릭이벤트 리스너를 구현하기 위한 추상 클래스.<br>
 *
 * 사용자는 반드시 이 클래스를 상속받아 구현해야 Dialog에서 사용가능.<br>
 *
 */
public abstract class HkDialogOnCheckedChangeListener extends HkDialogOnListener implements CompoundButton.OnCheckedChangeListener {

    /**
     * dialog and bundle are null until setDialog and setBundle are called, and they are passed
     * through unchanged.
     */
    HkDialog dialog;

    Bundle bundle;

    /**
     * Passes along the dialog and bundle held when the event fires, not the ones held when the
     * listener was registered.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        handleCheckedChanged(buttonView, isChecked, this.dialog, this.bundle);
    }

    /**
     * @param isCheck
     *            isCheck == true then 체크표시가 되었을때 event발생<br>
     *            isCheck == false then 체크표시가 안되었을때 evnet발생
     * @param checkBox
     * @param dialog
     *            이벤트가 발생된 {@link HkDialog} 객체
     * @param bundle
     */
    protected abstract void handleCheckedChanged(CompoundButton checkBox, boolean isCheck, HkDialog dialog, Bundle bundle);

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public void setDialog(HkDialog dialog) {
        this.dialog = dialog;
    }
}
