// Stand-in for SimpleRecyclerView 2.0.5's Kotlin extensions (com.jaychang:simplerecyclerview-kotlin-android-extensions,
// not served by Maven Central): a view holder that is a LayoutContainer, so cells reach their views through
// kotlinx.android.synthetic. Written from the app's callers.
package com.jaychang.srv.kae

import android.view.View
import kotlinx.android.extensions.LayoutContainer

open class SimpleViewHolder(override val containerView: View) :
    com.jaychang.srv.SimpleViewHolder(containerView), LayoutContainer
