/*
 * Click handler for one token cell. It keeps the cell's position and its owning TokenListActivity.
 * A toggle sends the position and the token to the activity's presenter. A tap opens the address
 * detail dialog, and that dialog's send callback starts a send in the navigator's type-three mode.
 */
package com.alrobex.wallet.ui.tokenList;

import androidx.fragment.app.FragmentManager;

import app.candidate.detail.AccountTokenViewModel;
import app.navigation.SendTokenNavigator;
import app.home.asset.cell.HomeTokenCell;

import com.alrobex.wallet.ui.home.AddressDetailFragment;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ItemActionListener implements HomeTokenCell.ActionListener {
  final int position;
  final TokenListActivity activity;

  ItemActionListener(int i, TokenListActivity tokenListActivity) {
    this.position = i;
    this.activity = tokenListActivity;
  }

  @Override
  public void onItemToggle(@NotNull AccountTokenViewModel t) {
    // The presenter is read through the activity's static accessor; if it is still null, the
    // toggle does nothing.
    TokenListPresenter presenter = TokenListActivity.getPresenter(this.activity);
    if (presenter != null) {
      presenter.onCellClick(this.position, t);
    }
  }

  @Override
  public void onItemClick(@NotNull AccountTokenViewModel item) {
    // onSend may receive null, and launchSend then opens the send screen with no token set.
    AddressDetailFragment a1 = AddressDetailFragment.Companion.newInstance(item, new AddressDetailFragment.AddressDetailCallback() {

      @Override
      public void onSend(@Nullable AccountTokenViewModel res) {
        TokenListActivity.launchSend(ItemActionListener.this.activity, res, SendTokenNavigator.launcher.getTypeThree());
      }
    });
    TokenListActivity tokenListActivity = this.activity;
    FragmentManager supportFragmentManager = tokenListActivity.getSupportFragmentManager();
    // Shown as a dialog under the tag "addressDetail" on the activity's fragment manager.
    a1.show(supportFragmentManager, "addressDetail");
  }
}
