/*
 * Holds the parameters of an outgoing transfer as strings (addresses, amount, gas price, gas
 * limit, message), plus an optional token balance, all filled through setters. toJson and
 * Companion.fromJson convert the whole object to and from JSON text with Gson, using its fields
 * directly.
 */
package app.candidate.detail;

import com.google.gson.Gson;

import com.alrobex.wallet.model.pojo.token.TokenBalance;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SendTransactionViewModel {
  /**
   * Because it is static, this field falls under Gson's default exclusion of static fields and
   * never appears in the JSON.
   */
  public static final Companion Companion = new Companion(null);

  @Nullable
  private TokenBalance token;
  /**
   * fromAddress has a setter but no getter, yet it still goes into the JSON because Gson reads
   * fields directly.
   */
  @NotNull
  private String fromAddress = "";
  @NotNull
  private String toAddress = "";
  @NotNull
  private String amountWei = "";
  @NotNull
  private String gasPriceWei = "";
  @NotNull
  private String gasLimitWei = "";
  @NotNull
  private String message = "";

  @NotNull
  public final String getAmountWei() {
    return this.amountWei;
  }

  @NotNull
  public final String getGasLimitWei() {
    return this.gasLimitWei;
  }

  @NotNull
  public final String getGasPriceWei() {
    return this.gasPriceWei;
  }

  @NotNull
  public final String getMessage() {
    return this.message;
  }

  @NotNull
  public final String getToAddress() {
    return this.toAddress;
  }

  @Nullable
  public final TokenBalance getToken() {
    return this.token;
  }

  public final void setAmountWei(@NotNull String amountWei) {
    this.amountWei = amountWei;
  }

  public final void setFromAddress(@NotNull String fromAddress) {
    this.fromAddress = fromAddress;
  }

  public final void setGasLimitWei(@NotNull String gasLimitWei) {
    this.gasLimitWei = gasLimitWei;
  }

  public final void setGasPriceWei(@NotNull String gasPriceWei) {
    this.gasPriceWei = gasPriceWei;
  }

  public final void setMessage(@NotNull String message) {
    this.message = message;
  }

  public final void setToAddress(@NotNull String toAddress) {
    this.toAddress = toAddress;
  }

  public final void setToken(@Nullable TokenBalance token) {
    this.token = token;
  }

  @NotNull
  public final String toJson() {
    // Gson uses the field names as JSON keys, so renaming a field changes the format and leaves
    // that value at its default when reading text written before the rename.
    String str = new Gson().toJson(this);
    return str;
  }

  @Override
  @NotNull
  public String toString() {
    // The token is left out of the string.
    return "SendTransactionViewModel(fromAddress='" + this.fromAddress + "', toAddress='" + this.toAddress + "', amountWei='" + this.amountWei + "', gasPriceWei='" + this.gasPriceWei + "', gasLimitWei='" + this.gasLimitWei + "', message='" + this.message + "')";
  }

  public static final class Companion {
    private Companion() {
    }

    @NotNull
    public final SendTransactionViewModel fromJson(@NotNull String src) {
      // The class declares no constructor, so Gson uses the implicit no-argument one, and keys
      // missing from src keep their empty-string defaults.
      Object localObject = new Gson().fromJson(src, SendTransactionViewModel.class);
      return (SendTransactionViewModel) localObject;
    }

    /**
     * A synthetic constructor taking a marker, which the static Companion field calls with null.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
