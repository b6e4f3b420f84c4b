package app.home.asset.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.res.ResourceIds;
import app.wallet.util.ScaleTouchListener;
import com.jaychang.srv.l_2;
import com.jaychang.srv.p.a;
import com.jaychang.srv.p.b;
import com.alrobex.wallet.custom.view.FontText;
import com.zoidpay.zoidpaywallet.R;
import kotlin.c0.e.g_2;
import kotlin.c0.e.k_2;
import kotlin.t;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Cell with a label and an action button. The item's Boolean value decides whether the button is
 * shown and whether it gets a touch listener.
 */
public final class HomeLabelCell
        extends a<t<? extends String, ? extends String, ? extends Boolean>>
        implements l_2 {
    @NotNull
    private t<String, String, Boolean> item;
    @Nullable
    private View.OnClickListener clickListener;
    @Nullable
    private b holder;

    @Override
    protected int e() {
        return R.layout.cell_home_label;
    }

    /**
     * Always returns true, whatever the new item holds.
     */
    public boolean b(@NotNull t<String, String, Boolean> newItem) {
        k_2.d(newItem, "newItem");
        return true;
    }

    @NotNull
    public Object prepare(@NotNull t<String, String, Boolean> newItem) {
        k_2.d(newItem, "newItem");
        return newItem;
    }

    // Untyped entry point; hands back the item itself.
    @Override
    public Object a(Object object) {
        t triple = (t) object;
        prepare(triple);
        return triple;
    }

    @Override
    public boolean b(Object object) {
        return b((t) object);
    }

    @Nullable
    public final View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Needs holder set first, so i() stores it before calling here. Holder is read again before
     * each lookup. A null holder at any step ends in a throw and never returns normally.
     */
    private final void bindViews() {
        TextView labelView;
        TextView actionView;
        b currentHolder = holder;
        if (currentHolder != null) {
            View view = currentHolder.a();
            labelView = (FontText) view.findViewById(ResourceIds.txtLabel);
            k_2.c(labelView, "holder!!.txtLabel");
            labelView.setText(kotlin.h0.k_2.s(item.d()));
            currentHolder = holder;
            if (currentHolder != null) {
                view = currentHolder.a();
                int actionId = ResourceIds.btnAction;
                actionView = (FontText) view.findViewById(actionId);
                k_2.c(actionView, "holder!!.btnAction");
                actionView.setText(item.e());
                currentHolder = holder;
                if (currentHolder != null) {
                    actionView = (FontText) currentHolder.a().findViewById(actionId);
                    k_2.c(actionView, "holder!!.btnAction");
                    // 0 is View.VISIBLE and 4 is View.INVISIBLE. An invisible button still takes
                    // up its layout space, so the label keeps its position.
                    int visibility = item.f() != false ? 0 : 4;
                    actionView.setVisibility(visibility);
                    // The touch listener is attached only when the button is shown. When the flag
                    // is false, no listener is set or cleared here.
                    if (item.f() != false) {
                        currentHolder = holder;
                        if (currentHolder != null) {
                            ((FontText) currentHolder.a().findViewById(actionId)).setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback(){

                                @Override
                                public void onTapped(@Nullable View view) {
                                    // The listener is fixed at construction. A null listener makes
                                    // a tap do nothing.
                                    View.OnClickListener onClickListener = HomeLabelCell.this.getClickListener();
                                    if (onClickListener != null) {
                                        onClickListener.onClick(view);
                                    }
                                }
                            }));
                        } else {
                            k_2.j();
                            throw null;
                        }
                    }
                } else {
                    k_2.j();
                    throw null;
                }
            } else {
                k_2.j();
                throw null;
            }
        } else {
            k_2.j();
            throw null;
        }
    }

    protected void i(@NotNull b holder, int position, @NotNull Context context, @Nullable Object payload) {
        k_2.d(holder, "holder");
        k_2.d(context, "context");
        // Must come before bindViews(), which reads this field.
        this.holder = holder;
        this.bindViews();
    }

    // Default-argument constructor: bit 2 of the mask means no listener was passed.
    public HomeLabelCell(t item, View.OnClickListener onClickListener, int mask, g_2 marker) {
        this(item, (mask & 2) != 0 ? null : onClickListener);
    }

    public HomeLabelCell(@NotNull t<String, String, Boolean> item, @Nullable View.OnClickListener onClickListener) {
        super(item);
        k_2.d(item, "item");
        this.item = item;
        this.clickListener = onClickListener;
    }
}
