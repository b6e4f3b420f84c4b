/*
 * Fills the saved-item store with two history pages and one bookmark, then opens the saved-items
 * screen with type 2. It checks that the list shows only the two history pages and that deleting
 * one through the activity removes it from both the list and the store, leaving bookmarks
 * untouched.
 */
package com.alrobex.wallet.ui.webSavedItem;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import app.data.saved.SavedItem;
import app.data.saved.SavedItemStore;

import com.jaychang.srv.SimpleRecyclerView;
import com.zoidpay.zoidpaywallet.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSavedItemActivityTest {

    @Test
    public void historyListsTheVisitedPagesAndDeletesOne() {
        Context context = RuntimeEnvironment.getApplication();
        SavedItemStore store = new SavedItemStore(context);
        store.addToHistory(item("https://a.example/"));
        store.addToHistory(item("https://b.example/"));
        store.addToBookmarks(item("https://c.example/"));

        // Type 2 is the history view, as the count of 2 shows: the one bookmark is not listed.
        Intent intent = new Intent(context, WebSavedItemActivity.class).putExtra("type", 2);
        WebSavedItemActivity activity = Robolectric.buildActivity(WebSavedItemActivity.class, intent).setup().get();
        SimpleRecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(2, list.getItemCount());

        activity.onDelete(store.getHistory().get(0));
        assertEquals(1, list.getItemCount());
        // After deleting entry 0, the remaining page is a.example, so entry 0 was b.example, which
        // means the history lists the newest page first.
        assertEquals("https://a.example/", store.getHistory().get(0).getUrl());
        assertEquals(1, store.getBookmarks().size());
    }

    private static SavedItem item(String url) {
        SavedItem item = new SavedItem();
        item.setUrl(url);
        return item;
    }
}
