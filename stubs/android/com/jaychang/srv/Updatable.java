// Stand-in for SimpleRecyclerView 2.0.5 (com.jaychang:simplerecyclerview, not served by Maven Central):
// a cell that can compare itself with a new item in addOrUpdateCell. Written from the app's callers.
package com.jaychang.srv;

public interface Updatable<T> {

    boolean areContentsTheSame(T newItem);

    Object getChangePayload(T newItem);
}
