package com.alrobex.wallet.ui.webSavedItem;

import android.app.Activity;

import app.data.saved.SavedItem;
import app.data.saved.SavedItemStore;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Lists the bookmarks or, for type 2, the history of the dApp browser from SavedItemStore, and
 * deletes one entry or all of them. The type comes from the "type" extra of the screen.
 */
public final class SavedItemPresenter implements WebSavedItemPresenter {
    private final WebSavedItemView view;
    private final SavedItemStore store;

    public SavedItemPresenter(@NotNull WebSavedItemView view) {
        this.view = view;
        this.store = new SavedItemStore(view.getContext());
    }

    @Override
    public int getType() {
        return ((Activity) view.getContext()).getIntent().getIntExtra("type", 1);
    }

    @Override
    public void init() {
        view.onResult(getType() == 2 ? store.getHistory() : store.getBookmarks());
    }

    @Override
    public void deleteItem(@NotNull SavedItem item) {
        int position = getType() == 2 ? store.removeHistory(item.getUrl()) : store.removeBookmark(item.getUrl());
        view.removeItem(position);
    }

    @Override
    public void clearAll() {
        if (getType() == 2) {
            store.clearHistory();
        } else {
            store.clearBookmarks();
        }
        view.onResult(new ArrayList<>());
    }

    @Override
    public void close() {
    }

    @Override
    public void dispose() {
    }
}
