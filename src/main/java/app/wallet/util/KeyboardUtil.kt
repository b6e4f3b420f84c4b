/*
 * Hides or shows the soft keyboard through InputMethodManager, either for an activity's focused
 * view or for a given view.
 */
package app.wallet.util

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

class KeyboardUtil {

    companion object {
        fun hideKeyboard(context: Context) {
            // The cast to Activity throws for any other Context; that exception and any other are
            // caught and only printed, so the call then changes nothing.
            try {
                (context as Activity).window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

                // Besides setting the window's soft input mode to always hidden, this dismisses an
                // already open keyboard through the focused view's window token; it is skipped
                // when nothing has focus.
                if (context.currentFocus != null && context.currentFocus.windowToken != null) {
                    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imm.hideSoftInputFromWindow(context.currentFocus.windowToken, 0)
                }
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
        }

        fun hideKeyboardFromView(context: Context, editText: EditText?) {
            // A null field makes the call a no-op.
            if (editText == null) return
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(editText.windowToken, 0)
        }

        fun showKeyboard(context: Context, view: View) {
            val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
        }
    }
}
