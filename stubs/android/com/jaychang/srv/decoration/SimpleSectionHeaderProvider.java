// Stand-in for SimpleRecyclerView 2.0.5 (com.jaychang:simplerecyclerview, not served by Maven Central):
// section headers above the cells whose item is of the provider's type T. Written from the app's callers.
package com.jaychang.srv.decoration;

import android.view.View;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public abstract class SimpleSectionHeaderProvider<T> {

    public abstract View getSectionHeaderView(T item, int position);

    public abstract boolean isSameSection(T item, T nextItem);

    public boolean isSticky() {
        return false;
    }

    public int getSectionHeaderMarginTop(T item, int position) {
        return 0;
    }

    /** The item class named by the subclass (extends SimpleSectionHeaderProvider<Foo>). */
    Class<?> getItemType() {
        Type type = getClass().getGenericSuperclass();
        while (type instanceof Class && type != SimpleSectionHeaderProvider.class) {
            type = ((Class<?>) type).getGenericSuperclass();
        }
        if (type instanceof ParameterizedType) {
            Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (arg instanceof Class) {
                return (Class<?>) arg;
            }
        }
        return Object.class;
    }

    boolean accepts(Object item) {
        return item != null && getItemType().isInstance(item);
    }
}
