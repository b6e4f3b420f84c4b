/*
 * Shows one transaction's detail: status icon and text, then one row per detail item. onCreate
 * inflates the layout and either loads at once or first runs an access check when the launching
 * intent carries a "collapse_key" extra. Loading happens in setupToolbar, which creates the
 * presenter and asks it for the detail. The presenter answers through onResult, which fills the
 * views and hides the loading indicator. Back and up navigation ask the presenter whether to go
 * home instead of simply closing, and onDestroy disposes the presenter.
 */
package com.alrobex.wallet.ui.transactionView;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import app.res.ResourceIds;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.custom.view.FontText;
import com.alrobex.wallet.custom.view.TransactionItemView;
import com.alrobex.wallet.model.pojo.transaction.TransactionDetailItem;
import com.alrobex.wallet.model.pojo.transaction.TransactionModel;
import com.zoidpay.zoidpaywallet.R;

import app.analytics.events.EventNames;
import app.navigation.AccessGuard;
import app.navigation.HomeRouter;
import app.wallet.util.Toaster;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TransactionViewActivity extends BaseActivity implements TransactionView {

    /**
     * Raw map keyed by boxed view id; created lazily by findCachedViewById.
     */
    private HashMap viewCache;
    /**
     * Stays null until setupToolbar runs, so every use checks for null first.
     */
    private TransactionPresenter presenter;

    /**
     * Despite its name, this also creates the presenter and starts the detail load, so it must run
     * only after the layout is set.
     */
    private void setupToolbar() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back);

        presenter = new TransactionDetailPresenter(this);
        presenter.loadDetail();

        EventNames.Companion events = EventNames.Companion;
        com.amplitude.api.AmplitudeClient amplitude = events.getAmplitude();
        // The analytics client may be absent, in which case no view event is logged.
        if (amplitude != null) {
            amplitude.logEvent(events.getViewTransactionDetail());
        }
    }

    @Override
    public void setLoading(boolean loading) {
        LinearLayout loadingView = (LinearLayout) findCachedViewById(ResourceIds.loadingView);
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResult(@NotNull TransactionModel content) {
        // Any failure while filling the views, including a null status, which makes the string
        // switch throw, is caught and shown as a toast, and the loading indicator is then left
        // visible.
        try {
            switch (content.getStatus()) {
                // PROCESSING keeps the layout's default icon and status text.
                case "PROCESSING":
                    break;
                case "SUCCESS": {
                    ((ImageView) findCachedViewById(ResourceIds.imgState)).setImageResource(R.drawable.ic_success_20);
                    FontText txtStatus = (FontText) findCachedViewById(ResourceIds.txtStatus);
                    txtStatus.setText(getString(R.string.success));
                    txtStatus.setTextColor(getResources().getColor(R.color.c4cd964));
                    break;
                }
                case "ERROR": {
                    ((ImageView) findCachedViewById(ResourceIds.imgState)).setImageResource(R.drawable.ic_fail_20);
                    FontText txtStatus = (FontText) findCachedViewById(ResourceIds.txtStatus);
                    txtStatus.setText(getString(R.string.fail));
                    txtStatus.setTextColor(getResources().getColor(R.color.cff3b30));
                    break;
                }
            }
            Toolbar toolbar = (Toolbar) findCachedViewById(ResourceIds.toolbar);
            toolbar.setTitle(getTitle());
            // Rows are appended without clearing jView, so each call to onResult adds another set
            // of rows.
            for (TransactionDetailItem history : content.getItems()) {
                View transactionDetail = new TransactionItemView(this, history, null).getView();
                ((LinearLayout) findCachedViewById(ResourceIds.jView)).addView(transactionDetail);
            }
            Intent intent = getIntent();
            intent.getExtras();
            setLoading(false);
        } catch (Throwable t) {
            Toaster.Companion.show(t.getLocalizedMessage());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Result of the access check started for request code 1804
        if (requestCode == 1804) {
            // A cancelled check closes the screen without loading; any other result loads the
            // detail.
            if (resultCode == Activity.RESULT_CANCELED) {
                finish();
            } else {
                setupToolbar();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null when the detail was never loaded, for example after a cancelled access check.
        if (presenter != null) {
            presenter.dispose();
        }
    }

    @Override
    public void onBackPressed() {
        // Before the presenter exists, back behaves normally.
        if (presenter == null) {
            super.onBackPressed();
            return;
        }
        if (presenter.shouldHandleBack()) {
            HomeRouter.Companion.openHome(this);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_transaction_detail);
        // The one-argument overload inherited from BaseActivity; the no-argument private method
        // below is the one that loads data.
        setupToolbar(false);

        // Extras carrying "collapse_key" need the access check to pass first
        Intent intent = getIntent();
        if (intent.getExtras() != null && intent.getExtras().containsKey("collapse_key")) {
            // When startGatewayStrict returns false nothing is loaded here; the 1804 branch of
            // onActivityResult is the other path into setupToolbar.
            if (AccessGuard.instance.startGatewayStrict(this)) {
                setupToolbar();
            }
        } else {
            setupToolbar();
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        // The toolbar's up arrow goes through the same back logic as the hardware back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        // Returns true for every item, so no menu item is passed on to the superclass.
        return true;
    }

    @Override
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        // A missing view is cached as null, and the lookup then runs again on the next call for
        // that id.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    @NotNull
    public Context getContext() {
        return this;
    }
}
