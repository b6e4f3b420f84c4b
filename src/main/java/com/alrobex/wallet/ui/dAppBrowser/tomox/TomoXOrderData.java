/*
 * Holds one order as fifteen final, nullable fields read from JSON, and decodes it from the form
 * it arrives in. OrderParser.parseData is reached through the shared Companion instance. It turns
 * a hex string into text, drops the "TOMOX_ORDER:" marker, base64-decodes the rest as UTF-8 JSON
 * and lets Gson fill the fields. equals, hashCode and toString cover all fifteen fields, while
 * only seven of them have getters. The default-argument constructor nulls arguments by bitmask,
 * and the no-argument constructor uses it to build an all-null instance.
 */
package com.alrobex.wallet.ui.dAppBrowser.tomox;

import android.util.Base64;

import app.eth.util.HexUtils;
import app.wallet.core.util.AppLogger;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.nio.charset.Charset;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TomoXOrderData {
   /**
    * Single shared parser built through the marker constructor, because OrderParser's own
    * no-argument constructor is private; callers reach parsing as
    * TomoXOrderData.Companion.parseData(...).
    */
   public static final OrderParser Companion = new OrderParser(null);
   /**
    * Gson fills each field from the JSON key named in its annotation, and a key absent from the
    * input leaves that field null; userAmount and userPrice are the only Double fields, the rest
    * take text.
    */
   @SerializedName("amount")
   @Nullable
   private final String amount;
   @SerializedName("side")
   @Nullable
   private final String side;
   @SerializedName("type")
   @Nullable
   private final String type;
   @SerializedName("quoteToken")
   @Nullable
   private final String quoteToken;
   @SerializedName("userAmount")
   @Nullable
   private final Double userAmount;
   @SerializedName("nonce")
   @Nullable
   private final String nonce;
   @SerializedName("userAddress")
   @Nullable
   private final String userAddress;
   @SerializedName("pricepoint")
   @Nullable
   private final String pricepoint;
   @SerializedName("exchangeAddress")
   @Nullable
   private final String exchangeAddress;
   @SerializedName("baseToken")
   @Nullable
   private final String baseToken;
   @SerializedName("userPrice")
   @Nullable
   private final Double userPrice;
   @SerializedName("baseTokenSymbol")
   @Nullable
   private final String baseTokenSymbol;
   @SerializedName("quoteTokenSymbol")
   @Nullable
   private final String quoteTokenSymbol;
   @SerializedName("hash")
   @Nullable
   private final String hash;
   @SerializedName("action")
   @Nullable
   private final String action;

   /**
    * Stores every argument as given, with no checks; any of them may be null.
    */
   public TomoXOrderData(@Nullable String amount, @Nullable String side, @Nullable String type, @Nullable String quoteToken, @Nullable Double userAmount, @Nullable String nonce, @Nullable String userAddress, @Nullable String pricepoint, @Nullable String exchangeAddress, @Nullable String baseToken, @Nullable Double userPrice, @Nullable String baseTokenSymbol, @Nullable String quoteTokenSymbol, @Nullable String hash, @Nullable String action) {
      this.amount = amount;
      this.side = side;
      this.type = type;
      this.quoteToken = quoteToken;
      this.userAmount = userAmount;
      this.nonce = nonce;
      this.userAddress = userAddress;
      this.pricepoint = pricepoint;
      this.exchangeAddress = exchangeAddress;
      this.baseToken = baseToken;
      this.userPrice = userPrice;
      this.baseTokenSymbol = baseTokenSymbol;
      this.quoteTokenSymbol = quoteTokenSymbol;
      this.hash = hash;
      this.action = action;
   }

   @Nullable
   public final String getAction() {
      return this.action;
   }

   @Nullable
   public final String getBaseTokenSymbol() {
      return this.baseTokenSymbol;
   }

   @Nullable
   public final String getHash() {
      return this.hash;
   }

   @Nullable
   public final String getQuoteTokenSymbol() {
      return this.quoteTokenSymbol;
   }

   @Nullable
   public final String getSide() {
      return this.side;
   }

   @Nullable
   public final Double getUserAmount() {
      return this.userAmount;
   }

   @Nullable
   public final Double getUserPrice() {
      return this.userPrice;
   }

   @Override
   @NotNull
   public String toString() {
      // Prints every field in declaration order, address, nonce and hash included.
      return "TomoXOrderData(amount=" + this.amount + ", side=" + this.side + ", type=" + this.type + ", quoteToken=" + this.quoteToken + ", userAmount=" + this.userAmount + ", nonce=" + this.nonce + ", userAddress=" + this.userAddress + ", pricepoint=" + this.pricepoint + ", exchangeAddress=" + this.exchangeAddress + ", baseToken=" + this.baseToken + ", userPrice=" + this.userPrice + ", baseTokenSymbol=" + this.baseTokenSymbol + ", quoteTokenSymbol=" + this.quoteTokenSymbol + ", hash=" + this.hash + ", action=" + this.action + ')';
   }

   // Default-argument constructor: each bit set in mask replaces the matching argument with null.
   public TomoXOrderData(String amount, String side, String type, String quoteToken, Double userAmount, String nonce, String userAddress, String pricepoint, String exchangeAddress, String baseToken, Double userPrice, String baseTokenSymbol, String quoteTokenSymbol, String hash, String action, int mask, DefaultConstructorMarker marker) {
      // Bit n of mask stands for argument n, counted from zero: mask 3 nulls amount and side, mask
      // 16384 nulls only action, and mask 0 passes everything through; the marker argument is
      // ignored.
      this((mask & 1) != 0 ? null : amount, (mask & 2) != 0 ? null : side, (mask & 4) != 0 ? null : type, (mask & 8) != 0 ? null : quoteToken,
            (mask & 16) != 0 ? null : userAmount, (mask & 32) != 0 ? null : nonce, (mask & 64) != 0 ? null : userAddress,
            (mask & 128) != 0 ? null : pricepoint, (mask & 256) != 0 ? null : exchangeAddress, (mask & 512) != 0 ? null : baseToken,
            (mask & 1024) != 0 ? null : userPrice, (mask & 2048) != 0 ? null : baseTokenSymbol, (mask & 4096) != 0 ? null : quoteTokenSymbol,
            (mask & 8192) != 0 ? null : hash, (mask & 16384) == 0 ? action : null);
   }

   public TomoXOrderData() {
      // 32767 is 2^15 - 1, so all fifteen mask bits are set and every field comes out null; this
      // no-argument form also gives Gson a constructor to call before it writes fields from JSON.
      this(null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, 32767, null);
   }

   @Override
   public boolean equals(@Nullable Object other) {
      // The same reference is equal at once; otherwise the other object must be a TomoXOrderData
      // whose fifteen fields are all equal.
      if (this != other) {
         if (other instanceof TomoXOrderData) {
            TomoXOrderData that = (TomoXOrderData)other;
            // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so the
            // Double fields use Double.equals, where NaN equals NaN but 0.0 and -0.0 differ.
            if (Intrinsics.areEqual(this.amount, that.amount) && Intrinsics.areEqual(this.side, that.side) && Intrinsics.areEqual(this.type, that.type) && Intrinsics.areEqual(this.quoteToken, that.quoteToken) && Intrinsics.areEqual(this.userAmount, that.userAmount) && Intrinsics.areEqual(this.nonce, that.nonce) && Intrinsics.areEqual(this.userAddress, that.userAddress) && Intrinsics.areEqual(this.pricepoint, that.pricepoint) && Intrinsics.areEqual(this.exchangeAddress, that.exchangeAddress) && Intrinsics.areEqual(this.baseToken, that.baseToken) && Intrinsics.areEqual(this.userPrice, that.userPrice) && Intrinsics.areEqual(this.baseTokenSymbol, that.baseTokenSymbol) && Intrinsics.areEqual(this.quoteTokenSymbol, that.quoteTokenSymbol) && Intrinsics.areEqual(this.hash, that.hash) && Intrinsics.areEqual(this.action, that.action)) {
               return true;
            }
         }

         return false;
      } else {
         return true;
      }
   }

   @Override
   public int hashCode() {
      // Each null field contributes 0, which keeps hashCode consistent with equals treating two
      // nulls as equal.
      int actionHash = 0;
      int amountHash = this.amount != null ? this.amount.hashCode() : 0;
      String text = this.side;
      int sideHash;
      if (text != null) {
         sideHash = text.hashCode();
      } else {
         sideHash = 0;
      }

      text = this.type;
      int typeHash;
      if (text != null) {
         typeHash = text.hashCode();
      } else {
         typeHash = 0;
      }

      text = this.quoteToken;
      int quoteTokenHash;
      if (text != null) {
         quoteTokenHash = text.hashCode();
      } else {
         quoteTokenHash = 0;
      }

      Double amountValue = this.userAmount;
      int userAmountHash;
      if (amountValue != null) {
         userAmountHash = amountValue.hashCode();
      } else {
         userAmountHash = 0;
      }

      text = this.nonce;
      int nonceHash;
      if (text != null) {
         nonceHash = text.hashCode();
      } else {
         nonceHash = 0;
      }

      text = this.userAddress;
      int userAddressHash;
      if (text != null) {
         userAddressHash = text.hashCode();
      } else {
         userAddressHash = 0;
      }

      text = this.pricepoint;
      int pricepointHash;
      if (text != null) {
         pricepointHash = text.hashCode();
      } else {
         pricepointHash = 0;
      }

      text = this.exchangeAddress;
      int exchangeAddressHash;
      if (text != null) {
         exchangeAddressHash = text.hashCode();
      } else {
         exchangeAddressHash = 0;
      }

      text = this.baseToken;
      int baseTokenHash;
      if (text != null) {
         baseTokenHash = text.hashCode();
      } else {
         baseTokenHash = 0;
      }

      Double priceValue = this.userPrice;
      int userPriceHash;
      if (priceValue != null) {
         userPriceHash = priceValue.hashCode();
      } else {
         userPriceHash = 0;
      }

      text = this.baseTokenSymbol;
      int baseTokenSymbolHash;
      if (text != null) {
         baseTokenSymbolHash = text.hashCode();
      } else {
         baseTokenSymbolHash = 0;
      }

      text = this.quoteTokenSymbol;
      int quoteTokenSymbolHash;
      if (text != null) {
         quoteTokenSymbolHash = text.hashCode();
      } else {
         quoteTokenSymbolHash = 0;
      }

      text = this.hash;
      int hashValueHash;
      if (text != null) {
         hashValueHash = text.hashCode();
      } else {
         hashValueHash = 0;
      }

      text = this.action;
      if (text != null) {
         actionHash = text.hashCode();
      }

      // Folds the fifteen field hashes in declaration order as h = h * 31 + next, with int
      // overflow wrapping; with only action set the result is action.hashCode(), and with only
      // amount set it is amount.hashCode() * 31^14, wrapped.
      return (((((((((((((amountHash * 31 + sideHash) * 31 + typeHash) * 31 + quoteTokenHash) * 31 + userAmountHash) * 31 + nonceHash) * 31 + userAddressHash) * 31 + pricepointHash) * 31 + exchangeAddressHash) * 31 + baseTokenHash) * 31 + userPriceHash) * 31 + baseTokenSymbolHash) * 31 + quoteTokenSymbolHash) * 31 + hashValueHash) * 31 + actionHash;
   }

   public static final class OrderParser {
      private OrderParser() {
      }

      // Decodes a hex value carrying "TOMOX_ORDER:" followed by base64 JSON; returns null on any failure.
      @Nullable
      public final TomoXOrderData parseData(@Nullable String rawValue) {
         TomoXOrderData orderData;
         try {
            // A failure in this step or any later one lands in the catch below, so the method
            // returns null instead of throwing.
            String decodedValue = HexUtils.INSTANCE.hexToString(rawValue);
            AppLogger.Companion logger = AppLogger.Companion;
            logger.log("SignTomoXOrderFragment > parseData decodedValue: " + decodedValue);
            // Removes every case-sensitive occurrence of the marker, not only a leading one; text
            // without the marker passes through unchanged and is treated as base64 as it is.
            String base64Data = StringsKt.replace(decodedValue, "TOMOX_ORDER:", "", false);
            logger.log("SignTomoXOrderFragment > parseData base64Data: " + base64Data);
            // Flag 0 is Base64.DEFAULT; malformed base64 makes decode throw
            // IllegalArgumentException, which the catch below handles.
            byte[] rawData = Base64.decode(base64Data, 0);
            Charset charset = Charsets.UTF_8;
            String json = new String(rawData, charset);
            // A fresh Gson is made on each call; malformed JSON throws and is caught, while JSON
            // missing some keys still yields an instance with those fields null.
            orderData = (new Gson()).fromJson(json, TomoXOrderData.class);
         } catch (Throwable error) {
            // Catching Throwable turns errors as well as exceptions into a logged message and a
            // null result.
            AppLogger.Companion.log("SignTomoXOrderFragment > parseData: " + error.getLocalizedMessage());
            orderData = null;
         }

         return orderData;
      }

      public OrderParser(DefaultConstructorMarker marker) {
         // The only constructor callable from outside; it ignores the marker, and it is the one
         // used to build Companion.
         this();
      }
   }
}
