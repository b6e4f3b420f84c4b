package app.home.asset.cell;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alrobex.wallet.base.MainApplication;
import com.alrobex.wallet.custom.view.FontText;
import com.alrobex.wallet.ui.community.CommunityModel;
import com.zoidpay.zoidpaywallet.R;

import app.analytics.sender.Analytics;
import app.network.BlockExplorer;
import app.res.ResourceIds;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cell showing a link's icon and text. A click records an analytics event and then opens the link.
 */
public final class ExternalLinkCell extends com.jaychang.srv.p.a<CommunityModel> {

    private com.jaychang.srv.p.b holder;

    public ExternalLinkCell(@NotNull CommunityModel item) {
        super(item);
    }

    /**
     * Must run after i has stored the holder; otherwise it throws NullPointerException.
     */
    private final void bindLink() {
        com.jaychang.srv.p.b viewHolder = holder;
        if (viewHolder == null) {
            throw new NullPointerException();
        }
        ((ImageView) viewHolder.a().findViewById(ResourceIds.imgIcon)).setImageResource(((CommunityModel) c()).getImgRes());
        ((FontText) viewHolder.a().findViewById(ResourceIds.txtMain)).setText(((CommunityModel) c()).getLink());
        ((LinearLayout) viewHolder.a().findViewById(ResourceIds.containerLink)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The event is logged before opening, so it is recorded even if opening throws.
                trackOpenLink();

                // The displayed text comes from getLink, while logging and opening use getName.
                // Items flagged isForceOpenExternal go through openExternal with the application
                // context.
                if (((CommunityModel) ExternalLinkCell.this.c()).isForceOpenExternal()) {
                    Log.d("ExternalLinkService", ((CommunityModel) ExternalLinkCell.this.c()).getName());
                    BlockExplorer.openExternal(MainApplication.Companion.getAppContext(), ((CommunityModel) ExternalLinkCell.this.c()).getName());
                } else {
                    BlockExplorer.open(((CommunityModel) ExternalLinkCell.this.c()).getName());
                }
            }
        });
    }

    /**
     * Sends openLink with the item's name under the key link.
     */
    private final void trackOpenLink() {
        final Map<String, String> params = new HashMap<>();
        params.put("link", ((CommunityModel) c()).getName());
        Analytics.Companion.logEvent("openLink", params);
    }

    @Override
    protected void i(@NotNull com.jaychang.srv.p.b holder, int position, @NotNull Context context, @Nullable Object payload) {
        this.holder = holder;
        bindLink();
    }

    @Override
    protected int e() {
        return R.layout.cell_community;
    }
}
