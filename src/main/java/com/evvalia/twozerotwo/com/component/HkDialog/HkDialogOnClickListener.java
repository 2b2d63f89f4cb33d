package com.evvalia.twozerotwo.com.component.HkDialog;

import android.os.Bundle;
import android.view.View;

/**
 *
 * Dialog 클래스에서 사용할 클릭이벤트 리스너를 구현하기 위한 추상 클래스.<br>
 *
 * 사용자는 반드시 이 클래스를 상속받아 구현해야 Dialog에서 사용가능.<br>
 *
 */
public abstract class HkDialogOnClickListener extends HkDialogOnListener implements View.OnClickListener {

    HkDialog dialog;

    HkDialog.HKDialogSelectedButtonType selectedButtonType;

    /**
     * The pressed button type is recorded on the dialog before handleClick runs. setDialog must be
     * called first, and handleClick always receives a null bundle.
     */
    @Override
    public void onClick(View v) {

        dialog.setSelectedButtonType(this.selectedButtonType);

        handleClick(v, dialog, null);
    }

    /**
     * @param dialog
     *            이벤트가 발생된 {@link HkDialog} 객체
     */
    protected abstract void handleClick(View view, HkDialog dialog, Bundle bundle);

    public void setDialog(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType) {
        this.dialog = dialog;
        this.selectedButtonType = selectedButtonType;
    }
}
