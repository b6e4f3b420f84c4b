/*
 * Binds a community link row: icon from the item's image resource, visible text from the item, and
 * a click handler on the row container. A click first sends an analytics event, then opens the
 * link. onBindViewHolder stores the holder before bindLink reads it, so that order must hold. The
 * payload is ignored, and each bind redoes the full binding.
 */
package app.home.asset.cell;

import com.jaychang.srv.kae.SimpleViewHolder;
import com.jaychang.srv.kae.SimpleCell;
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
import app.network.ExplorerLinks;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ExternalLinkCell extends SimpleCell<CommunityModel> {

    private SimpleViewHolder holder;

    public ExternalLinkCell(@NotNull CommunityModel item) {
        super(item);
    }

    /**
     * Throws NullPointerException if called before a holder has been stored.
     */
    private final void bindLink() {
        SimpleViewHolder viewHolder = holder;
        if (viewHolder == null) {
            throw new NullPointerException();
        }
        ((ImageView) viewHolder.getContainerView().findViewById(R.id.imgIcon)).setImageResource(((CommunityModel) getItem()).getImgRes());
        ((FontText) viewHolder.getContainerView().findViewById(R.id.txtMain)).setText(((CommunityModel) getItem()).getLink());
        ((LinearLayout) viewHolder.getContainerView().findViewById(R.id.containerLink)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Tracking runs before the link opens, so the event is already sent even if
                // opening then fails.
                trackOpenLink();

                // The displayed text comes from getLink, while logging and opening use getName.
                // Items flagged isForceOpenExternal open in an outside app from the screen in front;
                // the others in the in-app browser.
                if (((CommunityModel) ExternalLinkCell.this.getItem()).isForceOpenExternal()) {
                    Log.d("ExternalLinkService", ((CommunityModel) ExternalLinkCell.this.getItem()).getName());
                    ExplorerLinks.explorer.openUrl(MainApplication.getInstance().getCurrentScreen(), ((CommunityModel) ExternalLinkCell.this.getItem()).getName());
                } else {
                    ExplorerLinks.explorer.openWebUrl(((CommunityModel) ExternalLinkCell.this.getItem()).getName());
                }
            }
        });
    }

    /**
     * Builds a one-entry map with the key link and the item's name, and sends it under the event
     * name openLink.
     */
    private final void trackOpenLink() {
        final Map<String, String> params = new HashMap<>();
        params.put("link", ((CommunityModel) getItem()).getName());
        Analytics.Companion.trackEvent("openLink", params);
    }

    @Override
    protected void onBindViewHolder(@NotNull SimpleViewHolder holder, int position, @NotNull Context context, @Nullable Object payload) {
        // Must come before bindLink, which reads this field.
        this.holder = holder;
        bindLink();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.cell_community;
    }
}
