/*
 * View contract that receives a loaded TransactionModel and toggles the loading indicator.
 */
package com.alrobex.wallet.ui.transactionView;

import com.alrobex.wallet.base.contract.LoadingView;
import com.alrobex.wallet.model.pojo.transaction.TransactionModel;

public interface TransactionView extends LoadingView<TransactionModel> {}
