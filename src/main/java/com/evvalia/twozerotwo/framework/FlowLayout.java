/*
 * Lays out visible children left to right and wraps to a new row when the next child would cross
 * the right padding edge. onMeasure measures each visible child against the inner width, counts
 * the wraps, and stores the tallest child height plus its vertical spacing in rowHeight. onLayout
 * then steps down by that shared rowHeight at each wrap, so it depends on onMeasure having run
 * first, and every row is the same height. Both passes cast child params to this class's
 * LayoutParams.
 */
package com.evvalia.twozerotwo.framework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {

    /**
     * Per-child gaps: horizontal_spacing follows the child on its row, and vertical_spacing is
     * added to the child's height when the row height is taken. The zero width and height given to
     * super are never read by the passes here.
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {
        public final int horizontal_spacing;
        public final int vertical_spacing;

        public LayoutParams(int horizontal_spacing, int vertical_spacing) {
            super(0, 0);
            this.horizontal_spacing = horizontal_spacing;
            this.vertical_spacing = vertical_spacing;
        }
    }

    /**
     * Written only by onMeasure, and shared with onLayout as the fixed distance between row tops.
     */
    private int rowHeight;

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context) {
        super(context);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Returning false for any other params type makes the framework convert them through
        // generateLayoutParams before the child is added.
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(1, 1);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Values in the passed params are discarded, so such a child gets a spacing of 1 on each
        // axis.
        return new LayoutParams(1, 1);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l;
        int x = getPaddingLeft();
        int y = getPaddingTop();

        for (int i = 0 ; i < count ; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            int childW = child.getMeasuredWidth();
            int childH = child.getMeasuredHeight();
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            // Wrap test against the right padding edge. With width 300, right padding 10, x at 200
            // and a child 95 wide, 295 exceeds 290, so the child starts the next row.
            if (x + childW > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight;
            }
            child.layout(x, y, x + childW, y + childH);
            x += childW + layoutParams.horizontal_spacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Inner size without padding. Each child is measured AT_MOST this width.
        int subWidthSize = MeasureSpec.getSize(widthMeasureSpec)
                - getPaddingLeft() - getPaddingRight();
        int subHeightSize = MeasureSpec.getSize(heightMeasureSpec)
                - getPaddingTop() - getPaddingBottom();
        int count = getChildCount();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int subHeightSpec;
        // Under an AT_MOST height, children are capped at the inner height. Under EXACTLY or
        // UNSPECIFIED, they measure with no height limit.
        if (heightMode == MeasureSpec.AT_MOST) {
            subHeightSpec = MeasureSpec.makeMeasureSpec(subHeightSize, MeasureSpec.AT_MOST);
        } else {
            subHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }

        int maxRowHeight = 0;
        int rows = 0;
        for (int i = 0; i < count; ++i) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            child.measure(MeasureSpec.makeMeasureSpec(subWidthSize, MeasureSpec.AT_MOST), subHeightSpec);
            int childW = child.getMeasuredWidth();
            // Takes the maximum over all children, not per row, which is why every row in onLayout
            // gets the same step.
            maxRowHeight = Math.max(maxRowHeight, child.getMeasuredHeight()+layoutParams.vertical_spacing);
            // Must match the wrap rule in onLayout, or the row count measured here would differ
            // from the rows actually placed.
            if (x + childW > getPaddingLeft() + subWidthSize) {
                x = getPaddingLeft();
                ++rows;
            }
            x += childW + layoutParams.horizontal_spacing;
        }
        rowHeight = maxRowHeight;
        // y now marks the top of the last row. With top padding 8, two wraps and rowHeight 40, y
        // is 88, and the content ends at 128 plus the bottom padding.
        y += rows * maxRowHeight;
        // Width is always the full given size, whatever the width mode.
        int width = subWidthSize + getPaddingLeft() + getPaddingRight();
        int height;
        // UNSPECIFIED takes the content height. AT_MOST takes the content height capped at the
        // given height: with content ending at 183 and 150 given, the result is 150. EXACTLY always
        // takes the given height.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            height = y + maxRowHeight + getPaddingBottom();
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (y + maxRowHeight + getPaddingBottom() < MeasureSpec.getSize(heightMeasureSpec)) {
                height = y + maxRowHeight + getPaddingBottom();
            } else {
                height = MeasureSpec.getSize(heightMeasureSpec);
            }
        } else {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }
}
