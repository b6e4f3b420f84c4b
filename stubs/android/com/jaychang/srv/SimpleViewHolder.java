// Stand-in for SimpleRecyclerView 2.0.5 (com.jaychang:simplerecyclerview, not served by Maven Central):
// the view holder of one cell. Written from the app's callers.
package com.jaychang.srv;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class SimpleViewHolder extends RecyclerView.ViewHolder {

    public SimpleViewHolder(View itemView) {
        super(itemView);
    }
}
