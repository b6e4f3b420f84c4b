/*
 * Stateless device helpers that read the system display density, the ANDROID_ID setting, text
 * measurements and connectivity state.
 */
package app.wallet.util

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.net.ConnectivityManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import com.alrobex.wallet.base.MainApplication

class DeviceUtil {

    companion object {

        fun dpToPx(dp: Int): Int {
            // Scales by the system density and truncates, e.g. 10 dp at density 2.625 gives 26.25,
            // returned as 26.
            return (dp * Resources.getSystem().displayMetrics.density).toInt()
        }

        @SuppressLint("HardwareIds")
        fun getDeviceId(): String {
            return try {
                // If reading ANDROID_ID throws, a fixed built-in string is returned instead, so
                // every device that hits this case gets the same id.
                Settings.Secure.getString(MainApplication.getInstance().contentResolver, Settings.Secure.ANDROID_ID)
            } catch (ex: Exception) {
                // fallback id when ANDROID_ID can't be read
                "XSUdfwswOF85odIx3dNZ"
            }
        }

        /**
         * Measures a TextView holding one space with no size limit and never returns 0.
         */
        fun measureEmptyTextWidth(context: Context): Int {
            val txtView = TextView(context)
            // measure a single space character
            txtView.text = " "

            //set specs
            txtView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

            // return " " width or 1 if it's 0
            return if (txtView.measuredWidth == 0) 1 else txtView.measuredWidth
        }

        fun isNetworkAvailable(): Boolean {
            val connectivityManager = MainApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // A network that is still connecting also counts as available.
            return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting
        }
    }
}
