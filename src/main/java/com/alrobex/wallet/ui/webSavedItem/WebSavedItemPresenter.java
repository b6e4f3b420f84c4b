/*
 * Presenter contract for saved web items: list type, delete one item, clear all.
 */
package com.alrobex.wallet.ui.webSavedItem;

import com.alrobex.wallet.base.contract.Lifecycle;

import app.data.saved.SavedItem;

import org.jetbrains.annotations.NotNull;

public interface WebSavedItemPresenter extends Lifecycle {
    int getType();

    void deleteItem(@NotNull SavedItem item);

    void clearAll();
}
