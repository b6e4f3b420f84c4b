/*
 * Binds a fixed empty-state layout for the transaction list; the String item is held by the cell
 * but not written into any view.
 */
package app.home.asset.cell;

import android.content.Context;
import android.view.View;

import com.jaychang.srv.Updatable;
import com.jaychang.srv.kae.SimpleCell;
import com.jaychang.srv.kae.SimpleViewHolder;
import com.zoidpay.zoidpaywallet.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * RecyclerView cell for the "No transaction" empty transaction state.
 */
public final class NoTransactionCell extends SimpleCell<String>  implements Updatable {

@Override
protected void onBindViewHolder(@NotNull SimpleViewHolder holder, final int adapterPosition,
      @NotNull final Context context, @Nullable Object item) {
  bindEmpty();
}

@Override
protected int getLayoutRes() {
  return R.layout.cell_no_transaction;
}

  private final void bindEmpty() {
    // No view state to bind.
  }

  // Raw interface method; delegates to the typed variant.
  @Override
  public Object getChangePayload(Object o) {
    String newItem = (String) o;
    onItemUpdated(newItem);
    return newItem;
  }

  // Raw interface method; delegates to the typed variant.
  @Override
  public boolean areContentsTheSame(Object o) {
    return isSameItem((String) o);
  }

  /**
   * Returning true makes every comparison report unchanged contents.
   */
  public boolean isSameItem(@NotNull String newItem) {
    return true;
  }

  @NotNull
  public Object onItemUpdated(@NotNull String newItem) {
    return newItem;
  }

  /**
   * Only the item reaches the superclass; this constructor does not store the click listener
   * argument.
   */
  public NoTransactionCell(@NotNull final String item, @Nullable final View.OnClickListener onCellClickListener) {
    super(item);
  }

  
public NoTransactionCell(String item, View.OnClickListener onCellClickListener, int defaultsMask, kotlin.jvm.internal.DefaultConstructorMarker marker) {
    // When bit value 2 of defaultsMask is set, the listener argument is replaced by null before
    // delegating, and the marker parameter is not read. For example, a mask of 2 gives this(item,
    // null).
    this(item, (defaultsMask & 2) != 0 ? null : onCellClickListener);
}
}
