/*
 * Turns a HomeReward into the display strings of a reward cell. The two-argument constructor
 * stores the data and context, then updateTexts fills the texts only when the stake is non-zero.
 * Getters expose the results. The no-argument constructor leaves every text at "0", the cell
 * hidden and context null.
 */
package app.candidate.detail;

import android.content.Context;

import app.eth.util.EthConverter;

import com.alrobex.wallet.model.pojo.reward.HomeReward;
import com.zoidpay.zoidpaywallet.R;

import java.math.BigInteger;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

public final class HomeRewardViewModel {
    @NotNull
    private HomeReward data = new HomeReward();
    @NotNull
    private String todayText = "0";
    @NotNull
    private String yesterdayText = "0";
    @NotNull
    private String thisWeekText = "0";
    @NotNull
    private String lastWeekText = "0";
    @NotNull
    private String detail1Text = "0";
    @NotNull
    private String detail2Text = "0";
    private int displayText2;
    private boolean displayCell;
    /**
     * Must be set before updateTexts runs, since that method resolves string resources through it;
     * the two-argument constructor assigns it before the call.
     */
    public Context context;

    private final void updateTexts() {
        // The stake is a decimal integer string; null or non-numeric text makes new BigInteger
        // throw. A zero stake hides the cell and leaves every text at its "0" default, with
        // displayText2 still 0.
        this.displayCell = !new BigInteger(this.data.getStake()).equals(BigInteger.ZERO);
        if (this.displayCell) {
            this.todayText = EthConverter.INSTANCE.formatDouble(this.data.getToday(), 4);
            this.yesterdayText = EthConverter.INSTANCE.formatDouble(this.data.getYesterday(), 4);
            this.thisWeekText = EthConverter.INSTANCE.formatDouble(this.data.getThisWeek(), 4);
            this.lastWeekText = EthConverter.INSTANCE.formatDouble(this.data.getLastWeek(), 4);
            String string = this.context.getString(R.string.reward_home_txt1);
            String stake = this.data.getStake();
            // The first detail line fills the resource's format with the stake, formatted by
            // formatWeiString with 3 as the digit count, followed by the vote count.
            String format = String.format(string, Arrays.copyOf(new Object[]{EthConverter.INSTANCE.formatWeiString(stake, 3), this.data.getNumberOfVotes()}, 2));
            this.detail1Text = format;
            String string2 = this.context.getString(R.string.reward_home_txt2);
            Object[] objArr = new Object[2];
            objArr[0] = this.data.getNumberOfMasterNodes();
            // A count of 1 or less picks the "is" text and a larger count picks "are", so 3
            // masternodes gives "are". A count of 0 also takes "is", but that line is then hidden
            // below.
            if (this.data.getNumberOfMasterNodes() <= 1) {
                objArr[1] = this.context.getString(R.string.is_);
            } else {
                objArr[1] = this.context.getString(R.string.are_);
            }
            String format2 = String.format(string2, Arrays.copyOf(objArr, 2));
            this.detail2Text = format2;
            // 8 is View.GONE: hide the second line when there are no masternodes
            this.displayText2 = this.data.getNumberOfMasterNodes() <= 0 ? 8 : 0;
        }
    }

    @NotNull
    public final String getDetail1Text() {
        return this.detail1Text;
    }

    @NotNull
    public final String getDetail2Text() {
        return this.detail2Text;
    }

    public final boolean isDisplayCell() {
        return this.displayCell;
    }

    public final int getDisplayText2() {
        return this.displayText2;
    }

    @NotNull
    public final String getThisWeekText() {
        return this.thisWeekText;
    }

    @NotNull
    public final String getTodayText() {
        return this.todayText;
    }

    @NotNull
    public final String getYesterdayText() {
        return this.yesterdayText;
    }

    @NotNull
    public String toString() {
        return "HomeRewardViewModel(data=" + this.data + ", todayText='" + this.todayText + "', yesterdayText='" + this.yesterdayText + "', thisWeekText='" + this.thisWeekText + "', lastWeekText='" + this.lastWeekText + "', detail1Text='" + this.detail1Text + "', detail2Text='" + this.detail2Text + "', displayText2=" + this.displayText2 + ", displayCell=" + this.displayCell + ')';
    }

    public HomeRewardViewModel(@NotNull Context context, @NotNull HomeReward homeReward) {
        this.data = homeReward;
        this.context = context;
        updateTexts();
    }

    public HomeRewardViewModel() {
    }
}
