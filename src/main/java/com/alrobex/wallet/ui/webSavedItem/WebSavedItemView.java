/*
 * View contract that receives the saved item list and removes one row by position.
 */
package com.alrobex.wallet.ui.webSavedItem;

import com.alrobex.wallet.base.contract.LoadingView;

import app.data.saved.SavedItem;

import java.util.List;

public interface WebSavedItemView extends LoadingView<List<SavedItem>> {
    void removeItem(int position);
}
