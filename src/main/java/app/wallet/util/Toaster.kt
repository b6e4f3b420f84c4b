package app.wallet.util

import android.widget.Toast
import androidx.annotation.StringRes
import com.alrobex.wallet.base.MainApplication

/**
 * Short toasts on the application context: Kotlin calls Toaster.show(...), Java Toaster.Companion.show(...).
 */
class Toaster {
    companion object {
        fun show(message: String?) {
            Toast.makeText(MainApplication.getInstance(), message, Toast.LENGTH_SHORT).show()
        }

        fun show(@StringRes message: Int) {
            Toast.makeText(MainApplication.getInstance(), message, Toast.LENGTH_SHORT).show()
        }
    }
}
