package com.telvilia.ads.interstitial

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.DialogInterface
import android.content.DialogInterface.OnCancelListener
import android.content.DialogInterface.OnDismissListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import java.lang.ref.WeakReference

/**
 * [Fragment]를 기반으로 다이얼로그 표시와 생명주기를 직접 관리하는 다이얼로그 프래그먼트
 */
@SuppressLint("ValidFragment")
open class RdsFixDialogFragment : Fragment(),
    DialogInterface.OnCancelListener,
    DialogInterface.OnDismissListener {
    private var mStyle = 0
    private var mShownByMe = false
    private var mViewDestroyed = false
    private var mDismissed = false
    private var mCancelable = true
    private var manager: FragmentManager? = null

    /**
     * 인스턴스 내부에서 활용하는 [Dialog]를 하나 만들어 놓고 컨트롤 하기 위한 변수
     */
    var dialog: Dialog? = null

    /**
     * 테마 리소스 ID, 지정하지 않으면 0
     */
    open var theme = 0

    /**
     * [dialog] 상태일 경우에만 [Dialog.setCancelable]을 통해서 외부 터치 캔슬 기능 변경 가능
     *
     * @see Dialog.setCancelable
     */
    var isCancelable: Boolean
        get() = mCancelable
        set(value) {
            mCancelable = value
            // Applied now if a dialog exists; otherwise onActivityCreated applies the stored
            // value.
            dialog?.setCancelable(value)
        }

    /**
     * [dialog] 형태로 보여줄지 여부, 기본 값은 [true]
     */
    var showsDialog = true

    /**
     * [showsDialog]일 때 [onCreateDialog]로 [dialog]를 만들고 그 컨텍스트의 [LayoutInflater]를 리턴함
     *
     * @param savedInstanceState 여부
     * @return [dialog]가 없으면 프래그먼트 컨텍스트의 [LayoutInflater]
     */
    override fun onGetLayoutInflater(savedInstanceState: Bundle?): LayoutInflater =
        if (!showsDialog) super.onGetLayoutInflater(savedInstanceState)
        else onCreateDialog(savedInstanceState).also { dialog = it }?.let {
            setupDialog(it, mStyle)
            it.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        } ?: requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater

    /**
     * 기본 [Dialog]를 생성함, [null]을 리턴하면 다이얼로그 없이 동작함
     *
     * @param savedInstanceState 여부
     * @return 다이얼로그 출현 형태 - [Dialog]인스턴스 반환함
     */
    open fun onCreateDialog(savedInstanceState: Bundle?): Dialog? = Dialog(requireContext())

    override fun onCancel(dialog: DialogInterface) {}

    /**
     * [onAttach] 시점에 호출되며, 하위 클래스에서 재정의하여 노출 시점을 핸들링함
     */
    open fun onShow() {}

    /**
     * 다이얼로그를 닫고 프래그먼트를 제거함
     */
    fun dismiss() {
        dismissInternal()
    }

    /**
     * Runs once per show: dialog.dismiss() calls back into onDismiss, and the mDismissed flag
     * stops that from removing the fragment twice.
     */
    private fun dismissInternal() {
        if (mDismissed) return
        mDismissed = true
        mShownByMe = false
        dialog?.dismiss()
        mViewDestroyed = true
        // Removes from both the manager that holds the fragment and the one passed to show, then
        // clears the stored one. commitAllowingStateLoss lets this run after state is saved.
        fragmentManager?.beginTransaction()?.let {
            it.remove(this)
            it.commitAllowingStateLoss()
        }
        // show에서 전달받은 FragmentManager에서도 제거
        manager?.beginTransaction()?.let {
            it.remove(this)
            it.commitAllowingStateLoss()
        }
        manager = null
    }

    /**
     * [context]로부터 [FragmentActivity]를 찾아서 해당 액티비티의 [FragmentManager]로 표시함
     * 액티비티를 찾지 못하거나 종료 중이면 예외를 던짐
     *
     * @param context 액티비티 또는 액티비티를 감싼 컨텍스트
     * @param tag 프래그먼트 태그 문자열
     */
    @JvmOverloads
    @Throws(Exception::class)
    open fun show(context: Context, tag: String? = null) {
        show(context.getActivityFromContext()?.let {
            // Throws if no Activity is found through the ContextWrapper chain, or if it is not a
            // FragmentActivity, or if it is finishing.
            if (it !is FragmentActivity || it.isFinishing) throw Exception("actualContext is Finishing or finished")
            else it
        }?.also {
            // If this was shown before, it is first removed from the earlier manager, so it is
            // never added to two at once.
            manager?.run {
                beginTransaction().let { ft ->
                    ft.remove(this@RdsFixDialogFragment)
                    ft.commitAllowingStateLoss()
                }
            }
        }?.supportFragmentManager ?: throw Exception("actualContext is Finishing or finished")
            , tag
        )
    }

    /**
     * 전달받은 [FragmentManager]에 본 프래그먼트를 추가하여 표시함
     *
     * @param manager 액티비티로 부터 인입되는 [FragmentManager]
     * @param tag 프래그먼트 태그 문자열
     */
    open fun show(manager: FragmentManager?, tag: String? = null) {
        mDismissed = false
        mShownByMe = true
        this.manager = manager

        // A null manager throws here after the flags are already set. commit() throws if the
        // manager has already saved its state.
        manager!!.run {
            manager.beginTransaction().let {
                it.add(this@RdsFixDialogFragment, tag)
                it.commit()
            }
        }
    }

    fun setStyle(style: Int, theme: Int) {
        mStyle = style
        // These styles default to Theme_Panel; a non-zero theme argument still overrides it, and 0
        // keeps the current theme.
        if (mStyle == STYLE_NO_FRAME || mStyle == STYLE_NO_INPUT) {
            this.theme = android.R.style.Theme_Panel
        }
        if (theme != 0) {
            this.theme = theme
        }
    }

    /**
     * [onShow]를 호출함
     *
     * @param context 연결되는 [Context]
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Attached without show, for example when restored by the system, so the dialog counts as
        // not dismissed.
        if (!mShownByMe) {
            // If not explicitly shown through our API, take this as an
            // indication that the dialog is no longer dismissed.
            mDismissed = false
        }
        onShow()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Resets to true before restoring, so a false set before onCreate lasts only if it was
        // saved.
        showsDialog = true
        savedInstanceState?.let { savedInstanceState ->
            mStyle = savedInstanceState.getInt(SAVED_STYLE, STYLE_NORMAL)
            theme = savedInstanceState.getInt(SAVED_THEME, 0)
            mCancelable = savedInstanceState.getBoolean(SAVED_CANCELABLE, true)
            showsDialog = savedInstanceState.getBoolean(SAVED_SHOWS_DIALOG, showsDialog)
        }
    }

    /**
     * [showsDialog]일 때 프래그먼트 뷰를 [dialog]에 붙이고, 리스너와 저장된 다이얼로그 상태를 연결함
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val dialog = this.dialog
        if (showsDialog && dialog != null) {
            view?.let { view ->
                check(view.parent == null) { "DialogFragment can not be attached to a container view" }
                if (dialog is AlertDialog) {
                    dialog.setView(view)
                } else {
                    dialog.setContentView(view)
                }
                if (mStyle == STYLE_FULL_SCREEN) {
                    dialog.window?.run {
                        setLayout(MATCH_PARENT, MATCH_PARENT)
                        decorView.systemUiVisibility =
                            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    }
                }
            }
            activity?.let { dialog.setOwnerActivity(it) }
            dialog.setCancelable(mCancelable)
            // The dialog holds only weak references, so it does not keep the fragment alive.
            val listener = DetachableListener(this, this)
            dialog.setOnCancelListener(listener)
            dialog.setOnDismissListener(listener)
            savedInstanceState?.getBundle(SAVED_DIALOG_STATE_TAG)?.let {
                dialog.onRestoreInstanceState(it)
            }
        }
    }

    /**
     * 인스턴스 상태 저장과 관련한 부분
     *
     * @param outState 인스턴스 상태 저장
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        dialog?.onSaveInstanceState()?.let {
            outState.putBundle(SAVED_DIALOG_STATE_TAG, it)
        }
        // Only values that differ from the defaults are written; onCreate falls back to the same
        // defaults when a key is missing.
        if (mStyle != STYLE_NORMAL) {
            outState.putInt(SAVED_STYLE, mStyle)
        }
        if (theme != 0) {
            outState.putInt(SAVED_THEME, theme)
        }
        if (!mCancelable) {
            outState.putBoolean(SAVED_CANCELABLE, mCancelable)
        }
        if (!showsDialog) {
            outState.putBoolean(SAVED_SHOWS_DIALOG, showsDialog)
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.run {
            window?.setLayout(WRAP_CONTENT, WRAP_CONTENT)
            window?.decorView?.setPadding(0, 0, 0, 0)
            // Clears the flag left by onDestroyView or dismissInternal, so a later dismiss by the
            // user removes the fragment again.
            mViewDestroyed = false
            show()
        }
    }

    override fun onStop() {
        super.onStop()
        dialog?.hide()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        dialog?.run {
            mViewDestroyed = true
            dismiss()
        }
        dialog = null
    }

    /**
     * 직접 표시한 적이 없고 아직 닫히지 않은 상태라면 닫힌 상태로 표시함
     */
    override fun onDetach() {
        super.onDetach()
        if (!mShownByMe && !mDismissed) {
            mDismissed = true
        }
    }

    /**
     * 뷰가 파괴되는 중이 아니라면 다이얼로그가 닫힐 때 프래그먼트도 제거함
     */
    override fun onDismiss(dialog: DialogInterface) {
        // onDestroyView dismisses the dialog itself with mViewDestroyed set, so this skips removal
        // then; only a dismiss while the view is alive removes the fragment.
        if (!mViewDestroyed) {
            dismissInternal()
        }
    }

    fun setupDialog(dialog: Dialog, style: Int) {
        // Only an AppCompatDialog gets these window features; the plain Dialog from onCreateDialog
        // keeps its defaults.
        val appCompatDialog = dialog as? AppCompatDialog
        if (appCompatDialog != null) {
            when (style) {
                STYLE_NO_TITLE, STYLE_NO_FRAME ->
                    appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
                STYLE_NO_INPUT -> {
                    appCompatDialog.window?.addFlags(
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                    )
                    appCompatDialog.supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
                }
            }
        }
    }

    /**
     * [ContextWrapper]를 따라가며 [Activity]를 찾는 유틸
     *
     * @return 찾은 [Activity], 없으면 [null]
     */
    private fun Context.getActivityFromContext(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.getActivityFromContext()
        else -> null
    }

    /**
     * 리스너를 [WeakReference]로 들고 있다가 dismiss/cancel 이벤트를 전달함
     */
    class DetachableListener(listener: OnDismissListener, cancelListener: OnCancelListener) :
        OnDismissListener, OnCancelListener {
        private val delegateRef: WeakReference<OnDismissListener> = WeakReference(listener)
        private val cancelListenerRef: WeakReference<OnCancelListener> = WeakReference(cancelListener)

        override fun onDismiss(dialog: DialogInterface?) {
            dialog?.let { dialogInter ->
                delegateRef.get()?.onDismiss(dialogInter)
            }
        }

        override fun onCancel(dialog: DialogInterface?) {
            dialog?.let { dialogInter ->
                cancelListenerRef.get()?.onCancel(dialogInter)
            }
        }
    }

    companion object {
        private const val SAVED_STYLE = "android:style"
        private const val SAVED_THEME = "android:theme"
        private const val SAVED_CANCELABLE = "android:cancelable"
        private const val SAVED_SHOWS_DIALOG = "android:showsDialog"
        private const val SAVED_DIALOG_STATE_TAG = "android:savedDialogState"

        /**
         * 다이얼로그 스타일 -> 기본으로 [STYLE_NORMAL]을 사용함
         */
        const val STYLE_NORMAL = 0
        /**
         * These values are saved under SAVED_STYLE, so changing them changes how saved state is
         * read.
         */
        const val STYLE_NO_TITLE = 1
        const val STYLE_NO_FRAME = 2
        const val STYLE_NO_INPUT = 3
        const val STYLE_FULL_SCREEN = 4
    }
}
