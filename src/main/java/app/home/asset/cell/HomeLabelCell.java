/*
 * Shows one list row with a label and an optional action button, driven by a Triple of label text,
 * button text and a show-button flag. The list library calls onBindViewHolder(), which stores the
 * holder and then runs bindViews() to fill the views from the stored item. When the flag is true,
 * the button gets a ScaleTouchListener whose tap forwards to the click listener given at
 * construction, if there is one. Change checks treat any new item as unchanged, and the change
 * payload is the new item itself.
 */
package app.home.asset.cell;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.res.ResourceIds;
import app.wallet.util.ScaleTouchListener;
import com.jaychang.srv.Updatable;
import com.jaychang.srv.kae.SimpleCell;
import com.jaychang.srv.kae.SimpleViewHolder;
import com.alrobex.wallet.custom.view.FontText;
import com.zoidpay.zoidpaywallet.R;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Triple;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HomeLabelCell
        extends SimpleCell<Triple<? extends String, ? extends String, ? extends Boolean>>
        implements Updatable {
    /**
     * Same Triple handed to the superclass; bindViews() reads the label, the button text and the
     * flag from here.
     */
    @NotNull
    private Triple<String, String, Boolean> item;
    @Nullable
    private View.OnClickListener clickListener;
    /**
     * Null until the first bind; bindViews() depends on it being set.
     */
    @Nullable
    private SimpleViewHolder holder;

    @Override
    protected int getLayoutRes() {
        return R.layout.cell_home_label;
    }

    /**
     * Rejects null, then reports every item as equal in content, whatever its values.
     */
    public boolean areContentsTheSame(@NotNull Triple<String, String, Boolean> newItem) {
        Intrinsics.checkParameterIsNotNull(newItem, "newItem");
        return true;
    }

    /**
     * Only null-checks; getChangePayload() calls it and returns the same object.
     */
    @NotNull
    public Object prepare(@NotNull Triple<String, String, Boolean> newItem) {
        Intrinsics.checkParameterIsNotNull(newItem, "newItem");
        return newItem;
    }

    // Untyped entry point; hands back the item itself.
    @Override
    public Object getChangePayload(Object object) {
        Triple triple = (Triple) object;
        prepare(triple);
        return triple;
    }

    @Override
    public boolean areContentsTheSame(Object object) {
        return areContentsTheSame((Triple) object);
    }

    @Nullable
    public final View.OnClickListener getClickListener() {
        return clickListener;
    }

    /**
     * Needs holder set first, so onBindViewHolder() stores it before calling here. Holder is read again before
     * each lookup. A null holder at any step ends in a throw and never returns normally.
     */
    private final void bindViews() {
        TextView labelView;
        TextView actionView;
        SimpleViewHolder currentHolder = holder;
        if (currentHolder != null) {
            View view = currentHolder.getContainerView();
            labelView = (FontText) view.findViewById(ResourceIds.txtLabel);
            Intrinsics.checkExpressionValueIsNotNull(labelView, "holder!!.txtLabel");
            // The label gets its first character upper-cased, so "rewards" shows as "Rewards".
            labelView.setText(kotlin.text.StringsKt.capitalize(item.getFirst()));
            currentHolder = holder;
            if (currentHolder != null) {
                view = currentHolder.getContainerView();
                int actionId = ResourceIds.btnAction;
                actionView = (FontText) view.findViewById(actionId);
                Intrinsics.checkExpressionValueIsNotNull(actionView, "holder!!.btnAction");
                actionView.setText(item.getSecond());
                currentHolder = holder;
                if (currentHolder != null) {
                    actionView = (FontText) currentHolder.getContainerView().findViewById(actionId);
                    Intrinsics.checkExpressionValueIsNotNull(actionView, "holder!!.btnAction");
                    // 0 and 4 are View.VISIBLE and View.INVISIBLE, so a hidden button still keeps
                    // its space in the row.
                    int visibility = item.getThird() != false ? 0 : 4;
                    actionView.setVisibility(visibility);
                    // The touch listener is set only when the flag is true; a row bound with false
                    // keeps whatever touch listener its button view already had.
                    if (item.getThird() != false) {
                        currentHolder = holder;
                        if (currentHolder != null) {
                            ((FontText) currentHolder.getContainerView().findViewById(actionId)).setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback(){

                                @Override
                                public void onTapped(@Nullable View view) {
                                    // The listener is read at tap time, and a null listener makes
                                    // the tap do nothing.
                                    View.OnClickListener onClickListener = HomeLabelCell.this.getClickListener();
                                    if (onClickListener != null) {
                                        onClickListener.onClick(view);
                                    }
                                }
                            }));
                        } else {
                            Intrinsics.throwNpe();
                            throw null;
                        }
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            } else {
                Intrinsics.throwNpe();
                throw null;
            }
        } else {
            Intrinsics.throwNpe();
            throw null;
        }
    }

    protected void onBindViewHolder(@NotNull SimpleViewHolder holder, int position, @NotNull Context context, @Nullable Object payload) {
        Intrinsics.checkParameterIsNotNull(holder, "holder");
        Intrinsics.checkParameterIsNotNull(context, "context");
        // The holder must be stored before bindViews(), which reads it from the field; the payload
        // is ignored, so every bind redraws all views.
        this.holder = holder;
        this.bindViews();
    }

    // Default-argument constructor: bit 2 of the mask means no listener was passed.
    public HomeLabelCell(Triple item, View.OnClickListener onClickListener, int mask, DefaultConstructorMarker marker) {
        // For example, mask 2 drops the passed listener and gives null, while mask 0 keeps it.
        this(item, (mask & 2) != 0 ? null : onClickListener);
    }

    /**
     * The item goes to the superclass and is also kept in this.item; a null listener leaves taps
     * on the button without effect.
     */
    public HomeLabelCell(@NotNull Triple<String, String, Boolean> item, @Nullable View.OnClickListener onClickListener) {
        super(item);
        Intrinsics.checkParameterIsNotNull(item, "item");
        this.item = item;
        this.clickListener = onClickListener;
    }
}
