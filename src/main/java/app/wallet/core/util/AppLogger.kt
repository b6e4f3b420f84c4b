/*
 * Forwards every call to android.util.Log under one fixed tag. The many names are aliases that
 * collapse onto four levels, debug, info, warn and error, so call sites written against any of
 * these names log the same way.
 */
package app.wallet.core.util

import android.content.Intent
import android.util.Log

/**
 * The app's log: Kotlin calls AppLogger.debug(...), Java AppLogger.Companion.debug(...).
 */
class AppLogger {
    companion object {
        private const val TAG = "AlrobexWallet"

        fun log(message: Any?) = d(message)
        fun d(message: Any?) = Log.d(TAG, message.toString())
        fun debug(message: Any?) = d(message)
        fun logDebug(message: Any?) = d(message)
        fun info(message: Any?) = Log.i(TAG, message.toString())
        fun logEvent(message: Any?) = info(message)
        fun warn(message: Any?) = Log.w(TAG, message.toString())
        fun logWarning(message: Any?) = warn(message)
        fun e(message: Any?) = Log.e(TAG, message.toString())
        fun error(message: Any?) = e(message)
        fun logError(message: Any?) = e(message)
        fun logE(message: Any?) = e(message)
        /**
         * Logs the stack trace with the localized message. A null error logs the text "null",
         * because Kotlin's toString on a null receiver returns "null".
         */
        fun exception(error: Throwable?) = Log.e(TAG, error?.localizedMessage.toString(), error)
        fun logException(error: Throwable?) = exception(error)
        fun logThrowable(error: Throwable?) = exception(error)

        /**
         * Logs only the extras' keys, not their values; a null intent prints null for each field.
         */
        fun logIntent(intent: Intent?, tag: String) {
            d("$tag: action=${intent?.action} data=${intent?.data} extras=${intent?.extras?.keySet()}")
        }
    }
}
