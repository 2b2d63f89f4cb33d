package com.evvalia.twozerotwo.com.component.HkDialog;

import com.orhanobut.dialogplus.OnItemClickListener;
import com.orhanobut.dialogplus.DialogPlus;

import android.view.View;

/**
 *
 * Dialog 클래스에서 사용할 ListView의 클릭이벤트 리스너를 구현하기 위한 추상 클래스.<br>
 *
 * 사용자는 반드시 이 클래스를 상속받아 구현해야 Dialog에서 사용가능.<br>
 *
 */
public abstract class HkDialogOnItemClickListener extends HkDialogOnListener implements OnItemClickListener {
    HkDialog dialog;

    /**
     * parent must be an HkDialogListData, or the cast throws ClassCastException. which is passed
     * on unchanged.
     */
    public void onItemClick(DialogPlus dialogInterface, Object parent, View view, int which) {
        handleItemClick(this.dialog, (HkDialogListData) parent, view, which);
    }

    protected abstract void handleItemClick(HkDialog dialog, HkDialogListData parent, View view, int which);

    public void setDialog(HkDialog dialog) {
        this.dialog = dialog;
    }
}
