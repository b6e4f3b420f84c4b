package app.wallet.util;

import com.google.gson.reflect.TypeToken;
import com.alrobex.wallet.model.pojo.token.WrappedToken;

import java.util.List;

// Gson type token for a list of dex tokens
public final class DexTokenListType extends TypeToken<List<WrappedToken>> {
    /**
     * The subclass captures List<WrappedToken> so Gson keeps the element type.
     */
    DexTokenListType() {}
}
