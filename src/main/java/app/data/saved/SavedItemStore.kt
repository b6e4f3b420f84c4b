/*
 * Persists two lists of saved web entries, history and bookmarks, as JSON strings under two
 * preference keys, with Gson converting between the string and a mutable list. Every change takes
 * the same path: read the whole list through getBookmarks or getHistory, edit it in memory, then
 * serialize it and write the whole list back. Lookups and removals match entries by url ignoring
 * case. Most methods log failures through AppLogger instead of throwing.
 */
package app.data.saved

import android.content.Context
import app.wallet.util.AppConstants
import app.wallet.core.util.AppLogger
import app.wallet.util.AppPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SavedItemStore(context: Context) {
    private val historyKey = "dapps_history"
    private val bookmarkKey = "dapps_bookmark"
    private val gson = Gson()
    /**
     * Set once in init; if it or its preferences is null, the safe-call chains below skip the read
     * or write, so reads return empty lists and writes do nothing.
     */
    private var prefs: AppPreferences? = null

    init {
        prefs = AppPreferences.init(context)
    }

    fun addToBookmarks(item: SavedItem): SavedItem {
        try {
            val data = getBookmarks()
            // Keeps the list near the size limit: if the limit were 20 and 20 were stored, index
            // 19 is dropped and the new item goes to index 0, leaving 20, with newest entries
            // first.
            if (data.size >= AppConstants.INSTANCE.historyPageSize) {
                data.removeAt(AppConstants.INSTANCE.historyPageSize - 1)
            }
            data.add(0, item)
            prefs?.preferences?.edit()?.putString(bookmarkKey, gson.toJson(data))?.apply()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        // The argument is returned unchanged even when the write failed.
        return item
    }

    fun addToHistory(item: SavedItem): SavedItem {
        try {
            val data = getHistory()
            if (data.size >= AppConstants.INSTANCE.listPageSize) {
                data.removeAt(AppConstants.INSTANCE.listPageSize - 1)
            }
            // skip if the latest entry already has the same url
            if (getHistory().size > 0) {
                // Compares the url exactly, case included, unlike the lookups below; returning
                // here writes nothing.
                val arrayItem = getHistory().first()
                if (arrayItem.url == item.url) {
                    return item
                }
            }
            data.add(0, item)
            prefs?.preferences?.edit()?.putString(historyKey, gson.toJson(data))?.apply()
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        return item
    }

    fun clearBookmarks() {
        prefs?.preferences?.edit()?.remove(bookmarkKey)?.apply()
    }

    fun clearHistory() {
        prefs?.preferences?.edit()?.remove(historyKey)?.apply()
    }

    fun getBookmarks(): MutableList<SavedItem> {
        // Returns a new list on each call; a missing key, an empty string or a parse error all
        // give an empty list, so callers may change the result before writing it back.
        var data: MutableList<SavedItem> = ArrayList()
        try {
            val savedData = prefs?.preferences?.getString(bookmarkKey, "")
            if (savedData == null || savedData.isEmpty()) {
                return data
            }
            data = gson.fromJson<MutableList<SavedItem>>(savedData, object : TypeToken<MutableList<SavedItem>>() {}.type)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        return data
    }

    fun getHistory(): MutableList<SavedItem> {
        var data: MutableList<SavedItem> = ArrayList()
        try {
            val savedData = prefs?.preferences?.getString(historyKey, "")
            if (savedData == null || savedData.isEmpty()) {
                return data
            }
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // SavedItem objects for the list.
            data = gson.fromJson<MutableList<SavedItem>>(savedData, object : TypeToken<MutableList<SavedItem>>() {}.type)
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        return data
    }

    fun findBookmark(url: String): SavedItem? {
        try {
            val allRows: MutableList<SavedItem> = getBookmarks()
            for (item in allRows) {
                // The first match in stored order wins, so with duplicate urls the newest entry is
                // returned.
                if (item.url.toLowerCase() == url.toLowerCase()) {
                    return item
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        return null
    }

    fun findHistory(url: String): SavedItem? {
        try {
            val allRows: MutableList<SavedItem> = getHistory()
            for (item in allRows) {
                if (item.url.toLowerCase() == url.toLowerCase()) {
                    return item
                }
            }
        } catch (e: Exception) {
            AppLogger.logException(e)
        }
        return null
    }

    fun isBookmarked(item: SavedItem): Boolean {
        return try {
            var isFavorite = false
            val allRows: MutableList<SavedItem> = getBookmarks()
            // The loop does not stop at a match; the result is true if any stored url matches.
            for (model in allRows) {
                if (model.url.toLowerCase() == item.url.toLowerCase()) {
                    isFavorite = true
                }
            }
            isFavorite
        } catch (e: Exception) {
            AppLogger.logException(e)
            false
        }
    }

    fun removeBookmark(url: String): Int {
        // Serves only as an existence check; the list is read again below to find the index.
        val model = findBookmark(url)
        if (model != null) {
            var deletedRow = -1
            val data: MutableList<SavedItem> = getBookmarks()
            // Each match overwrites deletedRow, so with duplicate urls only the last, oldest
            // matching entry is removed.
            data.forEachIndexed { i, savedItem ->  if (savedItem.url.toLowerCase() == url.toLowerCase()) {
                deletedRow = i
            }}
            if (deletedRow != -1 && deletedRow < data.size) {
                data.removeAt(deletedRow)
            }
            AppLogger.debug("removeFromBookmark: $data")
            prefs?.preferences?.edit()?.putString(bookmarkKey, gson.toJson(data))?.apply()
            // Returns the removed index, or -1 below when no url matched.
            return deletedRow
        }
        return -1
    }

    fun removeHistory(url: String): Int {
        val model = findHistory(url)
        if (model != null) {
            var deletedRow = -1
            val data: MutableList<SavedItem> = getHistory()
            // Same last-match rule as removeBookmark.
            data.forEachIndexed { i, savedItem ->  if (savedItem.url.toLowerCase() == url.toLowerCase()) {
                deletedRow = i
            }}
            if (deletedRow != -1 && deletedRow < data.size) {
                data.removeAt(deletedRow)
            }
            prefs?.preferences?.edit()?.putString(historyKey, gson.toJson(data))?.apply()
            return deletedRow
        }
        return -1
    }
}
