/*
 * Narrows the generic Repository contract to AccountToken2 records without adding members.
 */
package app.accounttoken;

import com.alrobex.wallet.base.contract.Repository;
import com.alrobex.wallet.model.pojo.token.AccountToken2;

public interface AccountTokenInteractor extends Repository<AccountToken2> {
}
