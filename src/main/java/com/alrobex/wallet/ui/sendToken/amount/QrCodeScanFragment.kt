/*
 * Shows a camera QR scanner and turns each scan into a callback to the host. setUpScanner checks
 * camera permission and inflates a QRCodeReaderView off the main thread into the scanner
 * container. On a read, the camera stops and the text goes to QRReaderUtil.analyzeQR on an io
 * thread. The first value of the resulting triple picks what happens next: a retry, forwarding an
 * address or the whole triple, or opening the wallet-connect detail screen. resumeScanner and
 * pauseScanner act only while that container holds exactly one view.
 */
package com.alrobex.wallet.ui.sendToken.amount

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.PointF
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.asynclayoutinflater.view.AsyncLayoutInflater
import app.analytics.events.EventNames
import app.navigation.SendTokenNavigator
import app.navigation.WalletConnectDetailNavigator
import app.res.ResourceIds
import app.wallet.core.util.AppLogger
import app.wallet.util.QRReaderUtil
import app.wallet.util.Toaster
import com.dlazaro66.qrcodereaderview.QRCodeReaderView
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.base.MainApplication
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWButton
import com.zoidpay.zoidpaywallet.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

// A Java static field named Companion is shadowed by its nested class in Kotlin; read it through a typed val.
private val events: EventNames.Companion = EventNames.Companion

class QrCodeScanFragment : BaseFragment() {

    /**
     * Receives every scan outcome and permission change; each call is null-safe, so without a
     * listener those events are dropped.
     */
    var callback : ScanListener? = null
    /**
     * Read only by updateDetailVisibility; if it matches neither launcher type, containerDetail
     * keeps its layout visibility.
     */
    var mode : Int = 0

    companion object {

        /**
         * The listener is kept in the instance field, not in the arguments bundle.
         */
        fun newInstance (cb : ScanListener) : QrCodeScanFragment {
            val fragment = QrCodeScanFragment()
            fragment.callback = cb
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.item_qrcode_scan, container, false)
    }

    /**
     * Stops the camera on detach; pauseScanner returns early if the view is already gone.
     */
    override fun onDetach() {
        super.onDetach()

        pauseScanner()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView is valid here, so these steps can look views up; setUpScanner runs last
        // because it may start the camera.
        updateDetailVisibility()
        bindButtons()
        setUpScanner()
    }

    override fun onDestroyView() {

        super.onDestroyView()
    }

    /**
     * Runs on view creation and again after either permission outcome, so each run rebuilds the
     * scanner from scratch.
     */
    private fun setUpScanner() {

        try {
            val ctx = context ?: return
            // Without permission, only the permission prompt is shown and no reader view is
            // created.
            if (ctx.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                requireView().findViewById<View>(ResourceIds.containerScanQrPermission).visibility = View.VISIBLE
                callback?.onCameraPermissionChanged(false)
                return
            }
            requireView().findViewById<View>(ResourceIds.containerScanQrPermission).visibility = View.GONE
            callback?.onCameraPermissionChanged(true)
            val layout =
                requireView().findViewById<LinearLayout>(ResourceIds.scannerContainer)
            // Clearing first keeps the container at one reader; a second child would make
            // resumeScanner and pauseScanner skip the camera.
            layout.removeAllViews()
            // The lambda runs after ViewInflateCallback has added the view to the container, so
            // resumeScanner then finds it as the only child.
            inflateLayout(R.layout.part_qr_code_view) {
                val view = it as QRCodeReaderView
                view.setAutofocusInterval(1500L)
                view.setOnQRCodeReadListener(object : QRCodeReaderView.OnQRCodeReadListener {
                    override fun onQRCodeRead(text: String?, points: Array<out PointF>?) {
                        // Stopping before analysis keeps further frames from producing repeated
                        // reads while the result is pending.
                        view.stopCamera()
                        handleQrResult(text!!)
                    }
                })
                view.setBackCamera()
                resumeScanner()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The container is passed as parent so ViewInflateCallback can attach the inflated view to it.
     */
    private fun inflateLayout (layoutRes : Int, cb : (View) -> Unit) {
        AsyncLayoutInflater(requireContext()).inflate(layoutRes,
            requireView().findViewById<LinearLayout>(ResourceIds.scannerContainer), ViewInflateCallback(cb))
    }

    /**
     * Both grant and denial rerun setUpScanner, which checks permission again and shows or hides
     * the prompt to match.
     */
    private fun requestCameraPermission() {
        try {

            Dexter.withActivity(activity)
                .withPermission(Manifest.permission.CAMERA)
                .withListener(object : PermissionListener {
                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        setUpScanner()
                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {
                        AppLogger.debug("onPermissionDenied")
                        Toaster.show(R.string.camera_permission_denied)
                        setUpScanner()
                    }

                    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest?, token: PermissionToken?) {
                        AppLogger.debug("onPermissionRationaleShouldBeShown")
                        // Continues the request straight away, without showing a rationale.
                        token!!.continuePermissionRequest()
                    }
                }).check()

        } catch (e: Exception) {
        }
    }

    private fun handleQrResult (text : String) {

        // The read listener can fire after detach; this guard stops requireView calls on a missing
        // view.
        if (! isAdded) return

        AppLogger.debug("QrCodeScanFragment > onQRCodeReceived: !!!")
        pauseScanner()

        // Only the event itself is logged; the scanned text is left out.
        events.amplitude?.logEvent(events.scanQr, JSONObject())

        // Analysis subscribes on io and delivers on the main thread, so the view updates in
        // doOnNext run on the UI thread.
        QRReaderUtil.analyzeQR(text).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
            .doOnSubscribe { AppLogger.debug("QrCodeScanFragment > onQRCodeReceived: subscribe") ; showLoading() }
            .doOnNext {
                // Loading is hidden before any branch, so every result code clears the overlay.
                hideLoading()
                AppLogger.debug("QrCodeScanFragment > onQRCodeReceived: $it")
                // first value is the result code; -1 marks an invalid code
                when (it.first) {
                    -1 -> {
                        Toaster.show(it.second)
                        // Waits 500 ms after the toast before restarting the camera, so the same
                        // code is not read again at once.
                        Handler().postDelayed({
                            resumeScanner()
                        }, 500)
                        AppLogger.debug("onQRCodeReceived INVALID: $it")
                    }
                    1 -> {
                        pauseScanner()
                        // Takes the "address" entry of the map and sends an empty string when it
                        // is missing.
                        callback?.onAddressScanned(it.third["address"] ?: "")
                    }
                    // Codes 2 and 3 pass the whole triple to the host; a code with no branch
                    // leaves the scanner paused.
                    2, 3 -> {
                        pauseScanner()

                        AppLogger.debug("onQRCodeReceived: " + it.second)

                        for ((k, v) in it.third) { AppLogger.debug("MAP: $k: $v") }
                        callback?.onQrCodeScanned(it)
                    }
                    4 -> {
                        pauseScanner()
                        // The second value is given to the detail screen opened on the current
                        // screen.
                        WalletConnectDetailNavigator.launcher.openWalletConnectDetail(MainApplication.getInstance().getCurrentScreen(), it.second)
                    }
                }
            }.subscribe({ }, {
                // On failure, the overlay is cleared and the camera restarted so the user can scan
                // again.
                hideLoading()
                AppLogger.debug("QrCodeScanFragment > onQRCodeReceived error: $it")
                resumeScanner()
            })
    }

    private fun bindButtons () {
        if (! isAdded) return

        requireView().findViewById<TWButton>(ResourceIds.btnCancel).setOnClickListener {
            callback?.onCancel()
        }

        requireView().findViewById<FontText>(ResourceIds.btnRequestPermission).setOnClickListener {
            requestCameraPermission()
        }
    }

    private fun updateDetailVisibility() {
        if ( mode == SendTokenNavigator.launcher.typeThree) {
            requireView().findViewById<LinearLayout>(ResourceIds.containerDetail).visibility = View.VISIBLE
        } else if ( mode == SendTokenNavigator.launcher.typeFour) {
            requireView().findViewById<LinearLayout>(ResourceIds.containerDetail).visibility = View.GONE
        }
    }

    private fun showLoading () {
        if (! isAdded) return
        requireView().findViewById<LinearLayout>(ResourceIds.loading_view).visibility = View.VISIBLE
        // bringToFront draws the overlay above the scanner view.
        requireView().findViewById<LinearLayout>(ResourceIds.loading_view).bringToFront()
    }

    private fun hideLoading () {
        if (! isAdded) return
        requireView().findViewById<LinearLayout>(ResourceIds.loading_view).visibility = View.GONE
    }

    /**
     * Returns quietly when there is no view; the cast assumes the single child is the reader.
     */
    fun resumeScanner () {
        try {
            val layout = view?.findViewById<LinearLayout>(ResourceIds.scannerContainer) ?: return
            if ( layout.childCount == 1 ) {
                (layout.getChildAt(0) as QRCodeReaderView).startCamera()
            }
        } catch ( e : Exception ) {
            AppLogger.logException(e)
        }
    }

    fun pauseScanner () {
        try {
            val layout = view?.findViewById<LinearLayout>(ResourceIds.scannerContainer) ?: return
            if ( layout.childCount == 1 ) {
                (layout.getChildAt(0) as QRCodeReaderView).stopCamera()
            }
        } catch ( e : Exception ) {
            AppLogger.logException(e)
        }
    }

    /**
     * onQrCodeScanned receives the full triple: result code, message and key-value map.
     */
    interface ScanListener {
        fun onCameraPermissionChanged (enabled : Boolean)
        fun onAddressScanned ( address : String )
        fun onQrCodeScanned ( data : Triple <Int, String, Map<String, String>> )
        fun onCancel ()
    }


}
