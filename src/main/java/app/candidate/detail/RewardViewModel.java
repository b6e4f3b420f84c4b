/*
 * Prepares one reward row for display: a candidate name, the reward amount passed through
 * EthConverter.formatFloat with 8, and an amount colour. That colour is the caller's override or a
 * default string. One constructor works from a Reward, the other from a RewardTotal, copying some
 * of its fields into a new Reward. Both fill the row values once, and the object has no setters.
 */
package app.candidate.detail;

import app.eth.util.EthConverter;

import com.alrobex.wallet.model.pojo.reward.Reward;
import com.alrobex.wallet.model.pojo.reward.rewardTotal.RewardTotal;
import com.alrobex.wallet.model.pojo.transaction.Candidate;
import com.zoidpay.zoidpaywallet.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RewardViewModel {
  @NotNull
  private Reward reward;
  @Nullable
  private RewardTotal rewardTotal;
  private long longId;
  @NotNull
  private String name;
  @NotNull
  private String amount;
  @NotNull
  private String amountColor = "#B3FFFFFF";
  /**
   * icon never changes from this default and appears only in toString.
   */
  private int icon = R.drawable.ic_unknown;
  @Nullable
  private String colorOverride;

  @NotNull
  public final Reward getReward() {
    return this.reward;
  }

  @Nullable
  public final RewardTotal getRewardTotal() {
    return this.rewardTotal;
  }

  public final long getLongId() {
    return this.longId;
  }

  @NotNull
  public final String getName() {
    return this.name;
  }

  @NotNull
  public final String getAmount() {
    return this.amount;
  }

  @NotNull
  public final String getAmountColor() {
    return this.amountColor;
  }

  public RewardViewModel(@NotNull Reward reward, long longId, @Nullable String colorOverride) {
    // The placeholder Reward is replaced by the argument below. colorOverride must be assigned
    // before populateFromReward, which reads it.
    this.reward = new Reward();
    this.name = "";
    this.amount = "";
    this.colorOverride = colorOverride;
    this.longId = longId;
    this.reward = reward;
    populateFromReward();
  }

  /**
   * Only this constructor keeps rewardTotal; the other leaves it null.
   */
  public RewardViewModel(@NotNull RewardTotal rewardTotal, long longId, @Nullable String colorOverride) {
    this.reward = new Reward();
    this.name = "";
    this.amount = "";
    this.rewardTotal = rewardTotal;
    this.colorOverride = colorOverride;
    this.longId = longId;
    populateFromTotal(rewardTotal);
  }

  private void populateFromReward() {
    Candidate candidate = this.reward.getCandidate();
    this.name = (candidate == null || candidate.getName() == null ? "" : this.reward.getCandidate().getName());

    this.amount = EthConverter.INSTANCE.formatFloat(this.reward.getReward(), 8);

    String str = this.colorOverride;
    this.amountColor = str != null ? str : "#B3FFFFFF";
  }

  private void populateFromTotal(RewardTotal rewardTotal) {
    // The total's address, epoch and rewardedAt are copied onto the Reward created by the
    // constructor, so getReward returns a Reward for both kinds of row.
    this.reward.setAddress(rewardTotal.getAddress());
    this.reward.setEpoch(rewardTotal.getEpoch());
    this.reward.setRewardedAt(rewardTotal.getRewardedAt());

    this.amount = EthConverter.INSTANCE.formatFloat(rewardTotal.getReward(), 8);

    // The name comes from the candidate of that constructed Reward, which nothing here sets, not
    // from the RewardTotal.
    Candidate candidate = this.reward.getCandidate();
    this.name = (candidate == null || candidate.getName() == null ? "" : this.reward.getCandidate().getName());

    String str = this.colorOverride;
    this.amountColor = str != null ? str : "#B3FFFFFF";
  }

  @Override
  @NotNull
  public String toString() {
    // rewardTotal and colorOverride are left out of the string.
    return "RewardViewModel(reward=" + this.reward + ", longId=" + this.longId + ", name='" + this.name + "', amount='" + this.amount + "', amountColor=" + this.amountColor + ", icon=" + this.icon + ")";
  }
}
