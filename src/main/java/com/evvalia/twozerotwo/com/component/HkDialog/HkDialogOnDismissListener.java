package com.evvalia.twozerotwo.com.component.HkDialog;

import android.os.Bundle;

import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.DialogPlus;

/**
 *
 * Dialog 클래스에서 사용할 dialog dismiss이벤트 리스너를 구현하기 위한 추상 클래스.<br>
 *
 * 사용자는 반드시 이 클래스를 상속받아 구현해야 Dialog에서 사용가능.<br>
 *
 */
public abstract class HkDialogOnDismissListener implements OnDismissListener {

    HkDialog dialog;

    public HkDialogOnDismissListener() {
        super();
    }

    public void setDialog(HkDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The PopupDialog argument is ignored. setDialog must be called first, or this throws
     * NullPointerException.
     */
    @Override
    public void onDismiss(DialogPlus dialogInterface) {
        handleDismiss(this.dialog, this.dialog.hkDialogSelectedButtonType);
    }

    /**
     * Called after handleDismiss when the dialog was closed with a Bundle (HkDialog.dismiss(Bundle)
     * or setBundle). Override it to read that Bundle.
     */
    public void onDismiss(HkDialog dialog, Bundle extra) {
    }

    /**
     * @param dialog
     *            이벤트가 발생된 {@link HkDialog} 객체
     */
    protected abstract void handleDismiss(HkDialog dialog, HkDialog.HKDialogSelectedButtonType selectedButtonType);
}
