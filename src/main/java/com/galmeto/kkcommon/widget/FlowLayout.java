/*
 * Positions children in wrapping rows during measure, and layout only applies those positions.
 * onMeasure walks the children in order, measures each with its margins and decides whether it
 * starts a new line. It stores each child's bounds in childBounds at the same index, or null for
 * gone children and for those past lineNum, and onLayout reads that list back. The layout params
 * overrides make every child carry MarginLayoutParams, which onMeasure casts to.
 */
package com.galmeto.kkcommon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right and wraps to a new line when a child no longer fits, up to
 * lineNum lines; children that would start a further line are not shown. Children's margins are
 * kept.
 */
public class FlowLayout extends ViewGroup {
    /**
     * Integer.MAX_VALUE means there is no line limit until setLineNum is called.
     */
    protected int lineNum = Integer.MAX_VALUE;
    // Left, top, right, bottom of each shown child from the last measure
    private final List<int[]> childBounds = new ArrayList<>();

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Most lines shown; a value below 1 counts as 1.
     */
    public void setLineNum(int lineNum) {
        this.lineNum = Math.max(1, lineNum);
        requestLayout();
    }

    public int getLineNum() {
        return lineNum;
    }

    /**
     * Extra room kept to the right of the last child. withNewLine tells whether that child starts
     * a line of its own. None by default.
     */
    protected int getExtraRightMargin(View lastView, boolean withNewLine) {
        return 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // The right edge children may reach. With an unspecified width it is close to
        // Integer.MAX_VALUE, so nothing wraps.
        int maxRight = (widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : widthSize) - getPaddingRight();

        childBounds.clear();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        int line = 1;
        int usedWidth = 0;
        int count = getChildCount();
        // Found first so that the main pass can ask for the extra right margin when it reaches the
        // last child.
        int lastVisible = -1;
        for (int i = 0; i < count; i++) {
            if (getChildAt(i).getVisibility() != GONE) {
                lastVisible = i;
            }
        }

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                childBounds.add(null);
                continue;
            }
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;

            // A child that would start a line anyway never wraps, so one wider than the whole row
            // still sits alone on its own line. For example, with paddings of 10 and a width of
            // 300, maxRight is 290, and a 100px child at x 200 wraps.
            boolean newLine = x > getPaddingLeft() && x + childWidth > maxRight;
            if (i == lastVisible) {
                int extra = getExtraRightMargin(child, newLine);
                // The extra room alone can force the wrap: at x 200 an 80px child ends at 280 and
                // fits, but 20 extra brings it to 300, so it moves down.
                if (!newLine && x > getPaddingLeft() && x + childWidth + extra > maxRight) {
                    newLine = true;
                }
            }
            if (newLine) {
                line++;
                y += lineHeight;
                x = getPaddingLeft();
                lineHeight = 0;
            }
            // Once past lineNum, x stays at the line start, so every later child also reaches this
            // branch and is hidden.
            if (line > lineNum) {
                childBounds.add(null);
                continue;
            }
            int left = x + lp.leftMargin;
            int top = y + lp.topMargin;
            childBounds.add(new int[]{left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight()});
            x += childWidth;
            // usedWidth includes the left padding, because x starts there.
            usedWidth = Math.max(usedWidth, x);
            lineHeight = Math.max(lineHeight, childHeight);
        }

        // A wrap-content width is the widest line plus padding; resolveSize then caps it by any
        // AT_MOST limit.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize : usedWidth + getPaddingRight();
        // After an overflow, lineHeight is 0 and y is the bottom of the last shown line, so hidden
        // children add no height. For example, two 40px lines with lineNum 2 give top padding + 80
        // + bottom padding.
        int height = y + lineHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Guards against children added since the last measure.
            int[] bounds = i < childBounds.size() ? childBounds.get(i) : null;
            if (bounds == null) {
                // Beyond the last line: laid out empty, so it does not show
                child.layout(0, 0, 0, 0);
            } else {
                child.layout(bounds[0], bounds[1], bounds[2], bounds[3]);
            }
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        return new MarginLayoutParams(p);
    }
}
