// Stand-in for SimpleRecyclerView 2.0.5 (com.jaychang:simplerecyclerview, not served by Maven Central):
// a vertical RecyclerView whose rows are SimpleCells, with a load-more footer row, a load-more
// listener and section headers. Written from the app's callers; only the members they call.
package com.jaychang.srv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaychang.srv.decoration.SectionHeaderItemDecoration;
import com.jaychang.srv.decoration.SimpleSectionHeaderProvider;

import java.util.ArrayList;
import java.util.List;

public class SimpleRecyclerView extends RecyclerView {

    private static final int TYPE_LOAD_MORE = -1;

    private final List<SimpleCell> cells = new ArrayList<>();
    private final List<Class<?>> cellTypes = new ArrayList<>();
    private final CellAdapter adapter = new CellAdapter();
    private OnLoadMoreListener onLoadMoreListener;
    private int autoLoadMoreThreshold;
    private int loadMoreLayoutRes;
    private boolean loadMoreShown;
    private boolean emptyStateShown;
    private SectionHeaderItemDecoration sectionHeader;

    public SimpleRecyclerView(Context context) {
        this(context, null);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The list is always vertical and linear here, and none of the library's XML attributes
        // are read from attrs, such as the layout mode or the empty-state view.
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                checkLoadMore();
            }
        });
    }

    private void checkLoadMore() {
        if (onLoadMoreListener == null || cells.isEmpty() || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int lastVisible = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (lastVisible >= cells.size() - 1 - autoLoadMoreThreshold && onLoadMoreListener.shouldLoadMore()) {
            onLoadMoreListener.onLoadMore();
        }
    }

    public void addCell(SimpleCell cell) {
        addCell(cells.size(), cell);
    }

    public void addCell(int position, SimpleCell cell) {
        cells.add(position, cell);
        adapter.notifyItemInserted(position);
    }

    /** Rebinds a cell already in the list (same object, or same class and equal item); else appends it. */
    @SuppressWarnings("unchecked")
    public void addOrUpdateCell(SimpleCell cell) {
        for (int i = 0; i < cells.size(); i++) {
            SimpleCell old = cells.get(i);
            if (old == cell) {
                adapter.notifyItemChanged(i);
                return;
            }
            if (old.getClass() == cell.getClass() && old.getItem() != null && old.getItem().equals(cell.getItem())) {
                if (old instanceof Updatable && !((Updatable) old).areContentsTheSame(cell.getItem())) {
                    Object payload = ((Updatable) old).getChangePayload(cell.getItem());
                    old.setItem(cell.getItem());
                    adapter.notifyItemChanged(i, payload);
                }
                return;
            }
        }
        addCell(cell);
    }

    public SimpleCell getCell(int position) {
        return cells.get(position);
    }

    /** Number of cells (the load-more row is not counted). */
    public int getItemCount() {
        return cells.size();
    }

    public boolean isEmpty() {
        return cells.isEmpty();
    }

    /** An Updatable cell keeps the new item also while its row is off screen (and not rebound). */
    @SuppressWarnings("unchecked")
    public void updateCell(int position, Object payload) {
        if (cells.get(position) instanceof Updatable) {
            cells.get(position).setItem(payload);
        }
        adapter.notifyItemChanged(position, payload);
    }

    public void removeCell(int position) {
        cells.remove(position);
        adapter.notifyItemRemoved(position);
    }

    /** Removes the cells from fromPosition to the end. */
    public void removeCells(int fromPosition) {
        removeCells(fromPosition, cells.size() - 1);
    }

    /** Removes the cells from fromPosition to toPosition, both included. */
    public void removeCells(int fromPosition, int toPosition) {
        int count = toPosition - fromPosition + 1;
        if (count <= 0) {
            return;
        }
        cells.subList(fromPosition, toPosition + 1).clear();
        adapter.notifyItemRangeRemoved(fromPosition, count);
    }

    public void removeAllCells() {
        removeAllCells(true);
    }

    public void removeAllCells(boolean showEmptyStateView) {
        cells.clear();
        adapter.notifyDataSetChanged();
        emptyStateShown = showEmptyStateView;
    }

    /** The app sets no empty-state view, so this only records the state. */
    public void showEmptyStateView() {
        emptyStateShown = true;
    }

    public void hideEmptyStateView() {
        emptyStateShown = false;
    }

    public boolean isEmptyStateViewShown() {
        return emptyStateShown && cells.isEmpty();
    }

    public void setLoadMoreView(int layoutRes) {
        loadMoreLayoutRes = layoutRes;
    }

    public void showLoadMoreView() {
        if (!loadMoreShown && loadMoreLayoutRes != 0) {
            loadMoreShown = true;
            adapter.notifyItemInserted(cells.size());
        }
    }

    public void hideLoadMoreView() {
        if (loadMoreShown) {
            loadMoreShown = false;
            adapter.notifyItemRemoved(cells.size());
        }
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        onLoadMoreListener = listener;
    }

    public void setAutoLoadMoreThreshold(int threshold) {
        autoLoadMoreThreshold = threshold;
    }

    public void setSectionHeader(SimpleSectionHeaderProvider<?> provider) {
        if (sectionHeader != null) {
            removeItemDecoration(sectionHeader);
        }
        sectionHeader = new SectionHeaderItemDecoration(provider, this);
        addItemDecoration(sectionHeader);
    }

    private class CellAdapter extends Adapter<ViewHolder> {

        @Override
        public int getItemCount() {
            return cells.size() + (loadMoreShown ? 1 : 0);
        }

        @Override
        public int getItemViewType(int position) {
            if (position >= cells.size()) {
                return TYPE_LOAD_MORE;
            }
            Class<?> type = cells.get(position).getClass();
            int index = cellTypes.indexOf(type);
            if (index < 0) {
                cellTypes.add(type);
                index = cellTypes.size() - 1;
            }
            return index;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            if (viewType == TYPE_LOAD_MORE) {
                return new SimpleViewHolder(inflater.inflate(loadMoreLayoutRes, parent, false));
            }
            Class<?> type = cellTypes.get(viewType);
            for (SimpleCell cell : cells) {
                if (cell.getClass() == type) {
                    return cell.onCreateViewHolder(parent, inflater.inflate(cell.getLayoutRes(), parent, false));
                }
            }
            throw new IllegalStateException("no cell of type " + type);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            onBindViewHolder(holder, position, new ArrayList<>());
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(@NonNull ViewHolder holder, int position, @NonNull List<Object> payloads) {
            if (position >= cells.size()) {
                return;
            }
            SimpleCell cell = cells.get(position);
            Context context = holder.itemView.getContext();
            if (payloads.isEmpty()) {
                cell.onBindViewHolder((SimpleViewHolder) holder, position, context, null);
            } else {
                for (Object payload : payloads) {
                    cell.onBindViewHolder((SimpleViewHolder) holder, position, context, payload);
                }
            }
        }
    }
}
