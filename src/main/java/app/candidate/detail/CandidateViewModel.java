/*
 * Turns one CandidateDetail into display values for a candidate row: a name, a formatted capacity
 * line, a vote capacity, and the string, colour and drawable resource ids for its running status.
 * Everything is computed once in the constructor. The getters only read those results, and the
 * class has no setters.
 */
package app.candidate.detail;

import app.eth.util.EthConverter;

import com.alrobex.wallet.base.MainApplication;
import com.alrobex.wallet.model.pojo.candidateDetail.CandidateDetail;
import com.zoidpay.zoidpaywallet.R;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class CandidateViewModel {

  @NotNull private CandidateDetail candidateDetail;
  private long candidateId;
  @NotNull private String candidateName;
  @Nullable private Integer statusIcon;
  @Nullable private Integer statusText;
  @Nullable private Integer statusColor;
  @Nullable private String voteCapacity;
  @Nullable private String capacityText;

  @NotNull
  public final CandidateDetail getCandidateDetail() {
    return this.candidateDetail;
  }

  public final long getCandidateId() {
    return this.candidateId;
  }

  @NotNull
  public final String getCandidateName() {
    return this.candidateName;
  }

  @Nullable
  public final Integer getStatusIcon() {
    return this.statusIcon;
  }

  @Nullable
  public final Integer getStatusText() {
    return this.statusText;
  }

  @Nullable
  public final Integer getStatusColor() {
    return this.statusColor;
  }

  @Nullable
  public final String getVoteCapacity() {
    return this.voteCapacity;
  }

  @Nullable
  public final String getCapacityText() {
    return this.capacityText;
  }

  /**
   * None of these defaults survives construction, because the name, the capacity text and every
   * status field are assigned again below on every path.
   */
  public CandidateViewModel(@NotNull CandidateDetail candidateDetail, long longId) {
    this.candidateDetail = candidateDetail;
    this.candidateId = longId;
    this.candidateName = "";
    this.statusIcon = Integer.valueOf(0);
    this.statusText = Integer.valueOf(0);
    this.statusColor = Integer.valueOf(0);
    this.voteCapacity = "0";
    this.capacityText = "";
    // A missing name falls back to the localized unknown string from the application instance, not
    // from a passed-in Context.
    this.candidateName = (candidateDetail.getName() != null ? candidateDetail.getName() : MainApplication.getInstance().getString(R.string.unknown));
    String format = MainApplication.getInstance().getString(R.string.capacity);
    // The capacity goes through EthConverter.formatWeiString with 3 as its second argument, and
    // the result is the single argument of the capacity format string.
    Object[] arrayOfObject = { EthConverter.INSTANCE.formatWeiString(candidateDetail.getCapacity(), 3) };
    String str = String.format(format, Arrays.copyOf(arrayOfObject, 1));
    this.capacityText = str;

    // Statuses are matched case-sensitively, so null or any other text, such as "Running", falls
    // through to the unknown branch.
    String str1 = candidateDetail.getRunningStatus();
    if (str1 != null) {
      switch (str1) {
        // the backend sends both spellings
        case "stopped":
        case "stoped":
          this.statusText = R.string.stopped;
          this.statusColor = R.color.cff3b30;
          this.statusIcon = R.drawable.ic_dot_red;
          this.voteCapacity = EthConverter.INSTANCE.formatWeiString(candidateDetail.getVote().getCapacity(), 3);
          // Each recognised status returns early, so the assignments after the switch run only for
          // unmatched or null statuses.
          return;
        case "slow":
          this.statusText = R.string.slow;
          this.statusColor = R.color.ff9500;
          this.statusIcon = R.drawable.ic_dot_yellow;
          this.voteCapacity = EthConverter.INSTANCE.formatWeiString(candidateDetail.getVote().getCapacity(), 3);
          return;
        case "running":
          this.statusText = R.string.running;
          this.statusColor = R.color.c4cd964;
          this.statusIcon = R.drawable.ic_dot_green;
          this.voteCapacity = EthConverter.INSTANCE.formatWeiString(candidateDetail.getVote().getCapacity(), 3);
          return;
        default:
          break;
      }
    }
    // An unmatched status uses the unknown string, the c_white colour and the ic_dot_white
    // drawable. Its vote capacity is formatted exactly as in the matched cases.
    this.statusText = R.string.unknown;
    this.statusColor = R.color.c_white;
    this.statusIcon = R.drawable.ic_dot_white;
    this.voteCapacity = EthConverter.INSTANCE.formatWeiString(candidateDetail.getVote().getCapacity(), 3);
  }
}
