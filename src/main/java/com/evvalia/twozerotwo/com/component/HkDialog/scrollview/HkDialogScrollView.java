/*
 * Extends ScrollView so that each scroll position change is passed on to one optional listener,
 * along with the view and its new and old offsets, after the normal scroll handling has run.
 */
package com.evvalia.twozerotwo.com.component.HkDialog.scrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class HkDialogScrollView extends ScrollView{

    private OnHkDialogScrollChangeListener scrollChangeListener = null;

    public HkDialogScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HkDialogScrollView(Context context) {
        super(context);
    }

    public HkDialogScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The superclass runs first, so the listener sees the scroll after the view has already
        // applied it.
        super.onScrollChanged(l, t, oldl, oldt);

        // With no listener set, scrolling behaves like a plain ScrollView.
        if (this.scrollChangeListener != null) {
            this.scrollChangeListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnScrollViewListener(OnHkDialogScrollChangeListener l) {
        this.scrollChangeListener = l;
    }
}
