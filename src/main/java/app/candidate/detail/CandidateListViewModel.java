/*
 * Wraps each candidate detail from the given list in a CandidateItemViewModel, in list order, and
 * stamps it with an id built from one clock reading taken at construction.
 */
package app.candidate.detail;

import android.content.Context;

import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public final class CandidateListViewModel {
  @NotNull
  private List<CandidateItemViewModel> items;

  public CandidateListViewModel(@NotNull List<CandidateDetail> data, @NotNull Context context) {
    this.items = new ArrayList<>();

    Calendar calendar = Calendar.getInstance();
    long id = calendar.getTimeInMillis();

    // each item gets a distinct id: current time plus its position
    int j = 0;
    for (CandidateDetail item : data) {
      // With a clock reading of 5000, the first three items get ids 5000, 5001 and 5002.
      this.items.add(new CandidateItemViewModel(item, j + id));
      j++;
    }
  }
}
