package app.wallet.util;

import com.google.gson.reflect.TypeToken;
import com.alrobex.wallet.model.pojo.token.DexToken;

import java.util.List;

// Gson type token for a list of dex tokens
public final class DexTokenListType extends TypeToken<List<DexToken>> {
    /**
     * The subclass captures List<DexToken> so Gson keeps the element type.
     */
    DexTokenListType() {}
}
