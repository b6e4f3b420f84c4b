/*
 * Realm transaction body that inserts one AccountToken2, or overwrites the stored one with the
 * same primary key, then hands it to an optional callback.
 */
package app.accounttoken;

import com.alrobex.wallet.base.contract.Repository;
import com.alrobex.wallet.model.pojo.token.AccountToken2;

import io.realm.Realm;

final class SaveTokenTransaction implements Realm.Transaction {
    final AccountToken2 item;
    final Repository.Callback callback;

    SaveTokenTransaction(AccountToken2 accountToken2, Repository.Callback callback) {
        this.item = accountToken2;
        this.callback = callback;
    }

    @Override
    public final void execute(Realm realm) {
        realm.copyToRealmOrUpdate(this.item);
        Repository.Callback resultCallback = this.callback;
        if (resultCallback != null) {
            // Runs inside the transaction body, so the callback fires before Realm commits.
            resultCallback.onSuccess(this.item);
        }
    }
}
