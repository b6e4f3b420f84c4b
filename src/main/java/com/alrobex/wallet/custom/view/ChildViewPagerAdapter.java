/*
 * Serves a pager's already attached child views as its pages, so pages are never created, inflated
 * or destroyed by the adapter.
 */
package com.alrobex.wallet.custom.view;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import org.jetbrains.annotations.NotNull;

public final class ChildViewPagerAdapter extends PagerAdapter {

    ChildViewPagerAdapter(int childCount) {
        this.childCount = childCount;
    }

    @Override
    public int getCount() {
        return childCount;
    }

    @NotNull
    @Override
    public Object instantiateItem(@NotNull ViewGroup container, int position) {
        // Position maps directly to child index, so it must stay below the container's child
        // count.
        View child = container.getChildAt(position);
        return child;
    }

    // Pages are the pager's own children, so nothing is removed here
    @Override
    public void destroyItem(@NotNull View container, int position, @NotNull Object object) {
    }

    @Override
    public boolean isViewFromObject(@NotNull View arg0, @NotNull Object arg1) {
        // The page object is the child view itself, so an identity check is enough.
        return arg0 == arg1;
    }

    final int childCount;
}
