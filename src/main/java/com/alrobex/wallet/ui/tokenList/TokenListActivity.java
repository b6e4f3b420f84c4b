/*
 * Screen listing a wallet's token balances. onCreate creates TokenListPresenter2 and calls init.
 * The presenter then reports back through TokenListView: addDisposable shows the loading row,
 * onResult hides it and appends one cell per token, and updateCell replaces a single cell. Each
 * cell gets an ItemActionListener holding its position, which routes toggles to the presenter and
 * taps to a detail dialog that can start a send. Pull-to-refresh clears the cells and calls init
 * again. Subscriptions handed over by the presenter are cleared when the activity is destroyed.
 */
package com.alrobex.wallet.ui.tokenList;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.candidate.detail.AccountTokenViewModel;
import app.candidate.detail.SendTransactionViewModel;
import app.navigation.AddTokenNavigator;
import app.navigation.SendTokenNavigator;
import app.home.asset.cell.HomeTokenCell;
import app.wallet.core.util.AppLogger;
import app.wallet.util.Toaster;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaychang.srv.SimpleRecyclerView;
import com.alrobex.wallet.base.BaseActivity;
import com.alrobex.wallet.model.pojo.token.TokenBalance;
import com.alrobex.wallet.model.pojo.wallet.WalletType;
import com.zoidpay.zoidpaywallet.R;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TokenListActivity extends BaseActivity implements TokenListView {
  private TokenListPresenter presenter;
  private HashMap viewCache;
  /**
   * Holds every subscription passed to addDisposable until onDestroy clears them.
   */
  private final CompositeDisposable disposables = new CompositeDisposable();

  /**
   * Lets ItemActionListener reach the private presenter.
   */
  public static final TokenListPresenter getPresenter(TokenListActivity tokenListActivity) {
    return tokenListActivity.presenter;
  }

  /**
   * Lets ItemActionListener reach the private send launcher.
   */
  public static final void launchSend(TokenListActivity tokenListActivity, AccountTokenViewModel accountTokenViewModel, int i) {
    tokenListActivity.startSendTransaction(accountTokenViewModel, i);
  }

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_transaction_list);
    setupToolbar(false);
    // The presenter must exist before the refresh listener and the title read it.
    this.presenter = new TokenListPresenter2(this);
    this.presenter.init();
    ((SwipeRefreshLayout) findCachedViewById(R.id.swipeRefreshLayout)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

      @Override
      public final void onRefresh() {
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) TokenListActivity.this.findCachedViewById(R.id.swipeRefreshLayout);
        // The spinner is stopped at once, and the load-more row from addDisposable marks the
        // progress instead.
        swipeRefreshLayout.setRefreshing(false);
        ((SimpleRecyclerView) TokenListActivity.this.findCachedViewById(R.id.recyclerView)).removeAllCells();
        // The cells are removed first so the reloaded list starts again from position 0.
        TokenListPresenter tokenListPresenter = TokenListActivity.this.presenter;
        if (tokenListPresenter != null) {
          tokenListPresenter.init();
        }
      }
    });
    // The wallet name is inserted into the wallet_asset format string; the presenter was set just
    // above, so the null branch is not taken here.
    String format = String.format(getString(R.string.wallet_asset), Arrays.copyOf(new Object[]{this.presenter != null ? this.presenter.getWalletName() : null}, 1));
    setTitle(format);
  }

  private final void startSendTransaction(AccountTokenViewModel receiveToken, int mode) {
    try {
      TokenListPresenter tokenListPresenter = this.presenter;
      if (tokenListPresenter == null) {
        return;
      }
      // A wallet created from an address alone is read-only, so a dialog opens in place of the
      // send screen and the method returns.
      if (Intrinsics.areEqual(tokenListPresenter.getWallet().getCreateFrom(), WalletType.ADDRESS)) {
        MaterialDialog dialog = new MaterialDialog(this, MaterialDialog.getDEFAULT_BEHAVIOR());
        dialog.title(Integer.valueOf(R.string.read_only_wallet), null);
        dialog.message(Integer.valueOf(R.string.read_only_wallet_2), null, null);
        dialog.positiveButton(Integer.valueOf(R.string.close), null, new Function1<MaterialDialog, Unit>() {
          @Override
          public Unit invoke(MaterialDialog materialDialog) {
            materialDialog.dismiss();
            return Unit.INSTANCE;
          }
        });
        dialog.cancelOnTouchOutside(true);
        dialog.show();
        return;
      }
      // The token may be null when no row is given; it is converted with toToken and passed on
      // with the mode chosen by the caller.
      SendTransactionViewModel sendTransactionViewModel = new SendTransactionViewModel();
      TokenBalance receiveToken2 = null;
      if (receiveToken != null) {
        receiveToken2 = receiveToken.toToken();
      }
      sendTransactionViewModel.setToken(receiveToken2);
      SendTokenNavigator.launcher.openSendTokenForTransaction(this, sendTransactionViewModel, mode);
    } catch (Exception unused) {
    }
  }

  @Override
  public boolean onCreateOptionsMenu(@Nullable Menu menu) {
    getMenuInflater().inflate(R.menu.menu_token_list, menu);
    return true;
  }

  @Override
  public boolean onOptionsItemSelected(@NotNull MenuItem item) {
    // The up button finishes the screen and add_new opens the add-token flow. The method returns
    // true for every item, including ones it does not handle.
    int itemId = item.getItemId();
    if (itemId != android.R.id.home) {
      if (itemId == R.id.action_add_new) {
        AddTokenNavigator.launcher.openAddToken(this);
      }
    } else {
      finish();
    }
    return true;
  }

  /**
   * The change is posted to the recycler view's queue, so it runs on the UI thread after any
   * pending layout.
   */
  @Override
  public void setLoading(final boolean isLoading) {
    ((SimpleRecyclerView) findCachedViewById(R.id.recyclerView)).post(new Runnable() {

      @Override
      public final void run() {
        if (isLoading) {
          ((SimpleRecyclerView) TokenListActivity.this.findCachedViewById(R.id.recyclerView)).showLoadMoreView();
        } else {
          ((SimpleRecyclerView) TokenListActivity.this.findCachedViewById(R.id.recyclerView)).hideLoadMoreView();
        }
      }
    });
  }

  @Override
  public void addDisposable(@NotNull Disposable disposable) {
    // Each new subscription also shows the load-more row, which onResult hides again.
    this.disposables.add(disposable);
    setLoading(true);
  }

  @Override
  protected void onDestroy() {
    this.disposables.clear();
    super.onDestroy();
  }

  @Override
  public void onResult(@NotNull List<? extends AccountTokenViewModel> t) {
    // Positions count from 0 in list order; for three tokens the listeners hold 0, 1 and 2,
    // matching their cell indexes after a refresh has emptied the list.
    setLoading(false);
    int index = 0;
    for (AccountTokenViewModel item : t) {
      int index2 = index + 1;
      ItemActionListener itemActionListener = new ItemActionListener(index, this);
      ((SimpleRecyclerView) findCachedViewById(R.id.recyclerView)).addCell(new HomeTokenCell(true, false, item, itemActionListener));
      index = index2;
    }
  }

  @Override
  public void updateCell(int index, @NotNull AccountTokenViewModel t) {
    try {
      AppLogger.Companion logger = AppLogger.Companion;
      int layoutId = R.id.recyclerView;
      SimpleRecyclerView recyclerView = (SimpleRecyclerView) findCachedViewById(layoutId);
      StringBuilder sb = new StringBuilder();
      sb.append("TokenListActivity > onCellUpdate > 91: ");
      sb.append(recyclerView.getItemCount());
      logger.log(sb.toString());
      SimpleRecyclerView recyclerView2 = (SimpleRecyclerView) findCachedViewById(layoutId);
      // Only an index below the current cell count is updated; with 3 cells, index 3 is logged and
      // skipped.
      if (index < recyclerView2.getItemCount()) {
        StringBuilder sb2 = new StringBuilder();
        sb2.append("TokenListActivity > onCellUpdate > 92: ");
        sb2.append(t);
        logger.log(sb2.toString());
        ((SimpleRecyclerView) findCachedViewById(layoutId)).updateCell(index, t);
      }
    } catch (Throwable th) {
      StringBuilder sb3 = new StringBuilder();
      sb3.append("TokenListActivity > onCellUpdate: ");
      sb3.append(th.getLocalizedMessage());
      AppLogger.Companion.logError(sb3.toString());
    }
  }

  @Override
  public void showError(@NotNull Throwable t) {
    String localizedMessage = t.getLocalizedMessage();
    Toaster.Companion.show(localizedMessage);
  }

  @Override
  public View findCachedViewById(int i) {
    // The map is created on first use. A null lookup result is stored but not served from the
    // cache, so a missing id is searched again on every call.
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }
    View view = (View) this.viewCache.get(Integer.valueOf(i));
    if (view != null) {
      return view;
    }
    View findViewById = findViewById(i);
    this.viewCache.put(Integer.valueOf(i), findViewById);
    return findViewById;
  }

  @Override
  @NotNull
  public Context getContext() {
    return this;
  }
}
