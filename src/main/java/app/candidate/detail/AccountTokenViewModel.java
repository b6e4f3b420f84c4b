/*
 * Holds a wallet token's display data built from a TokenBalance. The constructor copies each field
 * with an empty, zero or false default, scales the raw balance by the token's decimals, and
 * formats both the balance and its USD value as text. Getters and setters expose the fields, and
 * toToken packs them back into a TokenBalance. A null token yields an empty model with balance "0"
 * and price "0 USD".
 */
package app.candidate.detail;

import app.eth.util.EthConverter;
import app.network.NetworkConfig;

import com.alrobex.wallet.model.pojo.token.TokenBalance;

import java.math.BigDecimal;
import java.util.Arrays;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AccountTokenViewModel {
    @NotNull
    private String tokenName = "";
    @NotNull
    private String tokenSymbol = "";
    @NotNull
    private String tokenImgUrl = "";
    @NotNull
    private String tokenBalance = "0";
    @NotNull
    private String tokenUsdPrice = "0 USD";
    /**
     * Starts true. Only setTokenSelected changes it, and toToken does not carry it.
     */
    private boolean isTokenSelected = true;
    @NotNull
    private String tokenAddress = "";
    @NotNull
    private String address = "";
    @NotNull
    private String totalSupply = "";
    private int decimals;
    @NotNull
    private String type = "";
    private boolean verified;
    private boolean canWrap;
    private int chain;

    /**
     * Builds a new TokenBalance from the current fields. tokenBalance goes in as it currently
     * stands, the price slot gets 0.0 rather than tokenUsdPrice, and isTokenSelected is left out.
     */
    @NotNull
    public final TokenBalance toToken() {
        return new TokenBalance(tokenAddress, tokenSymbol, address, tokenBalance, totalSupply, Integer.valueOf(decimals), tokenName, tokenImgUrl, type, Double.valueOf(0.0d), Boolean.valueOf(verified), Boolean.valueOf(canWrap), Integer.valueOf(chain));
    }

    @NotNull
    public final String getAddress() {
        return this.address;
    }

    public final boolean isCanWrap() {
        return this.canWrap;
    }

    public final int getDecimals() {
        return this.decimals;
    }

    @NotNull
    public final String getTokenAddress() {
        return this.tokenAddress;
    }

    @NotNull
    public final String getTokenBalance() {
        return this.tokenBalance;
    }

    @NotNull
    public final String getTokenImgUrl() {
        return this.tokenImgUrl;
    }

    @NotNull
    public final String getTokenName() {
        return this.tokenName;
    }

    @NotNull
    public final String getTokenSymbol() {
        return this.tokenSymbol;
    }

    @NotNull
    public final String getTokenUsdPrice() {
        return this.tokenUsdPrice;
    }

    @NotNull
    public final String getTotalSupply() {
        return this.totalSupply;
    }

    @NotNull
    public final String getType() {
        return this.type;
    }

    public final boolean isVerified() {
        return this.verified;
    }

    public final boolean isTokenSelected() {
        return this.isTokenSelected;
    }

    public final void setAddress(@NotNull String address) {
        this.address = address;
    }

    public final void setCanWrap(boolean canWrap) {
        this.canWrap = canWrap;
    }

    public final void setChain(int chain) {
        this.chain = chain;
    }

    public final void setDecimals(int decimals) {
        this.decimals = decimals;
    }

    public final void setTokenAddress(@NotNull String tokenAddress) {
        this.tokenAddress = tokenAddress;
    }

    public final void setTokenBalance(@NotNull String tokenBalance) {
        this.tokenBalance = tokenBalance;
    }

    @NotNull
    public String toString() {
        return "AccountTokenViewModel(tokenName='" + this.tokenName + "',\n tokenSymbol='" + this.tokenSymbol + "',\n tokenImgUrl='" + this.tokenImgUrl + "',\n tokenBalance='" + this.tokenBalance + "',\n tokenUSDPrice='" + this.tokenUsdPrice + "',\n isTokenSelected=" + this.isTokenSelected + ", canWrap=" + this.canWrap + ", tokenAddress='" + this.tokenAddress + "',\n address='" + this.address + "',\n totalSupply='" + this.totalSupply + "',\n decimals=" + this.decimals + ", type='" + this.type + "',\n verified=" + this.verified + ", chain=" + this.chain + ')';
    }

    public final void setTokenImgUrl(@NotNull String tokenImgUrl) {
        this.tokenImgUrl = tokenImgUrl;
    }

    public final void setTokenName(@NotNull String tokenName) {
        this.tokenName = tokenName;
    }

    public final void setTokenSelected(boolean tokenSelected) {
        this.isTokenSelected = tokenSelected;
    }

    public final void setTokenSymbol(@NotNull String tokenSymbol) {
        this.tokenSymbol = tokenSymbol;
    }

    public final void setType(@NotNull String type) {
        this.type = type;
    }

    /**
     * Each nullable getter on token is checked on its own, so a token with only some fields set
     * still takes defaults for the rest. The defaults are empty strings, 0 decimals, false flags,
     * and the main network id from NetworkConfig for chain.
     */
    public AccountTokenViewModel(@Nullable TokenBalance token) {
        this.chain = NetworkConfig.accessor.getTomoMainNetId();
        String str = "";
        this.tokenName = token != null && token.getName() != null ? token.getName() : str;
        this.tokenSymbol = token != null && token.getSymbol() != null ? token.getSymbol() : str;
        this.tokenImgUrl = token != null && token.getImgUrl() != null ? token.getImgUrl() : str;
        this.tokenAddress = token != null && token.getTokenAddress() != null ? token.getTokenAddress() : str;
        this.address = token != null && token.getAddress() != null ? token.getAddress() : str;
        this.totalSupply = token != null && token.getTotalSupply() != null ? token.getTotalSupply() : str;
        // Missing decimals count as 0, so the later divide is by 10^0 = 1 and the balance is shown
        // unscaled.
        this.decimals = (token == null || token.getDecimals() == null) ? 0 : token.getDecimals().intValue();
        if (token != null && token.getType() != null) {
            str = token.getType();
        }
        this.type = str;
        this.verified = (token == null || token.getVerified() == null) ? false : token.getVerified().booleanValue();
        this.canWrap = (token == null || token.getCanWrap() == null) ? false : token.getCanWrap().booleanValue();
        this.chain = (token == null || token.getChain() == null) ? NetworkConfig.accessor.getTomoMainNetId() : token.getChain().intValue();
        // A missing balance becomes "0". A balance string that is not a plain decimal number makes
        // the BigDecimal constructor throw NumberFormatException out of this constructor.
        str = (token != null && token.getBalance() != null) ? token.getBalance() : "0";
        BigDecimal bigDecimal = new BigDecimal(str);
        // raw balance scaled down by the token's decimals
        BigDecimal balance = bigDecimal.divide(BigDecimal.TEN.pow((token == null || token.getDecimals() == null) ? 0 : token.getDecimals().intValue()));
        double doubleValue = balance.doubleValue();
        // The USD value is the balance times the unit price, computed in double. With the 1.5
        // balance above and a price of 2.0, formatDouble receives 3.0 with 4 as the digit count,
        // and " USD" is appended. A missing price gives 0.
        double usdPrice = (token == null || token.getUsdPrice() == null) ? 0.0d : token.getUsdPrice().doubleValue();
        String format = String.format("%s USD", Arrays.copyOf(new Object[]{EthConverter.INSTANCE.formatDouble(doubleValue * usdPrice, 4)}, 1));
        this.tokenUsdPrice = format;
        // The stored balance is the scaled value formatted with 4 as the digit count, so
        // getTokenBalance returns display text, not the raw integer balance.
        this.tokenBalance = EthConverter.INSTANCE.formatBigDecimalValue(balance, 4);
    }
}
