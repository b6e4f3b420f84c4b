/*
 * Decides, from an AppConfiguration read out of the launching intent, whether the caller may
 * continue, and reports the outcome as this activity's result. loadConfig runs from onCreate and
 * either finishes at once or routes to the PIN code screen or to the system device-credential
 * screen. Both screens return through onActivityResult, which sends RESULT_OK to the success path
 * and any other result to the cancel path.
 */
package com.alrobex.wallet.ui.securityAccess.accessGateway

import android.app.Activity
import android.app.KeyguardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.navigation.PinCodeAccessRouter
import com.alrobex.wallet.base.BaseActivity
import com.alrobex.wallet.model.pojo.appConfiguration.AppConfiguration
import com.zoidpay.zoidpaywallet.R

class AccessGatewayActivity : BaseActivity() {
    /**
     * Request code for the device-credential confirmation; it must differ from the PIN router's
     * code so onActivityResult can tell the two results apart.
     */
    private val keyguardRequestCode = 1120
    private lateinit var appConfig: AppConfiguration
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadConfig()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PinCodeAccessRouter.getRequestCode()) {
            handleResult(resultCode)
        } else if (requestCode == keyguardRequestCode) {
            handleResult(resultCode)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    private fun handleResult(resultCode: Int) {
        if (resultCode == Activity.RESULT_OK) {
            finishOk()
        } else {
            finishWithCancel()
        }
    }

    private fun loadConfig() {
        val args = intent.getStringExtra("ARGS_CONFIG")
        appConfig = AppConfiguration.factory.parse(args)
        // A status of 3 skips any prompt and succeeds straight away.
        if (appConfig.status == 3) {
            finishWithSuccess()
        } else {
            routeByType()
        }
    }

    private fun finishWithSuccess() {
        finishOk()
    }

    private fun finishWithCancel() {
        // When the extra is absent this defaults to true. A cancel then closes this activity
        // together with the activities beneath it in the task via finishAffinity, instead of
        // handing RESULT_CANCELED back to the caller.
        val sticky = intent.getBooleanExtra("ARGS_CONFIG_STRICKY", true)
        if (sticky) {
            finishAffinity()
            finish()
        } else {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun finishOk() {
        setResult(Activity.RESULT_OK)
        finish()
    }

    private fun routeByType() {
        when (appConfig.authType) {
            0 -> {
                finishOk()
            }
            1 -> {
                showBiometricPrompt()
            }
            2 -> {
                showDeviceCredentialPrompt()
            }
        }
    }

    private fun showBiometricPrompt() {
        with(PinCodeAccessRouter.Companion) {
            // Opens the PIN code screen for a result, using the router's request code, which is
            // the one onActivityResult checks for.
            openPinCodeAccess(this@AccessGatewayActivity, appConfig, 0, requestCode)
        }
    }

    private fun showDeviceCredentialPrompt() {
        val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
        if (km.isKeyguardSecure) {
            val intent1 = km.createConfirmDeviceCredentialIntent(
                getString(R.string.dialog_title_auth),
                getString(R.string.dialog_msg_auth)
            )
            startActivityForResult(intent1, keyguardRequestCode)
        } else {
            // No secure lock on the device: there is no credential to confirm.
            finishOk()
        }
    }
}
