// Stand-in for SimpleRecyclerView 2.0.5 (com.jaychang:simplerecyclerview, not served by Maven Central):
// one row of a SimpleRecyclerView, holding its item. Written from the app's callers.
package com.jaychang.srv;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class SimpleCell<T, VH extends SimpleViewHolder> {

    private T item;

    public SimpleCell(T item) {
        this.item = item;
    }

    public T getItem() {
        return item;
    }

    public void setItem(T item) {
        this.item = item;
    }

    protected abstract int getLayoutRes();

    protected abstract VH onCreateViewHolder(ViewGroup parent, View cellView);

    /** payload: what updateCell handed in, or null for a full bind. */
    protected abstract void onBindViewHolder(VH holder, int position, Context context, Object payload);
}
