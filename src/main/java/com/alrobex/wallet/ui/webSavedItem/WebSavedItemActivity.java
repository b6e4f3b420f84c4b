/*
 * Lists saved web items, either history or bookmarks, in a sectioned recycler. The presenter
 * supplies the full list through onResult and single removals through removeItem. Opening a row
 * returns it to the caller as the "item" extra with RESULT_OK and closes the screen. Deleting a
 * row or clearing everything is handed to the presenter.
 */
package com.alrobex.wallet.ui.webSavedItem;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import app.res.ResourceIds;
import com.jaychang.srv.SimpleRecyclerView;
import com.alrobex.wallet.base.BaseActivity;
import com.zoidpay.zoidpaywallet.R;

import app.data.saved.SavedItem;
import app.home.asset.cell.SavedItemSectionHeaderFactory;
import app.home.asset.cell.WebSavedItemCell;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class WebSavedItemActivity extends BaseActivity implements WebSavedItemView,
        WebSavedItemCell.Callback {

    private HashMap viewCache;
    private WebSavedItemPresenter presenter;

    @Override
    public void onResult(@NotNull List<SavedItem> content) {
        SimpleRecyclerView recyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
        recyclerView.removeAllCells();

        if (content.size() == 0) {
            recyclerView.showEmptyStateView();
        } else {
            for (SavedItem it : content) {
                recyclerView.addCell(new WebSavedItemCell(it, this));
            }
        }
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void removeItem(int position) {
        SimpleRecyclerView recyclerView = (SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView);
        // Out-of-range positions are ignored instead of throwing.
        if (position >= 0 && position < recyclerView.getItemCount()) {
            recyclerView.removeCell(position);

            // Removing the last cell switches to the empty-state view, the same as an empty
            // result.
            if (recyclerView.isEmpty()) {
                recyclerView.showEmptyStateView();
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_saved_item);
        setupToolbar(false);
        ((SimpleRecyclerView) findCachedViewById(ResourceIds.recyclerView)).setSectionHeader(new SavedItemSectionHeaderFactory(this));

        // The presenter must exist before the title is chosen, because the title depends on its
        // type.
        presenter = new SavedItemPresenter(this);
        // Type 2 lists the history, any other type the bookmarks
        String title;
        if (presenter != null && presenter.getType() == 2) {
            title = kotlin.text.StringsKt.capitalize(getString(R.string.history));
        } else {
            title = kotlin.text.StringsKt.capitalize(getString(R.string.bookmark));
        }
        setTitle(title);
        // init runs after the title is set, so results arrive once the screen is configured.
        if (presenter != null) {
            presenter.init();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(@Nullable Menu menu) {
        getMenuInflater().inflate(R.menu.menu_web_saved_item, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(@NotNull MenuItem item) {
        if (item.getItemId() == R.id.action_clear_all) {
            if (presenter != null) {
                presenter.clearAll();
            }
        }
        // Clear-all is still passed to the superclass after the presenter handles it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onOpen(@NotNull SavedItem item) {
        Intent menuIntent = new Intent();
        // The caller reads the chosen item from this extra after the screen finishes.
        menuIntent.putExtra("item", item);
        setResult(Activity.RESULT_OK, menuIntent);
        finish();
    }

    @Override
    public void onDelete(@NotNull SavedItem item) {
        if (presenter != null) {
            presenter.deleteItem(item);
        }
    }

    @Override
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    @NotNull
    public Context getContext() {
        return this;
    }
}
