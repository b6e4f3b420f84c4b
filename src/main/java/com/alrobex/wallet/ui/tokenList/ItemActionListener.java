package com.alrobex.wallet.ui.tokenList;

import androidx.fragment.app.FragmentManager;

import app.candidate.detail.AccountTokenViewModel;
import app.navigation.SendTokenNavigator;
import app.wallet.core.ui.cell.AssetCell;

import com.alrobex.wallet.ui.home.AddressDetailFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Row listener bound to one fixed list position; clicks reach the presenter with that index.
 */
public final class ItemActionListener implements AssetCell.Listener {
  final int position;
  final TokenListActivity activity;

  ItemActionListener(int i, TokenListActivity tokenListActivity) {
    this.position = i;
    this.activity = tokenListActivity;
  }

  @Override
  public void onCellClick(@NotNull AccountTokenViewModel t) {
    // The presenter is null until onCreate assigns it, so clicks before then are dropped.
    TokenListPresenter presenter = TokenListActivity.getPresenter(this.activity);
    if (presenter != null) {
      presenter.onCellClick(this.position, t);
    }
  }

  @Override
  public void onDetailRequested(@NotNull AccountTokenViewModel item) {
    // When the detail dialog reports an update, a send starts in default mode with that token,
    // which may be null.
    AddressDetailFragment a1 = AddressDetailFragment.Companion.newInstance(item, new AddressDetailFragment.AddressDetailCallback() {

      @Override
      public void onTokenUpdated(@Nullable AccountTokenViewModel res) {
        TokenListActivity.launchSend(ItemActionListener.this.activity, res, SendTokenNavigator.Companion.getDefaultMode());
      }
    });
    TokenListActivity tokenListActivity = this.activity;
    FragmentManager supportFragmentManager = tokenListActivity.getSupportFragmentManager();
    // The dialog is shown in the activity's fragment manager under the tag "addressDetail".
    a1.show(supportFragmentManager, "addressDetail");
  }
}
