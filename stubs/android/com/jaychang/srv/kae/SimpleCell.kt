// Stand-in for SimpleRecyclerView 2.0.5's Kotlin extensions (com.jaychang:simplerecyclerview-kotlin-android-extensions,
// not served by Maven Central): a cell whose holder is the LayoutContainer SimpleViewHolder. Written from the app's callers.
package com.jaychang.srv.kae

import android.view.View
import android.view.ViewGroup

abstract class SimpleCell<T>(item: T) : com.jaychang.srv.SimpleCell<T, SimpleViewHolder>(item) {

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): SimpleViewHolder = SimpleViewHolder(cellView)
}
