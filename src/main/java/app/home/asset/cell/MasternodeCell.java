/*
 * Binds a voted-masternode row by emptying its vote container on every bind; no item data is
 * written to the views. areContentsTheSame always returns false, and getChangePayload returns the
 * new item unchanged.
 */
package app.home.asset.cell;

import com.jaychang.srv.Updatable;
import com.jaychang.srv.kae.SimpleViewHolder;
import com.jaychang.srv.kae.SimpleCell;
import android.content.Context;
import android.widget.LinearLayout;

import com.zoidpay.zoidpaywallet.R;

import app.candidate.detail.CandidateListViewModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class MasternodeCell extends SimpleCell<CandidateListViewModel> implements Updatable<Object> {

    private SimpleViewHolder holder;

    public MasternodeCell(@NotNull CandidateListViewModel item) {
        super(item);
    }

    private final void clearVotes(final Context context) {
        // Any exception while clearing is swallowed, so a missing containerVoted view or a failed
        // cast leaves the row as it is instead of failing the bind.
        try {
            SimpleViewHolder viewHolder = holder;
            // A null holder skips clearing silently, unlike the other cells in this package, which
            // throw.
            if (viewHolder != null) {
                ((LinearLayout) viewHolder.getContainerView().findViewById(R.id.containerVoted)).removeAllViews();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onBindViewHolder(@NotNull SimpleViewHolder holder, int position, @NotNull Context context, @Nullable Object payload) {
        this.holder = holder;

        clearVotes(context);
    }

    @Override
    @NotNull
    public Object getChangePayload(@NotNull Object newItem) {
        return newItem;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.item_voted_masternode;
    }

    @Override
    public boolean areContentsTheSame(@NotNull Object newItem) {
        return false;
    }
}
