package app.home.asset.cell;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.candidate.detail.AccountTokenViewModel;
import app.res.ResourceIds;
import app.wallet.core.util.AppLogger;
import app.wallet.util.ScaleTouchListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.alrobex.wallet.custom.view.FontText;
import com.zoidpay.zoidpaywallet.R;

import org.jetbrains.anko.Sdk27PropertiesKt;

/**
 * Row cell for one AccountTokenViewModel. toggleVisible and selected are fixed when the cell is
 * built, and the same flags apply on every bind.
 */
public final class HomeTokenCell extends com.jaychang.srv.p.a<AccountTokenViewModel> implements com.jaychang.srv.l_2 {
    private com.jaychang.srv.p.b holder;
    private boolean toggleVisible;
    private boolean selected;
    private ActionListener listener;

    public interface ActionListener {
        void onItemClick(AccountTokenViewModel mItem);
        void onItemToggle(AccountTokenViewModel mItem);
    }

    public final ActionListener getListener() {
        return this.listener;
    }

    public HomeTokenCell(boolean toggleVisible, boolean selected, AccountTokenViewModel item, ActionListener listener) {
        super(item);
        this.toggleVisible = toggleVisible;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    protected int e() {
        return R.layout.cell_home_token_light;
    }

    /**
     * The holder is kept in a field because bindViews and the image-load callbacks read it later.
     * Data replaces the item only when it is an AccountTokenViewModel; null or any other type is
     * ignored, and the views are bound anyway.
     */
    protected void i(com.jaychang.srv.p.b holder, int position, Context context, Object data) {
        this.holder = holder;
        if (data != null) {
            if (data instanceof AccountTokenViewModel) l((AccountTokenViewModel) data);
        }
        bindViews(context);
    }

    /**
     * Any exception stops the rest of the binding and is only logged. Views set before the failure
     * keep their new values; later ones keep whatever they showed before.
     */
    private void bindViews(Context context) {
        try {
            // The toggle shows only when toggleVisible is true and the address is non-empty. Every
            // other path sets it to GONE, so no path leaves its visibility unset.
            if (this.toggleVisible) {
                CharSequence address = ((AccountTokenViewModel) c()).getAddress();
                if (address != null && address.length() != 0) {
                    com.jaychang.srv.p.b bVar = this.holder;
                    ImageView btnToggleActive = (ImageView) bVar.a().findViewById(ResourceIds.btnToggleActive);
                    btnToggleActive.setVisibility(View.VISIBLE);
                    com.jaychang.srv.p.b bVar2 = this.holder;
                    ImageView btnToggleActiveImage = (ImageView) bVar2.a().findViewById(ResourceIds.btnToggleActive);
                    btnToggleActiveImage.setImageResource(((AccountTokenViewModel) c()).isTokenSelected() ? R.drawable.ic_success_20 : R.drawable.ic_success_20_inactive_2);

                    com.jaychang.srv.p.b bVar3 = this.holder;
                    ImageView btnToggleActiveImage1 = (ImageView) bVar3.a().findViewById(ResourceIds.btnToggleActive);
                    // A tap flips the selection on the item first, then tells the listener. The
                    // icon is not redrawn here; it changes only on the next bind, because that is
                    // when isTokenSelected is read.
                    ScaleTouchListener.Callback callback = new ScaleTouchListener.Callback() {
                        @Override
                        public void onTapped(View v) {
                            ((AccountTokenViewModel) HomeTokenCell.this.c()).setTokenSelected(!((AccountTokenViewModel) HomeTokenCell.this.c()).isTokenSelected());
                            ActionListener listener = HomeTokenCell.this.getListener();
                            if (listener != null) {
                                AccountTokenViewModel item = HomeTokenCell.this.c();
                                listener.onItemToggle(item);
                            }
                        }
                    };
                    // Setting the touch listener replaces any earlier one, so rebinding does not
                    // stack handlers.
                    btnToggleActiveImage1.setOnTouchListener(new ScaleTouchListener(callback));
                } else {
                    com.jaychang.srv.p.b bVar = this.holder;
                    ImageView btnToggleActive = (ImageView) bVar.a().findViewById(ResourceIds.btnToggleActive);
                    btnToggleActive.setVisibility(View.GONE);
                }
            } else {
                com.jaychang.srv.p.b bVar = this.holder;
                ImageView btnToggleActive = (ImageView) bVar.a().findViewById(ResourceIds.btnToggleActive);
                btnToggleActive.setVisibility(View.GONE);
            }
            int txtColor;
            // selected uses bg_000000_5_5 with c333333 text; otherwise bg_f8f8f8_5_5 with c_white.
            // The colour is applied to all four text fields below.
            if (this.selected) {
                com.jaychang.srv.p.b bVar = this.holder;
                LinearLayout btnSelectable = (LinearLayout) bVar.a().findViewById(ResourceIds.container);
                btnSelectable.setBackground(d.h.e.a.f(context, R.drawable.bg_000000_5_5));
                txtColor = d.h.e.a.d(context, R.color.c333333);
            } else {
                com.jaychang.srv.p.b bVar4 = this.holder;
                LinearLayout btnSelectable1 = (LinearLayout) bVar4.a().findViewById(ResourceIds.container);
                btnSelectable1.setBackground(d.h.e.a.f(context, R.drawable.bg_f8f8f8_5_5));
                txtColor = d.h.e.a.d(context, R.color.c_white);
            }
            com.jaychang.srv.p.b bVar = this.holder;
            TextView txtName = (FontText) bVar.a().findViewById(ResourceIds.txtFirst);
            Sdk27PropertiesKt.setTextColor(txtName, txtColor);
            com.jaychang.srv.p.b bVar5 = this.holder;
            TextView txtTicker = (FontText) bVar5.a().findViewById(ResourceIds.txtSecond);
            Sdk27PropertiesKt.setTextColor(txtTicker, txtColor);
            com.jaychang.srv.p.b bVar6 = this.holder;
            TextView txtBalance = (FontText) bVar6.a().findViewById(ResourceIds.txtThird);
            Sdk27PropertiesKt.setTextColor(txtBalance, txtColor);
            com.jaychang.srv.p.b bVar7 = this.holder;
            TextView txtUsd = (FontText) bVar7.a().findViewById(ResourceIds.txtForth);
            Sdk27PropertiesKt.setTextColor(txtUsd, txtColor);
            // Thumbnail order: type TOMO uses the bundled logo. Otherwise TRC21 with symbol ZPAY
            // uses z_logo, whether or not a URL exists. Any other token loads its URL, or falls
            // back to a letter when the URL is empty. If getTokenImgUrl returns null, length()
            // throws and the catch below logs it.
            if ("TOMO".equals(((AccountTokenViewModel) c()).getType())) {
                com.jaychang.srv.p.b bVar8 = this.holder;
                RoundedImageView imgThumbs = (RoundedImageView) bVar8.a().findViewById(ResourceIds.imgThumbs);
                imgThumbs.setImageResource(R.drawable.ic_logo_bg_white);
                com.jaychang.srv.p.b bVar9 = this.holder;
                ImageView imgThumbs2 = (RoundedImageView) bVar9.a().findViewById(ResourceIds.imgThumbs);
                imgThumbs2.setVisibility(View.VISIBLE);
            } else {
                if (((AccountTokenViewModel) c()).getTokenImgUrl().length() > 0) {
                    if ("TRC21".equals(((AccountTokenViewModel) c()).getType()) && "ZPAY".equals(((AccountTokenViewModel) c()).getTokenSymbol())) {
                        com.jaychang.srv.p.b bVar10 = this.holder;
                        RoundedImageView imgThumbs = (RoundedImageView) bVar10.a().findViewById(ResourceIds.imgThumbs);
                        // Radius 0 draws z_logo with square corners.
                        imgThumbs.setCornerRadius(0);
                        com.jaychang.srv.p.b bVar11 = this.holder;
                        RoundedImageView imgThumbs2 = (RoundedImageView) bVar11.a().findViewById(ResourceIds.imgThumbs);
                        imgThumbs2.setImageResource(R.drawable.z_logo);
                        com.jaychang.srv.p.b bVar12 = this.holder;
                        RoundedImageView imgThumbs3 = (RoundedImageView) bVar12.a().findViewById(ResourceIds.imgThumbs);
                        imgThumbs3.setVisibility(View.VISIBLE);
                        com.jaychang.srv.p.b bVar13 = this.holder;
                        TextView txtThumbs = (FontText) bVar13.a().findViewById(ResourceIds.txtThumbs);
                        txtThumbs.setVisibility(View.GONE);
                    } else {
                        // The load runs asynchronously. Its callbacks run after this method has
                        // returned, so they are outside the try, and they read the holder field as
                        // it is at that moment.
                        com.squareup.picasso.x load = com.squareup.picasso.t.i().l(((AccountTokenViewModel) c()).getTokenImgUrl());
                        com.jaychang.srv.p.b bVar14 = this.holder;
                        load.f((RoundedImageView) bVar14.a().findViewById(ResourceIds.imgThumbs), new com.squareup.picasso.e_2() {
                            @Override
                            public void a() {
                                com.jaychang.srv.p.b bVar = holder;
                                TextView txtThumbs = (FontText) bVar.a().findViewById(ResourceIds.txtThumbs);
                                txtThumbs.setVisibility(View.GONE);
                                com.jaychang.srv.p.b bVar2 = holder;
                                ImageView imgThumbs = (RoundedImageView) bVar2.a().findViewById(ResourceIds.imgThumbs);
                                imgThumbs.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e1) {
                                com.jaychang.srv.p.b bVar = holder;
                                TextView txtThumbs = (FontText) bVar.a().findViewById(ResourceIds.txtThumbs);
                                // On failure, the upper-cased character taken from the token name
                                // replaces the image.
                                txtThumbs.setText(String.valueOf(Character.toUpperCase(kotlin.h0.k_2.U0(((AccountTokenViewModel) c()).getTokenName()))));
                                com.jaychang.srv.p.b bVar2 = holder;
                                TextView txtThumbs1 = (FontText) bVar2.a().findViewById(ResourceIds.txtThumbs);
                                txtThumbs1.setVisibility(View.VISIBLE);
                                com.jaychang.srv.p.b bVar3 = holder;
                                ImageView imgThumbs = (RoundedImageView) bVar3.a().findViewById(ResourceIds.imgThumbs);
                                imgThumbs.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    if ("TRC21".equals(((AccountTokenViewModel) c()).getType()) && "ZPAY".equals(((AccountTokenViewModel) c()).getTokenSymbol())) {
                        com.jaychang.srv.p.b bVar15 = this.holder;
                        RoundedImageView imgThumbs = (RoundedImageView) bVar15.a().findViewById(ResourceIds.imgThumbs);
                        imgThumbs.setCornerRadius(0);
                        com.jaychang.srv.p.b bVar16 = this.holder;
                        RoundedImageView imgThumbs2 = (RoundedImageView) bVar16.a().findViewById(ResourceIds.imgThumbs);
                        imgThumbs2.setImageResource(R.drawable.z_logo);
                        com.jaychang.srv.p.b bVar17 = this.holder;
                        RoundedImageView imgThumbs3 = (RoundedImageView) bVar17.a().findViewById(ResourceIds.imgThumbs);
                        imgThumbs3.setVisibility(View.VISIBLE);
                        com.jaychang.srv.p.b bVar18 = this.holder;
                        TextView txtThumbs = (FontText) bVar18.a().findViewById(ResourceIds.txtThumbs);
                        txtThumbs.setVisibility(View.GONE);
                    } else {
                        com.jaychang.srv.p.b bVar19 = this.holder;
                        TextView txtThumbs = (FontText) bVar19.a().findViewById(ResourceIds.txtThumbs);
                        // With no URL, the same letter fallback as the load-error path is used.
                        txtThumbs.setText(String.valueOf(Character.toUpperCase(kotlin.h0.k_2.U0(((AccountTokenViewModel) c()).getTokenName()))));
                        com.jaychang.srv.p.b bVar20 = this.holder;
                        TextView txtThumbs2 = (FontText) bVar20.a().findViewById(ResourceIds.txtThumbs);
                        txtThumbs2.setVisibility(View.VISIBLE);
                        com.jaychang.srv.p.b bVar21 = this.holder;
                        ImageView imgThumbs = (RoundedImageView) bVar21.a().findViewById(ResourceIds.imgThumbs);
                        imgThumbs.setVisibility(View.GONE);
                    }
                }
            }
            com.jaychang.srv.p.b bVar22 = this.holder;
            TextView txtTokenName = (FontText) bVar22.a().findViewById(ResourceIds.txtFirst);
            txtTokenName.setText(((AccountTokenViewModel) c()).getTokenName());

            com.jaychang.srv.p.b bVar23 = this.holder;
            TextView txtSymbol = (FontText) bVar23.a().findViewById(ResourceIds.txtSecond);
            txtSymbol.setText(((AccountTokenViewModel) c()).getTokenSymbol());

            com.jaychang.srv.p.b bVar24 = this.holder;
            TextView txtTokenBalance = (FontText) bVar24.a().findViewById(ResourceIds.txtThird);
            txtTokenBalance.setText(((AccountTokenViewModel) c()).getTokenBalance());

            com.jaychang.srv.p.b bVar25 = this.holder;
            TextView txtInMarket = (FontText) bVar25.a().findViewById(ResourceIds.txtForth);
            txtInMarket.setText(((AccountTokenViewModel) c()).getTokenUsdPrice());
            com.jaychang.srv.p.b bVar26 = this.holder;

            // A row tap only notifies the listener; unlike the toggle, it changes no item state. A
            // null listener makes the tap do nothing.
            LinearLayout btnSelectable2 = (LinearLayout) bVar26.a().findViewById(ResourceIds.container);
            btnSelectable2.setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {
                @Override
                public void onTapped(View v) {
                    ActionListener listener = HomeTokenCell.this.getListener();
                    if (listener != null) {
                        AccountTokenViewModel item = HomeTokenCell.this.c();
                        listener.onItemClick(item);
                    }
                }
            }));

        } catch (Exception e) {
            AppLogger.INSTANCE.e(e);
        }
    }

    /**
     * Always false, so b never reports an unchanged item.
     */
    public boolean isContentSame(AccountTokenViewModel newItem) {
        return false;
    }

    /**
     * Returns the new item unchanged.
     */
    public Object transformItem(AccountTokenViewModel newItem) {
        return newItem;
    }

    /**
     * The cast throws ClassCastException for anything but an AccountTokenViewModel.
     */
    @Override
    public boolean b(Object newItem) {
        return isContentSame((AccountTokenViewModel) newItem);
    }

    /**
     * The same cast rule as b applies here.
     */
    @Override
    public Object a(Object newItem) {
        return transformItem((AccountTokenViewModel) newItem);
    }
}
