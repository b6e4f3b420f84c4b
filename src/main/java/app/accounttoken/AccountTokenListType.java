/*
 * Captures the generic type List<AccountTokenViewModel> so Gson can turn a JSON array into that
 * typed list.
 */
package app.accounttoken;

import app.candidate.detail.AccountTokenViewModel;

import com.google.gson.reflect.TypeToken;

import java.util.List;

public final class AccountTokenListType extends TypeToken<List<AccountTokenViewModel>> {
    AccountTokenListType() {
    }
}
