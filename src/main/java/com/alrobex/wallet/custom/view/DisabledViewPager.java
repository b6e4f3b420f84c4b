/*
 * ViewPager whose swiping can be switched off; paging starts enabled.
 */
package com.alrobex.wallet.custom.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

import org.jetbrains.annotations.NotNull;

public final class DisabledViewPager extends ViewPager {
    private boolean pagingEnabled;

    public DisabledViewPager(@NotNull Context context, @NotNull AttributeSet attrs) {
        super(context, attrs);
        pagingEnabled = true;
    }

    public final void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(@NotNull MotionEvent event) {
        // The short-circuit keeps the superclass from seeing the event while paging is disabled,
        // so no drag can start and the event is not consumed.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(@NotNull MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
