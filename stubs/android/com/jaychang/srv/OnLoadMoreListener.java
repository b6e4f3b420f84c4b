// Stand-in for SimpleRecyclerView 2.0.5 (com.jaychang:simplerecyclerview, not served by Maven Central):
// asked when the list scrolls near its end. Written from the app's callers.
package com.jaychang.srv;

public interface OnLoadMoreListener {

    boolean shouldLoadMore();

    void onLoadMore();
}
