/*
 * Renders one token row for a SimpleCell-based list from an AccountTokenViewModel: name, symbol,
 * balance and USD value, plus a thumbnail taken from a bundled drawable, a Picasso download or the
 * name's first letter. onBindViewHolder stores the holder and may swap in a new item before
 * bindViews does all the view work, so the holder field must be set before bindViews runs. A tap
 * on the toggle icon flips the item's own selected flag and then calls the ActionListener, and a
 * tap on the row container reports a click. The diff hooks at the end always report changed
 * content and pass the new item on as the payload.
 */
package app.home.asset.cell;

import com.jaychang.srv.Updatable;
import com.jaychang.srv.kae.SimpleViewHolder;
import com.jaychang.srv.kae.SimpleCell;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.candidate.detail.AccountTokenViewModel;
import app.wallet.core.util.AppLogger;
import app.wallet.util.ScaleTouchListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.alrobex.wallet.custom.view.FontText;
import com.zoidpay.zoidpaywallet.R;

/**
 * Keeps the holder from its latest bind, and the Picasso callbacks and touch listeners read that
 * field when they fire, not a copy taken at bind time.
 */
public final class HomeTokenCell extends SimpleCell<AccountTokenViewModel> implements Updatable {
    /**
     * Null until the first onBindViewHolder, so bindViews can only work after a bind has stored
     * it.
     */
    private SimpleViewHolder holder;
    /**
     * Only allows the toggle icon; it still stays hidden when the item's address is null or empty.
     */
    private boolean toggleVisible;
    /**
     * Fixed at construction and separate from the item's isTokenSelected flag; it only picks the
     * container background and the text colour.
     */
    private boolean selected;
    /**
     * May be null; each tap handler checks it before calling.
     */
    private ActionListener listener;

    /**
     * onItemToggle is called after the item's flag has already been flipped, so the listener sees
     * the new state.
     */
    public interface ActionListener {
        void onItemClick(AccountTokenViewModel mItem);
        void onItemToggle(AccountTokenViewModel mItem);
    }

    public final ActionListener getListener() {
        return this.listener;
    }

    /**
     * The toggle and selection choices are given per cell here and are not changed by later binds.
     */
    public HomeTokenCell(boolean toggleVisible, boolean selected, AccountTokenViewModel item, ActionListener listener) {
        super(item);
        this.toggleVisible = toggleVisible;
        this.selected = selected;
        this.listener = listener;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.cell_home_token_light;
    }

    /**
     * data replaces the item only when it is an AccountTokenViewModel. Any other payload keeps the
     * current item, which is then rebound unchanged.
     */
    protected void onBindViewHolder(SimpleViewHolder holder, int position, Context context, Object data) {
        this.holder = holder;
        if (data != null) {
            if (data instanceof AccountTokenViewModel) setItem((AccountTokenViewModel) data);
        }
        // Runs on every bind, including payload binds, so every view of a reused row is rewritten.
        bindViews(context);
    }

    /**
     * The whole body sits in one try, so any exception, such as a null image URL or a view of an
     * unexpected type, is logged and every step after it is skipped. That leaves the row partly
     * bound.
     */
    private void bindViews(Context context) {
        try {
            // The icon shows only when toggling is enabled and the item has an address. Both other
            // cases hide it with GONE, so it takes up no space.
            if (this.toggleVisible) {
                CharSequence address = ((AccountTokenViewModel) getItem()).getAddress();
                if (address != null && address.length() != 0) {
                    SimpleViewHolder bVar = this.holder;
                    ImageView btnToggleActive = (ImageView) bVar.getContainerView().findViewById(R.id.btnToggleActive);
                    btnToggleActive.setVisibility(View.VISIBLE);
                    SimpleViewHolder bVar2 = this.holder;
                    ImageView btnToggleActiveImage = (ImageView) bVar2.getContainerView().findViewById(R.id.btnToggleActive);
                    // The icon image follows the item's current flag, not the selected field.
                    btnToggleActiveImage.setImageResource(((AccountTokenViewModel) getItem()).isTokenSelected() ? R.drawable.ic_success_20 : R.drawable.ic_success_20_inactive_2);

                    SimpleViewHolder bVar3 = this.holder;
                    ImageView btnToggleActiveImage1 = (ImageView) bVar3.getContainerView().findViewById(R.id.btnToggleActive);
                    // Flips the flag and notifies the listener but does not change the icon image,
                    // so the new state appears only when the cell is bound again.
                    ScaleTouchListener.Callback callback = new ScaleTouchListener.Callback() {
                        @Override
                        public void onTapped(View v) {
                            ((AccountTokenViewModel) HomeTokenCell.this.getItem()).setTokenSelected(!((AccountTokenViewModel) HomeTokenCell.this.getItem()).isTokenSelected());
                            ActionListener listener = HomeTokenCell.this.getListener();
                            if (listener != null) {
                                AccountTokenViewModel item = HomeTokenCell.this.getItem();
                                listener.onItemToggle(item);
                            }
                        }
                    };
                    // setOnTouchListener replaces any earlier listener, so rebinding does not
                    // stack handlers.
                    btnToggleActiveImage1.setOnTouchListener(new ScaleTouchListener(callback));
                } else {
                    SimpleViewHolder bVar = this.holder;
                    ImageView btnToggleActive = (ImageView) bVar.getContainerView().findViewById(R.id.btnToggleActive);
                    btnToggleActive.setVisibility(View.GONE);
                }
            } else {
                SimpleViewHolder bVar = this.holder;
                ImageView btnToggleActive = (ImageView) bVar.getContainerView().findViewById(R.id.btnToggleActive);
                btnToggleActive.setVisibility(View.GONE);
            }
            int txtColor;
            // The selected field chooses both the background drawable and one text colour that is
            // then applied to all four text views.
            if (this.selected) {
                SimpleViewHolder bVar = this.holder;
                LinearLayout btnSelectable = (LinearLayout) bVar.getContainerView().findViewById(R.id.container);
                btnSelectable.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.bg_000000_5_5));
                txtColor = androidx.core.content.ContextCompat.getColor(context, R.color.c333333);
            } else {
                SimpleViewHolder bVar4 = this.holder;
                LinearLayout btnSelectable1 = (LinearLayout) bVar4.getContainerView().findViewById(R.id.container);
                btnSelectable1.setBackground(androidx.core.content.ContextCompat.getDrawable(context, R.drawable.bg_f8f8f8_5_5));
                txtColor = androidx.core.content.ContextCompat.getColor(context, R.color.c_white);
            }
            SimpleViewHolder bVar = this.holder;
            TextView txtName = (FontText) bVar.getContainerView().findViewById(R.id.txtFirst);
            txtName.setTextColor(txtColor);
            SimpleViewHolder bVar5 = this.holder;
            TextView txtTicker = (FontText) bVar5.getContainerView().findViewById(R.id.txtSecond);
            txtTicker.setTextColor(txtColor);
            SimpleViewHolder bVar6 = this.holder;
            TextView txtBalance = (FontText) bVar6.getContainerView().findViewById(R.id.txtThird);
            txtBalance.setTextColor(txtColor);
            SimpleViewHolder bVar7 = this.holder;
            TextView txtUsd = (FontText) bVar7.getContainerView().findViewById(R.id.txtForth);
            txtUsd.setTextColor(txtColor);
            // Cancels any pending download into the reused thumbnail view before a new source is
            // chosen, so a late result for a previous item cannot overwrite this one.
            com.squareup.picasso.Picasso.get().cancelRequest((ImageView) this.holder.getContainerView().findViewById(R.id.imgThumbs));
            // A "TOMO" type always uses the bundled logo, whatever the URL. The literal is on the
            // left, so a null type simply falls through.
            if ("TOMO".equals(((AccountTokenViewModel) getItem()).getType())) {
                SimpleViewHolder bVar8 = this.holder;
                RoundedImageView imgThumbs = (RoundedImageView) bVar8.getContainerView().findViewById(R.id.imgThumbs);
                imgThumbs.setImageResource(R.drawable.ic_logo_bg_white);
                SimpleViewHolder bVar9 = this.holder;
                ImageView imgThumbs2 = (RoundedImageView) bVar9.getContainerView().findViewById(R.id.imgThumbs);
                imgThumbs2.setVisibility(View.VISIBLE);
                ((TextView) this.holder.getContainerView().findViewById(R.id.txtThumbs)).setVisibility(View.GONE);
            } else {
                // A null URL throws here and ends binding through the catch. An empty URL skips
                // the download and goes to the local choices below.
                if (((AccountTokenViewModel) getItem()).getTokenImgUrl().length() > 0) {
                    // TRC21 tokens with symbol "ZPAY" get the bundled z_logo with square corners
                    // even when a URL is present.
                    if ("TRC21".equals(((AccountTokenViewModel) getItem()).getType()) && "ZPAY".equals(((AccountTokenViewModel) getItem()).getTokenSymbol())) {
                        SimpleViewHolder bVar10 = this.holder;
                        RoundedImageView imgThumbs = (RoundedImageView) bVar10.getContainerView().findViewById(R.id.imgThumbs);
                        imgThumbs.setCornerRadius(0);
                        SimpleViewHolder bVar11 = this.holder;
                        RoundedImageView imgThumbs2 = (RoundedImageView) bVar11.getContainerView().findViewById(R.id.imgThumbs);
                        imgThumbs2.setImageResource(R.drawable.z_logo);
                        SimpleViewHolder bVar12 = this.holder;
                        RoundedImageView imgThumbs3 = (RoundedImageView) bVar12.getContainerView().findViewById(R.id.imgThumbs);
                        imgThumbs3.setVisibility(View.VISIBLE);
                        SimpleViewHolder bVar13 = this.holder;
                        TextView txtThumbs = (FontText) bVar13.getContainerView().findViewById(R.id.txtThumbs);
                        txtThumbs.setVisibility(View.GONE);
                    } else {
                        // The download is asynchronous. Its callbacks switch between image and
                        // letter later, using whatever holder is stored at that moment.
                        com.squareup.picasso.RequestCreator load = com.squareup.picasso.Picasso.get().load(((AccountTokenViewModel) getItem()).getTokenImgUrl());
                        SimpleViewHolder bVar14 = this.holder;
                        load.into((RoundedImageView) bVar14.getContainerView().findViewById(R.id.imgThumbs), new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                SimpleViewHolder bVar = holder;
                                TextView txtThumbs = (FontText) bVar.getContainerView().findViewById(R.id.txtThumbs);
                                txtThumbs.setVisibility(View.GONE);
                                SimpleViewHolder bVar2 = holder;
                                ImageView imgThumbs = (RoundedImageView) bVar2.getContainerView().findViewById(R.id.imgThumbs);
                                imgThumbs.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError(Exception e1) {
                                SimpleViewHolder bVar = holder;
                                TextView txtThumbs = (FontText) bVar.getContainerView().findViewById(R.id.txtThumbs);
                                CharSequence tokenName = ((AccountTokenViewModel) getItem()).getTokenName();
                                // The fallback shows the upper-cased first character of the name.
                                // For example, "tether" shows "T", and an empty name shows blank
                                // text.
                                txtThumbs.setText(tokenName.length() == 0 ? "" : String.valueOf(Character.toUpperCase(kotlin.text.StringsKt.first(tokenName))));
                                SimpleViewHolder bVar2 = holder;
                                TextView txtThumbs1 = (FontText) bVar2.getContainerView().findViewById(R.id.txtThumbs);
                                txtThumbs1.setVisibility(View.VISIBLE);
                                SimpleViewHolder bVar3 = holder;
                                ImageView imgThumbs = (RoundedImageView) bVar3.getContainerView().findViewById(R.id.imgThumbs);
                                imgThumbs.setVisibility(View.GONE);
                            }
                        });
                    }
                } else {
                    // The same TRC21/"ZPAY" rule as above applies when there is no URL to
                    // download.
                    if ("TRC21".equals(((AccountTokenViewModel) getItem()).getType()) && "ZPAY".equals(((AccountTokenViewModel) getItem()).getTokenSymbol())) {
                        SimpleViewHolder bVar15 = this.holder;
                        RoundedImageView imgThumbs = (RoundedImageView) bVar15.getContainerView().findViewById(R.id.imgThumbs);
                        imgThumbs.setCornerRadius(0);
                        SimpleViewHolder bVar16 = this.holder;
                        RoundedImageView imgThumbs2 = (RoundedImageView) bVar16.getContainerView().findViewById(R.id.imgThumbs);
                        imgThumbs2.setImageResource(R.drawable.z_logo);
                        SimpleViewHolder bVar17 = this.holder;
                        RoundedImageView imgThumbs3 = (RoundedImageView) bVar17.getContainerView().findViewById(R.id.imgThumbs);
                        imgThumbs3.setVisibility(View.VISIBLE);
                        SimpleViewHolder bVar18 = this.holder;
                        TextView txtThumbs = (FontText) bVar18.getContainerView().findViewById(R.id.txtThumbs);
                        txtThumbs.setVisibility(View.GONE);
                    } else {
                        // With no URL and no bundled logo, only the letter badge is shown and the
                        // image view is hidden.
                        SimpleViewHolder bVar19 = this.holder;
                        TextView txtThumbs = (FontText) bVar19.getContainerView().findViewById(R.id.txtThumbs);
                        CharSequence tokenName = ((AccountTokenViewModel) getItem()).getTokenName();
                        txtThumbs.setText(tokenName.length() == 0 ? "" : String.valueOf(Character.toUpperCase(kotlin.text.StringsKt.first(tokenName))));
                        SimpleViewHolder bVar20 = this.holder;
                        TextView txtThumbs2 = (FontText) bVar20.getContainerView().findViewById(R.id.txtThumbs);
                        txtThumbs2.setVisibility(View.VISIBLE);
                        SimpleViewHolder bVar21 = this.holder;
                        ImageView imgThumbs = (RoundedImageView) bVar21.getContainerView().findViewById(R.id.imgThumbs);
                        imgThumbs.setVisibility(View.GONE);
                    }
                }
            }
            // The text fields are filled after the thumbnail logic, so a failure in the branches
            // above leaves the old texts from a recycled row on screen.
            SimpleViewHolder bVar22 = this.holder;
            TextView txtTokenName = (FontText) bVar22.getContainerView().findViewById(R.id.txtFirst);
            txtTokenName.setText(((AccountTokenViewModel) getItem()).getTokenName());

            SimpleViewHolder bVar23 = this.holder;
            TextView txtSymbol = (FontText) bVar23.getContainerView().findViewById(R.id.txtSecond);
            txtSymbol.setText(((AccountTokenViewModel) getItem()).getTokenSymbol());

            SimpleViewHolder bVar24 = this.holder;
            TextView txtTokenBalance = (FontText) bVar24.getContainerView().findViewById(R.id.txtThird);
            txtTokenBalance.setText(((AccountTokenViewModel) getItem()).getTokenBalance());

            SimpleViewHolder bVar25 = this.holder;
            TextView txtInMarket = (FontText) bVar25.getContainerView().findViewById(R.id.txtForth);
            txtInMarket.setText(((AccountTokenViewModel) getItem()).getTokenUsdPrice());
            SimpleViewHolder bVar26 = this.holder;

            LinearLayout btnSelectable2 = (LinearLayout) bVar26.getContainerView().findViewById(R.id.container);
            // A row tap only reports a click. It does not change the item or the selected field.
            btnSelectable2.setOnTouchListener(new ScaleTouchListener(new ScaleTouchListener.Callback() {
                @Override
                public void onTapped(View v) {
                    ActionListener listener = HomeTokenCell.this.getListener();
                    if (listener != null) {
                        AccountTokenViewModel item = HomeTokenCell.this.getItem();
                        listener.onItemClick(item);
                    }
                }
            }));

        } catch (Exception e) {
            AppLogger.Companion.e(e);
        }
    }

    /**
     * Always returns false, so every diff comparison counts the row as changed and triggers a
     * rebind.
     */
    public boolean isContentSame(AccountTokenViewModel newItem) {
        return false;
    }

    /**
     * Returns the new item unchanged, so the payload onBindViewHolder receives is the item itself.
     */
    public Object transformItem(AccountTokenViewModel newItem) {
        return newItem;
    }

    @Override
    public boolean areContentsTheSame(Object newItem) {
        // The cast assumes the diff only compares token items; any other type throws
        // ClassCastException here.
        return isContentSame((AccountTokenViewModel) newItem);
    }

    @Override
    public Object getChangePayload(Object newItem) {
        // The payload set here is what onBindViewHolder's data check picks up to replace the item.
        return transformItem((AccountTokenViewModel) newItem);
    }
}
