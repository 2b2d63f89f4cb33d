package com.evvalia.twozerotwo.com.component.HkDialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.evvalia.twozerotwo.COMDATA;
import com.evvalia.twozerotwo.R;
import com.evvalia.twozerotwo.util.picasso.PicassoUtil;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.ListHolder;
import com.orhanobut.dialogplus.OnDismissListener;
import com.orhanobut.dialogplus.ViewHolder;

import java.util.ArrayList;

/**
 *
 * 앱의 공통 Dialog. DialogPlus 위에 만들어지며, 한 객체가 한 번의 Dialog를 띄운다.<br>
 *
 * Buttons are wired with {@link HkDialogOnClickListener}, list rows with
 * {@link HkDialogOnItemClickListener}, check boxes with {@link HkDialogOnCheckedChangeListener}
 * and the close with {@link HkDialogOnDismissListener}. A button without a text is hidden, and a
 * button with a text but no listener just closes the dialog.<br>
 *
 * The input dialogs (showView*) hand the entered text to their listener's handleClick as a Bundle,
 * or null when nothing was entered. A Bundle given to dismiss(Bundle) or setBundle reaches the
 * dismiss listener's onDismiss(HkDialog, Bundle) after handleDismiss.
 *
 */
public class HkDialog {

    public enum HKDialogSelectedButtonType {
        POSITIVE, NEGATIVE, NEUTRAL, NON
    }

    /**
     * The button that closed the dialog. NON when it was closed another way (back, outside, code).
     */
    HKDialogSelectedButtonType hkDialogSelectedButtonType = HKDialogSelectedButtonType.NON;

    private DialogPlus dialogPlus;

    private View customView;

    private Bundle bundle;

    private HkDialogOnDismissListener onDismissListener;

    private boolean showing = false;

    private Activity activity;

    /**
     * Title and message of a message dialog, so that a repeat of a dialog already open on the
     * screen (e.g. one shown on every onResume) is not opened twice. Null for the other dialogs.
     */
    private String content;

    /**
     * Dialogs showing or waiting to show, in the order they were asked for. DialogPlus puts one
     * dialog at a time on a screen, so a dialog asked for while another is on its screen waits
     * until that one has closed.
     */
    private static final ArrayList<HkDialog> openDialogs = new ArrayList<HkDialog>();

    /**
     * Whether a dialog is showing on the activity's screen. DialogPlus shows one dialog at a time
     * per screen.
     */
    public static boolean isShowedDialog(Activity activity) {
        return activity.findViewById(R.id.dialogplus_outmost_container) != null;
    }

    public void setSelectedButtonType(HKDialogSelectedButtonType selectedButtonType) {
        this.hkDialogSelectedButtonType = selectedButtonType;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    /**
     * A query over the dialog's custom view, e.g. to read its check boxes after it closed.
     */
    public AQuery getCustomViewAq() {
        return new AQuery(customView);
    }

    /**
     * Closes the dialog. A dialog still waiting to show is dropped without calling the dismiss
     * listener; a closed one is left alone.
     */
    public void dismiss() {
        if (showing) {
            dialogPlus.dismiss();
        } else {
            openDialogs.remove(this);
        }
    }

    /**
     * Closes the dialog and hands result to the dismiss listener's onDismiss(HkDialog, Bundle).
     */
    public void dismiss(Bundle result) {
        setBundle(result);
        dismiss();
    }

    public void showDialog(Context context, boolean cancelable, String title, String message,
                           String positiveText, HkDialogOnClickListener positiveListener) {
        showDialog(context, cancelable, title, message, positiveText, positiveListener, null, null, null, null, null);
    }

    public void showDialog(Context context, boolean cancelable, String title, String message,
                           String positiveText, HkDialogOnClickListener positiveListener,
                           String negativeText, HkDialogOnClickListener negativeListener) {
        showDialog(context, cancelable, title, message, positiveText, positiveListener, negativeText, negativeListener, null, null, null);
    }

    public void showDialog(Context context, boolean cancelable, String title, String message,
                           String positiveText, HkDialogOnClickListener positiveListener,
                           String negativeText, HkDialogOnClickListener negativeListener,
                           String neutralText, HkDialogOnClickListener neutralListener) {
        showDialog(context, cancelable, title, message, positiveText, positiveListener, negativeText, negativeListener, neutralText, neutralListener, null);
    }

    /**
     * A message dialog with up to three buttons. The title may be null.
     */
    public void showDialog(Context context, boolean cancelable, String title, String message,
                           String positiveText, HkDialogOnClickListener positiveListener,
                           String negativeText, HkDialogOnClickListener negativeListener,
                           String neutralText, HkDialogOnClickListener neutralListener,
                           HkDialogOnDismissListener onDismissListener) {
        createViewDialog(context, cancelable, R.layout.hk_dialog_default, onDismissListener);
        content = title + "\n" + message;

        setText(R.id.hk_dialog_title, title);
        setText(R.id.hk_dialog_message, message);
        setButtons(customView, positiveText, positiveListener, negativeText, negativeListener, neutralText, neutralListener);

        show(context);
    }

    public void showListDialog(Context context, boolean cancelable, String title, ArrayList<HkDialogListData> listData,
                               HkDialogOnItemClickListener onItemClickListener) {
        showListDialog(context, cancelable, title, listData, onItemClickListener, null, null, null, null, null, null, null);
    }

    /**
     * A list of HkDialogListData rows. A row tap goes to onItemClickListener with the row's data and
     * position; the listener closes the dialog itself.
     */
    public void showListDialog(Context context, boolean cancelable, String title, ArrayList<HkDialogListData> listData,
                               HkDialogOnItemClickListener onItemClickListener,
                               String positiveText, HkDialogOnClickListener positiveListener,
                               String negativeText, HkDialogOnClickListener negativeListener,
                               String neutralText, HkDialogOnClickListener neutralListener,
                               HkDialogOnDismissListener onDismissListener) {
        LayoutInflater inflater = LayoutInflater.from(context);

        View header = null;
        if (title != null) {
            header = inflater.inflate(R.layout.hk_dialog_header, null);
            ((TextView) header.findViewById(R.id.hk_dialog_title)).setText(title);
        }

        View footer = null;
        if (positiveText != null || negativeText != null || neutralText != null) {
            footer = inflater.inflate(R.layout.hk_dialog_buttons, null);
        }

        if (onItemClickListener != null) {
            onItemClickListener.setDialog(this);
        }

        this.onDismissListener = onDismissListener;
        dialogPlus = newBuilder(context, cancelable)
                .setContentHolder(new ListHolder())
                .setAdapter(new HkDialogListAdapter(context, listData))
                .setHeader(header)
                .setFooter(footer)
                .setOnItemClickListener(onItemClickListener)
                .create();
        customView = dialogPlus.getHolderView();

        if (footer != null) {
            setButtons(dialogPlus.getFooterView(), positiveText, positiveListener, negativeText, negativeListener, neutralText, neutralListener);
        }

        show(context);
    }

    /**
     * Message input to a user from the user list. The send bundle carries "msg".
     */
    public void showViewComSendDialog(Context context, String userInfo, String authTags, String costInfo,
                                      HkDialogOnClickListener sendListener) {
        createViewDialog(context, true, R.layout.hk_dialog_input, null);

        setText(R.id.hk_dialog_title, context.getString(R.string.hk_dialog_send_title));
        setText(R.id.hk_dialog_user_info, userInfo);
        setText(R.id.hk_dialog_sub_info, authTags);
        setText(R.id.hk_dialog_note, costInfo);
        setInputHint(context.getString(R.string.hk_dialog_msg_hint));
        setInputButton(context.getString(R.string.hk_dialog_send), sendListener, "msg");

        show(context);
    }

    /**
     * Report reason input under content. The report bundle carries "reason".
     */
    public void showViewComReportDialog(Context context, String content, HkDialogOnClickListener reportListener) {
        createViewDialog(context, true, R.layout.hk_dialog_input, null);

        setText(R.id.hk_dialog_title, context.getString(R.string.hk_dialog_report_title));
        setText(R.id.hk_dialog_message, content);
        setInputHint(context.getString(R.string.hk_dialog_reason_hint));
        setInputButton(context.getString(R.string.hk_dialog_report), reportListener, "reason");

        show(context);
    }

    /**
     * Reply input to a megaphone, with the replies used of the limit. The send bundle carries
     * "reply".
     */
    public void showViewMegaphoneReplyDialog(Context context, String userInfo, int limitCount, int usedCount, String content,
                                             boolean isRecom, HkDialogOnClickListener sendListener) {
        createViewDialog(context, true, R.layout.hk_dialog_input, null);

        setText(R.id.hk_dialog_title, context.getString(R.string.hk_dialog_reply_title));
        setText(R.id.hk_dialog_user_info, userInfo);
        setText(R.id.hk_dialog_sub_info, isRecom ? context.getString(R.string.hk_dialog_recom_label) : null);
        setText(R.id.hk_dialog_message, content);
        setText(R.id.hk_dialog_note, context.getString(R.string.hk_dialog_reply_count, usedCount, limitCount));
        setInputHint(context.getString(R.string.hk_dialog_reply_hint));
        setInputButton(context.getString(R.string.hk_dialog_send), sendListener, "reply");

        show(context);
    }

    /**
     * Message input to a today's-top user, with the user's photo. The send bundle carries "msg".
     */
    public void showViewTodayTopSendDialog(Context context, String userInfo, String photoUrl, HkDialogOnClickListener sendListener) {
        createViewDialog(context, true, R.layout.hk_dialog_input, null);

        setText(R.id.hk_dialog_title, context.getString(R.string.hk_dialog_send_title));
        setText(R.id.hk_dialog_user_info, userInfo);
        if (!TextUtils.isEmpty(photoUrl)) {
            ImageView photo = (ImageView) customView.findViewById(R.id.hk_dialog_photo);
            photo.setVisibility(View.VISIBLE);
            (photoUrl.contains(COMDATA.getSERVER_IP()) ? PicassoUtil.getPicasso(context) : PicassoUtil.getPicassoForOtherHosts(context))
                    .load(photoUrl).into(photo);
        }
        setInputHint(context.getString(R.string.hk_dialog_msg_hint));
        setInputButton(context.getString(R.string.hk_dialog_send), sendListener, "msg");

        show(context);
    }

    /**
     * Megaphone input with the recommend check box set to recom. The register bundle carries
     * "content" and "recom" (never null: an empty content does not register); the check box
     * listener's bundle carries the "content" entered so far.
     */
    public void showViewMegaphoneRegDialog(Context context, boolean recom, String content,
                                           final HkDialogOnCheckedChangeListener recomListener,
                                           final HkDialogOnClickListener regListener,
                                           HkDialogOnDismissListener onDismissListener) {
        createViewDialog(context, true, R.layout.hk_dialog_input, onDismissListener);

        setText(R.id.hk_dialog_title, context.getString(R.string.hk_dialog_reg_title));
        setInputHint(context.getString(R.string.hk_dialog_megaphone_hint));
        final EditText input = (EditText) customView.findViewById(R.id.hk_dialog_input);
        input.setText(content);

        final CheckBox recomCheckBox = (CheckBox) customView.findViewById(R.id.hk_dialog_checkbox);
        recomCheckBox.setVisibility(View.VISIBLE);
        recomCheckBox.setText(context.getString(R.string.hk_dialog_reg_recom));
        recomCheckBox.setChecked(recom);
        recomListener.setDialog(this);
        recomCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Bundle extra = new Bundle();
                extra.putString("content", input.getText().toString());
                recomListener.setBundle(extra);
                recomListener.onCheckedChanged(buttonView, isChecked);
            }
        });

        setButtons(customView, context.getString(R.string.hk_dialog_register), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle extra) {
                String text = input.getText().toString().trim();
                if (text.length() == 0) {
                    return;
                }
                Bundle regExtra = new Bundle();
                regExtra.putString("content", text);
                regExtra.putBoolean("recom", recomCheckBox.isChecked());
                regListener.handleClick(view, dialog, regExtra);
            }
        }, context.getString(R.string.hk_dialog_cancel), null, null, null);

        show(context);
    }

    /**
     * The quiz: the submit bundle carries "answer"; the hint button goes to hintListener.
     */
    public void showViewRewardQnaDialog(Context context, HkDialogOnClickListener submitListener, HkDialogOnClickListener hintListener,
                                        HkDialogOnDismissListener onDismissListener) {
        createViewDialog(context, true, R.layout.hk_dialog_input, onDismissListener);

        setText(R.id.hk_dialog_title, context.getString(R.string.hk_dialog_qna_title));
        setText(R.id.hk_dialog_message, context.getString(R.string.hk_dialog_qna_question));
        setInputHint(context.getString(R.string.hk_dialog_answer_hint));
        setInputButton(context.getString(R.string.hk_dialog_submit), submitListener, "answer");

        Button hintButton = (Button) customView.findViewById(R.id.hk_dialog_btn_neutral);
        setButton(hintButton, context.getString(R.string.hk_dialog_hint), hintListener, HKDialogSelectedButtonType.NEUTRAL);

        show(context);
    }

    /**
     * E-mail input for the chosen promotion: the dismiss bundle carries "address" when one was
     * sent; cancelling closes the dialog without a bundle.
     */
    public void showViewRewardPromotionDialog(Context context, String couponIndex, HkDialogOnDismissListener onDismissListener) {
        createViewDialog(context, true, R.layout.hk_dialog_input, onDismissListener);

        setText(R.id.hk_dialog_title, context.getString(R.string.hk_dialog_promotion_title));
        setText(R.id.hk_dialog_message, context.getString(R.string.hk_dialog_promotion_message, couponIndex));
        setInputHint(context.getString(R.string.hk_dialog_address_hint));
        ((EditText) customView.findViewById(R.id.hk_dialog_input)).setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        setInputButton(context.getString(R.string.hk_dialog_send), new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle extra) {
                if (extra != null) {
                    dialog.dismiss(extra);
                }
            }
        }, "address");

        show(context);
    }

    /**
     * The terms of the one-step identity check, with the check boxes cb_one_first_checkbox and
     * cb_one_second_checkbox set as given before their listeners are attached.
     */
    public void showViewAuthOneStepInfoDialog(Context context, HkDialogOnClickListener positiveListener,
                                              boolean firstChecked, boolean secondChecked,
                                              HkDialogOnDismissListener onDismissListener,
                                              HkDialogOnCheckedChangeListener firstListener,
                                              HkDialogOnCheckedChangeListener secondListener) {
        createViewDialog(context, true, R.layout.hk_dialog_auth_one_step_info, onDismissListener);

        setCheckBox(R.id.cb_one_first_checkbox, firstChecked, firstListener);
        setCheckBox(R.id.cb_one_second_checkbox, secondChecked, secondListener);
        setButtons(customView, context.getString(R.string.hk_dialog_ok), positiveListener, null, null, null, null);

        show(context);
    }

    private DialogPlusBuilder newBuilder(Context context, boolean cancelable) {
        return DialogPlus.newDialog(context)
                .setCancelable(cancelable)
                .setGravity(Gravity.CENTER)
                .setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss(DialogPlus dialog) {
                        showing = false;
                        openDialogs.remove(HkDialog.this);
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss(dialog);
                            if (bundle != null) {
                                onDismissListener.onDismiss(HkDialog.this, bundle);
                            }
                        }
                        showNext(activity);
                    }
                });
    }

    private void createViewDialog(Context context, boolean cancelable, int layoutId, HkDialogOnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
        dialogPlus = newBuilder(context, cancelable)
                .setContentHolder(new ViewHolder(layoutId))
                .create();
        customView = dialogPlus.getHolderView();
    }

    /**
     * Shows the dialog now, or after the dialogs asked for before it on the same screen have
     * closed. Dialogs of screens that are gone are dropped.
     */
    private void show(Context context) {
        activity = (Activity) context;
        if (onDismissListener != null) {
            onDismissListener.setDialog(this);
        }
        for (int i = openDialogs.size() - 1; i >= 0; i--) {
            HkDialog open = openDialogs.get(i);
            if (open.activity.isFinishing() || open.activity.isDestroyed()) {
                openDialogs.remove(i);
            } else if (open.activity == activity && content != null && content.equals(open.content)) {
                return;
            }
        }
        openDialogs.add(this);
        showNext(activity);
    }

    /**
     * Shows the first waiting dialog of the screen, if none is on it.
     */
    private static void showNext(Activity activity) {
        if (isShowedDialog(activity)) {
            return;
        }
        for (HkDialog open : openDialogs) {
            if (open.activity == activity) {
                open.showing = true;
                open.dialogPlus.show();
                return;
            }
        }
    }

    /**
     * Sets the text of a view of the custom view, which is hidden when text is null or empty.
     */
    private void setText(int viewId, String text) {
        TextView textView = (TextView) customView.findViewById(viewId);
        if (TextUtils.isEmpty(text)) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        }
    }

    private void setInputHint(String hint) {
        ((EditText) customView.findViewById(R.id.hk_dialog_input)).setHint(hint);
    }

    /**
     * The positive button hands the entered text to listener as a Bundle under key, or null when
     * nothing was entered; the negative button cancels.
     */
    private void setInputButton(String text, final HkDialogOnClickListener listener, final String key) {
        final EditText input = (EditText) customView.findViewById(R.id.hk_dialog_input);
        setButtons(customView, text, new HkDialogOnClickListener() {
            @Override
            protected void handleClick(View view, HkDialog dialog, Bundle extra) {
                Bundle inputExtra = null;
                String inputText = input.getText().toString().trim();
                if (inputText.length() > 0) {
                    inputExtra = new Bundle();
                    inputExtra.putString(key, inputText);
                }
                listener.handleClick(view, dialog, inputExtra);
            }
        }, customView.getContext().getString(R.string.hk_dialog_cancel), null, null, null);
    }

    private void setCheckBox(int checkBoxId, boolean checked, HkDialogOnCheckedChangeListener listener) {
        CheckBox checkBox = (CheckBox) customView.findViewById(checkBoxId);
        checkBox.setChecked(checked);
        if (listener != null) {
            listener.setDialog(this);
            checkBox.setOnCheckedChangeListener(listener);
        }
    }

    private void setButtons(View buttonsParent,
                            String positiveText, HkDialogOnClickListener positiveListener,
                            String negativeText, HkDialogOnClickListener negativeListener,
                            String neutralText, HkDialogOnClickListener neutralListener) {
        setButton((Button) buttonsParent.findViewById(R.id.hk_dialog_btn_positive), positiveText, positiveListener, HKDialogSelectedButtonType.POSITIVE);
        setButton((Button) buttonsParent.findViewById(R.id.hk_dialog_btn_negative), negativeText, negativeListener, HKDialogSelectedButtonType.NEGATIVE);
        setButton((Button) buttonsParent.findViewById(R.id.hk_dialog_btn_neutral), neutralText, neutralListener, HKDialogSelectedButtonType.NEUTRAL);
    }

    /**
     * A button is shown only with a text. Without a listener it just closes the dialog. Either way
     * the click first records type as the selected button.
     */
    private void setButton(Button button, String text, HkDialogOnClickListener listener, HKDialogSelectedButtonType type) {
        if (text == null) {
            button.setVisibility(View.GONE);
            return;
        }
        if (listener == null) {
            listener = new HkDialogOnClickListener() {
                @Override
                protected void handleClick(View view, HkDialog dialog, Bundle extra) {
                    dialog.dismiss();
                }
            };
        }
        listener.setDialog(this, type);
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(listener);
    }
}
