/*
 * Runs the screen for adding a token by its contract address on a two-page pager: page 0 holds the
 * address field, and page 1 shows a loading view and then the token's details. The action button
 * sends the address to the lazily created presenter. The presenter's async chain calls back into
 * setLoading, onResult or showError on this activity. A second press on page 1 hands the stored
 * token back to the presenter to be saved, and onTokenAdded then closes the screen. Every
 * subscription the presenter starts is collected in one CompositeDisposable that onDestroy
 * disposes, and a QR scan can fill the address field through onActivityResult.
 */
package com.alrobex.wallet.ui.tokenList.addToken;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.res.ResourceIds;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.custom.view.FontText;
import com.alrobex.wallet.custom.view.StaticViewPager;
import com.alrobex.wallet.custom.view.TWButton;
import com.zoidpay.zoidpaywallet.R;

import app.candidate.detail.AccountTokenViewModel;
import app.navigation.QRDecodeRouter;
import app.wallet.core.util.AppLogger;
import app.wallet.util.ScaleTouchListener;
import app.wallet.util.Toaster;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AddTokenActivity extends BaseActivity implements AddTokenView {

    /**
     * Holds the presenter, which is built on the first getPresenter call. That call happens in
     * onCreate after setContentView, and the presenter's constructor asks this activity for its
     * context.
     */
    private final Lazy presenter$delegate;

    @NotNull
    private final AddTokenPresenterContract getPresenter() {
        return (AddTokenPresenterContract) this.presenter$delegate.getValue();
    }

    /**
     * Static accessor that lets the anonymous listeners below reach the private presenter getter.
     */
    public static final AddTokenPresenterContract access$presenterOf(AddTokenActivity $this) {
        return $this.getPresenter();
    }

    /**
     * Collects each subscription the presenter reports through addDisposable and is disposed once
     * in onDestroy. A disposed CompositeDisposable disposes anything added to it later right away.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Mirrors whether the loading view is shown. setLoading compares against it, so a repeated
     * call with the same value leaves the pager and the view untouched.
     */
    private boolean loading;
    /**
     * Null until onResult has run. While it is null, the button on page 1 does nothing.
     */
    private AccountTokenViewModel tokenContent;

    /**
     * Static accessor for tokenContent, used by the action button's listener.
     */
    public static final AccountTokenViewModel access$contentOf(AddTokenActivity $this) {
        return $this.tokenContent;
    }

    /**
     * Maps view ids to views and is filled lazily by findCachedViewById.
     */
    private HashMap viewCache;

    /**
     * Called by the presenter on the main thread once the token's type and balance are set. It
     * turns loading off, keeps page 1, stores the token for the confirm press and rebuilds the
     * detail rows. Any failure while building rows is only logged, so the page can be left with
     * some of its rows.
     */
    @Override
    @SuppressLint("SetTextI18n")
    public void onResult(@NotNull AccountTokenViewModel content) {
        try {
            this.setLoading(false);
            StaticViewPager viewPager = (StaticViewPager) findCachedViewById(R.id.viewPager);
            viewPager.setCurrentItem(1);
            this.tokenContent = content;
            AppLogger.Companion.info("AddTokenActivity > showContent > 78: " + content);
            int contentViewId = ResourceIds.contentView;

            LinearLayout contentView = (LinearLayout) findCachedViewById(contentViewId);
            // The container is emptied before rows are added, so a second result replaces the
            // first token's rows instead of stacking under them.
            contentView.setVisibility(View.VISIBLE);
            ((LinearLayout) findCachedViewById(contentViewId)).removeAllViews();
            // Name, symbol and type rows are added only when their text is non-empty, and each row
            // is a fresh inflate of the same label and content layout.
            if (content.getTokenName().length() > 0) {
                View v = View.inflate(this, R.layout.item_token_info_detail, null);
                TextView txtLabel = (FontText) v.findViewById(ResourceIds.txtLabel);
                txtLabel.setText(this.getString(R.string.token_name));
                TextView txtContent = (FontText) v.findViewById(ResourceIds.txtContent);
                txtContent.setText(content.getTokenName());
                ((LinearLayout) findCachedViewById(contentViewId)).addView(v);
            }
            if (content.getTokenSymbol().length() > 0) {
                View v = View.inflate(this, R.layout.item_token_info_detail, null);
                TextView txtLabel = (FontText) v.findViewById(ResourceIds.txtLabel);
                txtLabel.setText(this.getString(R.string.token_symbol));
                TextView txtContent = (FontText) v.findViewById(ResourceIds.txtContent);
                txtContent.setText(content.getTokenSymbol());
                ((LinearLayout) findCachedViewById(contentViewId)).addView(v);
            }
            // A decimals value of 0 still gets a row, and only negative values are skipped. The
            // presenter rejects negative decimals before this point.
            if (content.getDecimals() > -1) {
                View v = View.inflate(this, R.layout.item_token_info_detail, null);
                TextView txtLabel = (FontText) v.findViewById(ResourceIds.txtLabel);
                txtLabel.setText(this.getString(R.string.token_decimals));
                TextView txtContent = (FontText) v.findViewById(ResourceIds.txtContent);
                txtContent.setText(String.valueOf(content.getDecimals()));
                ((LinearLayout) findCachedViewById(contentViewId)).addView(v);
            }
            if (content.getType().length() > 0) {
                View v = View.inflate(this, R.layout.item_token_info_detail, null);
                TextView txtLabel = (FontText) v.findViewById(ResourceIds.txtLabel);
                txtLabel.setText(this.getString(R.string.token_type));
                TextView txtContent = (FontText) v.findViewById(ResourceIds.txtContent);
                txtContent.setText(content.getType());
                ((LinearLayout) findCachedViewById(contentViewId)).addView(v);
            }
            // The balance row is always added and joins balance and symbol with a space, e.g.
            // "1.5" and "XYZ" show as "1.5 XYZ". A failed balance lookup arrives as "0" and shows
            // as "0 XYZ".
            View v = View.inflate(this, R.layout.item_token_info_detail, null);
            TextView txtLabel = (FontText) v.findViewById(ResourceIds.txtLabel);
            txtLabel.setText(this.getString(R.string.token_balance));
            TextView txtContent = (FontText) v.findViewById(ResourceIds.txtContent);
            txtContent.setText(content.getTokenBalance() + " " + content.getTokenSymbol());
            ((LinearLayout) findCachedViewById(contentViewId)).addView(v);
        } catch (Throwable error) {
            AppLogger.Companion.error("AddTokenActivity > showContent > 75: " + error.getLocalizedMessage());
        }
    }

    /**
     * A null error clears and hides the message and returns without touching loading or the page,
     * and the text watcher relies on this branch. With an error, loading is turned off first. If
     * loading was on, that moves the pager to page 1, so only internal = true brings the user back
     * to the address page. When the error has no localized message, a fixed text is shown.
     */
    @Override
    public void showError(@Nullable Throwable error, boolean internal) {
        try {
            if (error == null) {
                TextView txtError = (FontText) findCachedViewById(R.id.txtError);
                txtError.setText("");
                txtError = (FontText) findCachedViewById(R.id.txtError);
                txtError.setVisibility(View.GONE);
                return;
            }
            this.setLoading(false);
            if (internal) {
                StaticViewPager viewPager = (StaticViewPager) findCachedViewById(R.id.viewPager);
                viewPager.setCurrentItem(0);
            }

            TextView txtError = (FontText) findCachedViewById(R.id.txtError);
            String localizedMessage = error.getLocalizedMessage();
            txtError.setText(localizedMessage != null ? localizedMessage : "Unknow error");
            txtError = (FontText) findCachedViewById(R.id.txtError);
            txtError.setVisibility(View.VISIBLE);
        } catch (Throwable ex) {
            AppLogger.Companion.error("AddTokenActivity > showError > 49: " + ex.getLocalizedMessage());
        }
    }

    /**
     * Any change of the flag, on or off, selects page 1. Turning it on is how the pager leaves the
     * address page when a lookup starts. The field is written last, so if a view lookup throws,
     * the old flag stays and the error is only logged.
     */
    @Override
    public void setLoading(boolean value) {
        try {
            if (this.loading == value) {
                return;
            }
            StaticViewPager viewPager = (StaticViewPager) findCachedViewById(R.id.viewPager);
            viewPager.setCurrentItem(1);

            LinearLayout loadingView = (LinearLayout) findCachedViewById(R.id.loading_view);
            loadingView.setVisibility(value ? View.VISIBLE : View.GONE);
            this.loading = value;
        } catch (Throwable error) {
            AppLogger.Companion.error("AddTokenActivity > setLoading > 67: " + error.getLocalizedMessage());
        }
    }

    /**
     * The presenter's constructor uses this to build its token service.
     */
    @Override
    @NotNull
    public Context getContext() {
        return this;
    }

    /**
     * The presenter calls this from doOnSubscribe for each request, so onDestroy can cancel
     * requests still in flight.
     */
    @Override
    public void addDisposable(@NotNull Disposable disposable) {
        this.disposables.add(disposable);
    }

    /**
     * Reached only after the presenter has saved the token. It shows a toast and closes the
     * screen.
     */
    @Override
    public void onTokenAdded() {
        try {
            Toaster.Companion.show(R.string.token_added);
            finish();
        } catch (Throwable error) {
            AppLogger.Companion.error("AddTokenActivity > onTokenAdded > 61: " + error.getLocalizedMessage());
        }
    }

    /**
     * Only the QR router's request code is accepted, with resultCode -1 (Activity.RESULT_OK) and
     * non-null data. The decoded text replaces the address field without submitting it, and that
     * change fires the text watcher, which clears any shown error.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        QRDecodeRouter.Companion $this$apply = QRDecodeRouter.Companion;
        if (requestCode == $this$apply.getRequestCode() && resultCode == -1 && data != null) {
            String result = data.getStringExtra($this$apply.getResultKey());
            EditText edtReceivingAddress = (EditText) this.findCachedViewById(R.id.edtTokenAddress);
            edtReceivingAddress.setText(result);
        }

    }

    /**
     * On page 1, back returns to the address page instead of closing. tokenContent keeps the last
     * token until the next onResult replaces it.
     */
    @Override
    public void onBackPressed() {
        StaticViewPager viewPager = (StaticViewPager) findCachedViewById(R.id.viewPager);
        if (viewPager.getCurrentItem() == 1) {
            viewPager = (StaticViewPager) findCachedViewById(R.id.viewPager);
            viewPager.setCurrentItem(0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The layout is set before the presenter is created by init and before any view lookup, and
     * the pager and button listeners are wired before the user can interact.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_add_token);
        setupToolbar(false);
        this.getPresenter().init();
        TWButton btnAction = (TWButton) this.findCachedViewById(R.id.btnAction);
        // Page 0 submits the address, page 1 confirms adding the loaded token
        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                StaticViewPager viewPager = (StaticViewPager) findCachedViewById(R.id.viewPager);
                switch (viewPager.getCurrentItem()) {
                    // The address is passed exactly as typed, with no trimming, and validation
                    // happens in the presenter.
                    case 0:
                        AddTokenPresenterContract access$presenterOf = access$presenterOf(AddTokenActivity.this);
                        EditText edtTokenAddress = (EditText) findCachedViewById(R.id.edtTokenAddress);
                        access$presenterOf.onReceivedTokenAddress(edtTokenAddress.getText().toString());
                        break;
                    case 1:
                        if (access$contentOf(AddTokenActivity.this) != null) {
                            access$presenterOf = access$presenterOf(AddTokenActivity.this);
                            AccountTokenViewModel content = access$contentOf(AddTokenActivity.this);
                            access$presenterOf.onConfirmUpdate(content);
                        }
                }

            }
        });
        EditText edtTokenAddress = (EditText) this.findCachedViewById(R.id.edtTokenAddress);
        edtTokenAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(@Nullable Editable editable) {
            }

            @Override
            public void beforeTextChanged(@Nullable CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(@Nullable CharSequence charSequence, int i, int i1, int i2) {
                // Any edit clears the error. Mask 2 makes internal default to false, and the null
                // error takes showError's clearing branch.
                AddTokenView.AddTokenViewDefaults.showErrorWithDefaults(AddTokenActivity.this, null, false, 2, null);
            }
        });
        StaticViewPager viewPagerChild = (StaticViewPager) this.findCachedViewById(R.id.viewPager);
        // Paging is turned off on the pager, and the page changes in this activity come from
        // setCurrentItem calls.
        viewPagerChild.setPagingEnabled(false);
        StaticViewPager viewPagerChildParent = (StaticViewPager) this.findCachedViewById(R.id.viewPager);
        viewPagerChildParent.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                TWButton btnAction;
                switch (position) {
                    case 0:
                        btnAction = (TWButton) findCachedViewById(R.id.btnAction);
                        btnAction.setText(AddTokenActivity.this.getText(R.string.continue_2));
                        break;
                    case 1:
                        btnAction = (TWButton) findCachedViewById(R.id.btnAction);
                        btnAction.setText(AddTokenActivity.this.getText(R.string.add_new_token));
                    default:
                }
            }
        });


        FontText scanTokenContract = (FontText) findCachedViewById(R.id.scanTokenContract);

        // A tap on the scan label starts the QR scanner, and its result comes back through
        // onActivityResult.
        ScaleTouchListener listener = new ScaleTouchListener(new ScaleTouchListener.Callback() {
            @Override
            public void onTapped(@Nullable View view) {
                QRDecodeRouter.Companion.startScan(AddTokenActivity.this);
            }
        });

        scanTokenContract.setOnTouchListener(listener);

    }

    @Override
    protected void onDestroy() {
        // The collected requests are disposed before the presenter is closed, so their callbacks
        // no longer reach this destroyed activity.
        super.onDestroy();
        this.disposables.dispose();
        this.getPresenter().close();
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.getPresenter().dispose();
    }

    // Caches view lookups by id
    @Override
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // Ids are boxed as map keys. A null from findViewById is stored but reads back as a miss,
        // so that id is looked up again on the next call.
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = this.findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }


    /**
     * Only sets up the lazy presenter. LazyKt.lazy without a mode is synchronized, and the factory
     * passes this activity as the presenter's view.
     */
    public AddTokenActivity() {
        presenter$delegate = LazyKt.lazy(new Function0<AddTokenPresenter>() {
            @Override
            @NotNull
            public final AddTokenPresenter invoke() {
                return new AddTokenPresenter(AddTokenActivity.this);
            }
        });
    }
}
