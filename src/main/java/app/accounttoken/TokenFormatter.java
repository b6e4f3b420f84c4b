/*
 * Turns one AccountTokenViewModel into "name: balance", for example "X: 5", for the token log line
 * in AccountTokenInteract.create. The single shared INSTANCE is passed to joinToString as its
 * transform.
 */
package app.accounttoken;

import app.candidate.detail.AccountTokenViewModel;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

import org.jetbrains.annotations.NotNull;

final class TokenFormatter extends Lambda<String> implements Function1<AccountTokenViewModel, String> {
    public static final TokenFormatter INSTANCE = new TokenFormatter();

    TokenFormatter() {
        // Declares an arity of one, matching the single argument of invoke.
        super(1);
    }

    @Override
    @NotNull
    public final String invoke(@NotNull AccountTokenViewModel accountTokenViewModel) {
        return accountTokenViewModel.getTokenName() + ": " + accountTokenViewModel.getTokenBalance();
    }
}
