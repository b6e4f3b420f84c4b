/*
 * Wraps each WithdrawData in a WithdrawItemViewModel, in list order, and exposes the resulting
 * list through getItems.
 */
package app.candidate.detail;

import com.alrobex.wallet.model.pojo.reward.WithdrawData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class WithdrawListViewModel {
  @NotNull
  private List<WithdrawItemViewModel> items;

  public WithdrawListViewModel(@NotNull List<WithdrawData> data) {
    this.items = new ArrayList<>();

    Calendar calendar = Calendar.getInstance();
    long id = calendar.getTimeInMillis();

    // each item gets a distinct id: current time plus its position
    int j = 0;
    for (WithdrawData item : data) {
      // A clock reading of 2000 with two items gives ids 2000 and 2001.
      this.items.add(new WithdrawItemViewModel(item, j + id));
      j++;
    }
  }

  @NotNull
  public final List<WithdrawItemViewModel> getItems() {
    return this.items;
  }
}
