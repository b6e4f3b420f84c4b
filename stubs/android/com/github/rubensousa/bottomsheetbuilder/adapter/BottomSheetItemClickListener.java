/*
 * Stand-in for BottomSheetBuilder's item click listener (com.github.rubensousa, not served here).
 */
package com.github.rubensousa.bottomsheetbuilder.adapter;

import android.view.MenuItem;

public interface BottomSheetItemClickListener {
    void onBottomSheetItemClick(MenuItem item);
}
