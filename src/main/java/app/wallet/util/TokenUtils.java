/*
 * Checks whether a symbol is in the dex token list stored as JSON under "dexTokens" in the app
 * preferences, comparing symbols without regard to case. Any failure is logged and returns false.
 */
package app.wallet.util;

import app.wallet.core.util.AppLogger;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.alrobex.wallet.model.pojo.token.WrappedToken;

import java.util.List;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TokenUtils {

    public static final Companion Companion = new Companion();

    public static final class Companion {

        private Companion() {}

        public final boolean isDexToken(@Nullable String symbol, @NotNull Context cxt) {
            boolean result = false;

            try {
                SharedPreferences appPref = AppPreferences.Companion.init(cxt).getPreferences();
                // A missing key yields "[]", which gives an empty list and false. Null preferences
                // give Gson a null string, so fromJson returns null, the loop's exception lands in
                // the catch, and the result is false.
                String data = appPref != null ? appPref.getString("dexTokens", "[]") : null;

                AppLogger.Companion.log("DexToken > isDexToken > 25: " + data);

                Gson gson = new Gson();
                List<WrappedToken> dexTokens = gson.fromJson(data, new DexTokenListType().getType());
                WrappedToken checkToken = null;
                for (WrappedToken dexToken : dexTokens) {
                    // Kotlin's ignore-case equals treats two nulls as equal, so a null symbol
                    // matches only a token whose symbol is null.
                    if (StringsKt.equals(dexToken.getSymbol(), symbol, true)) {
                        checkToken = dexToken;
                        break;
                    }
                }

                result = (checkToken != null);
            } catch (Throwable e) {
                AppLogger.Companion.logError("DexToken > isDexToken > 33: " + e.getLocalizedMessage());
            }

            return result;
        }
    }
}
