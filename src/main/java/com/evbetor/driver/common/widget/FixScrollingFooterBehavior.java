/*
 * Keeps the bottom of the scrolling content reachable under a collapsing AppBarLayout by padding
 * it with the part of the app bar's scroll range not yet used. Each time the app bar moves, the
 * behaviour recomputes that padding and re-lays out the child only when the value changes.
 */
package com.evbetor.driver.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

/*
 * 描述 -- 修复下拉刷新底部被遮挡的bug
 */
public class FixScrollingFooterBehavior extends AppBarLayout.ScrollingViewBehavior {

    private AppBarLayout appBarLayout;

    public FixScrollingFooterBehavior() {
    }

    public FixScrollingFooterBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
        if (appBarLayout == null) {
            // The first dependency is cached; ScrollingViewBehavior depends only on AppBarLayout,
            // so the cast holds.
            appBarLayout = (AppBarLayout) dependency;
        }
        boolean resultOfSuper = super.onDependentViewChanged(parent, child, dependency);
        int calculatedBottomPadding = calculateBottomPadding(appBarLayout);
        int currentBottomPadding = child.getPaddingBottom();
        boolean shouldUpdatePadding = calculatedBottomPadding != currentBottomPadding;
        if (shouldUpdatePadding) {
            child.setPadding(
                    child.getPaddingLeft(),
                    child.getPaddingTop(),
                    child.getPaddingRight(),
                    calculatedBottomPadding
            );
            child.requestLayout();
        }
        // True when either the padding or the offset applied by super changed, telling
        // CoordinatorLayout the child moved.
        return shouldUpdatePadding || resultOfSuper;
    }

    private int calculateBottomPadding(AppBarLayout appBar) {
        // Example: a scroll range of 200 with the bar expanded (top 0) gives 200 px of padding,
        // and fully collapsed (top -200) gives 0.
        return appBar.getTotalScrollRange() + appBar.getTop();
    }
}
