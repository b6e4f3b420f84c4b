/*
 * Maps a sort choice to the string resource id of its label. The constructor's switch assigns one
 * label per SortType value, starting from the vote label.
 */
package app.candidate.detail;

import com.zoidpay.zoidpaywallet.R;

import kotlin.NoWhenBranchMatchedException;

import org.jetbrains.annotations.NotNull;

public final class TokenSortViewModel {
    private int labelResId = R.string.vote;

    public TokenSortViewModel(@NotNull SortType sortType) {
        this.labelResId = R.string.vote;
        switch (sortType) {
            case CAP_ASC:
                this.labelResId = R.string.capacity_asc;
                return;
            case CAP_DESC:
                this.labelResId = R.string.capacity_desc;
                return;
            case NAME:
                this.labelResId = R.string.name;
                return;
            case VOTE:
                this.labelResId = R.string.vote;
                return;
            // Reached only by a SortType value with no case above. A null sortType throws
            // NullPointerException at the switch instead.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    public final int getLabelResId() {
        return this.labelResId;
    }

    public enum SortType {
        CAP_ASC,
        CAP_DESC,
        NAME,
        VOTE
    }
}
