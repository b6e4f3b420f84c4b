/*
 * Pager whose pages are its own child views from the layout, with swiping that can be turned off.
 * On attach it keeps every page alive and installs an adapter that hands out its children by
 * index. While paging is disabled, the touch hooks return false.
 */
package com.alrobex.wallet.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import org.jetbrains.annotations.NotNull;

public final class StaticViewPager extends ViewPager {
    private boolean pagingEnabled;

    public StaticViewPager(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        this.pagingEnabled = true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        int count = getChildCount();
        // Allowing count - 1 pages off screen keeps every child alive, e.g. three children give a
        // limit of 2.
        setOffscreenPageLimit(count - 1);
        // The adapter uses the child count taken at attach time.
        setAdapter(new ChildViewPagerAdapter(count));
    }

    public final void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(@NotNull MotionEvent event) {
        // The superclass only sees the event while paging is enabled.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NotNull MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
