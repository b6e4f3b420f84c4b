package app.home.asset.cell;

import android.content.Context;
import android.widget.LinearLayout;

import com.zoidpay.zoidpaywallet.R;

import app.candidate.detail.CandidateListViewModel;
import app.res.ResourceIds;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cell for the voted masternode layout. Each bind only empties the voted container.
 */
public final class MasternodeCell extends com.jaychang.srv.p.a<CandidateListViewModel> implements com.jaychang.srv.l_2<Object> {

    private com.jaychang.srv.p.b holder;

    public MasternodeCell(@NotNull CandidateListViewModel item) {
        super(item);
    }

    /**
     * Does nothing without a holder. Any exception is dropped, so binding never fails here.
     */
    private final void clearVotes(final Context context) {
        try {
            com.jaychang.srv.p.b viewHolder = holder;
            if (viewHolder != null) {
                ((LinearLayout) viewHolder.a().findViewById(ResourceIds.containerVoted)).removeAllViews();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    protected void i(@NotNull com.jaychang.srv.p.b holder, int position, @NotNull Context context, @Nullable Object payload) {
        this.holder = holder;

        clearVotes(context);
    }

    @Override
    @NotNull
    public Object a(@NotNull Object newItem) {
        return newItem;
    }

    @Override
    protected int e() {
        return R.layout.item_voted_masternode;
    }

    @Override
    public boolean b(@NotNull Object newItem) {
        return false;
    }
}
