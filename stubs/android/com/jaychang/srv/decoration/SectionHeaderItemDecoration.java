// Stand-in for SimpleRecyclerView 2.0.5 (com.jaychang:simplerecyclerview, not served by Maven Central):
// draws the provider's header view above the first cell of each section. Written from the app's callers.
package com.jaychang.srv.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jaychang.srv.SimpleRecyclerView;

public class SectionHeaderItemDecoration extends RecyclerView.ItemDecoration {

    private final SimpleSectionHeaderProvider provider;
    private final SimpleRecyclerView recyclerView;

    public SectionHeaderItemDecoration(SimpleSectionHeaderProvider<?> provider, SimpleRecyclerView recyclerView) {
        this.provider = provider;
        this.recyclerView = recyclerView;
    }

    private Object itemAt(int position) {
        if (position < 0 || position >= recyclerView.getItemCount()) {
            return null;
        }
        return recyclerView.getCell(position).getItem();
    }

    @SuppressWarnings("unchecked")
    private boolean startsSection(int position) {
        Object item = itemAt(position);
        if (!provider.accepts(item)) {
            return false;
        }
        Object previous = itemAt(position - 1);
        return !provider.accepts(previous) || !provider.isSameSection(previous, item);
    }

    @SuppressWarnings("unchecked")
    private View headerFor(int position, RecyclerView parent) {
        View header = provider.getSectionHeaderView(itemAt(position), position);
        int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        header.measure(widthSpec, heightSpec);
        header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
        return header;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && startsSection(position)) {
            outRect.top = headerFor(position, parent).getMeasuredHeight()
                    + provider.getSectionHeaderMarginTop(itemAt(position), position);
        }
    }

    /**
     * Headers here are drawn only above the first cell of each section and scroll away with it,
     * because isSticky is never consulted; the library pins the current section's header to the
     * top when the provider says it is sticky.
     */
    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && startsSection(position)) {
                View header = headerFor(position, parent);
                canvas.save();
                canvas.translate(child.getLeft(), child.getTop() - header.getMeasuredHeight());
                header.draw(canvas);
                canvas.restore();
            }
        }
    }
}
