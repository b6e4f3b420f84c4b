/*
 * Classifies a scanned QR string as a Triple of kind code, value and parameters: -1 unsupported, 1
 * bare address, 2 address after a scheme prefix, 3 name from the functions list, 4 another
 * supported scheme kept as scanned. analyzeQR runs the local parseQR first and calls TomoBlackApi
 * only when that yields -1, feeding the returned deep link back through parseQR. The extract
 * helpers split the text after a prefix into a name and query parameters, falling back to "NULL"
 * or an empty map on any exception.
 */
package app.wallet.util

import app.wallet.core.util.AppLogger
import android.net.Uri
import app.eth.util.KeyValidator
import app.wallet.interact.WalletInteract
import com.alrobex.wallet.model.pojo.message.DeepLinkInfo
import com.alrobex.wallet.service.networkApi.tomoblackRestful.TomoBlackApi
import io.reactivex.Observable

class QRReaderUtil {

    companion object {

        /**
         * Names accepted after the first scheme prefix; any other text that is not a valid address
         * is reported as "NULL".
         */
        private val functions = arrayListOf("sign", "login", "vote", "unvote", "withdraw",
                "propose", "resign", "dapp", "tx")

        fun analyzeQR(qrCode: String): Observable<Triple<Int, String, Map<String, String>>> {
            val result = parseQR(qrCode)
            return if (result.first == -1) {
                // canot handle by default parser,
                // try to parse by api
                TomoBlackApi()
                    .requestDeepLinkInfo(WalletInteract().getSelectedWalletAddress(), qrCode)
                    .onErrorReturn(ErrorMapper)
                    .map(ResultMapper)
            } else {
                // 1: address
                // 2: address after a scheme prefix
                // 3: function name
                // 4: other supported scheme
                Observable.just(result)
            }
        }

        private fun extractFunctionName(qrCode: String, prefix: String): String {
            return try {
                val index = prefix.length
                // Takes the text between the prefix and the first "?", or the end, and strips "//"
                // and ":". Example: prefix "abc:" on "abc:sign?id=5" gives substring(4, 8) =
                // "sign"; a substring out of range throws and yields "NULL".
                val fName = if (qrCode.contains("?")) {
                    qrCode.substring(index, qrCode.indexOf("?"))
                } else {
                    qrCode.substring(index)
                }.replace("//", "").replace(":", "")
                if (KeyValidator.INSTANCE.isValidAddress(fName) || fName in functions) {
                    fName.replace("//", "")
                } else "NULL"
            } catch (ex: Exception) {
                AppLogger.e(ex)
                "NULL"
            }
        }

        private fun extractFunctionParams(qrCode: String, prefix: String): Map<String, String> {
            return try {
                AppLogger.log("QRReaderUtil > extractFunctionParams > 122: qrCode $qrCode")
                AppLogger.log("QRReaderUtil > extractFunctionParams > 123: prefix $prefix")
                val fName = extractFunctionName(qrCode, prefix)
                AppLogger.log("QRReaderUtil > extractFunctionParams > 125: fName $fName")
                // put a dummy host in place of the function name so Uri can parse the query
                val fakeLink = qrCode.replaceFirst(fName, "//qwertyasdfghzxcvb.com.vn")
                AppLogger.log("QRReaderUtil > extractFunctionParams > 125: fakeLink $fakeLink")
                val uri = Uri.parse(fakeLink)
                AppLogger.log("QRReaderUtil > extractFunctionParams > 125: uri ${uri.isHierarchical}")
                AppLogger.log("QRReaderUtil > extractFunctionParams > 131: ${uri.authority} - ${uri.path} - ${uri.scheme}")
                val keys = uri.queryParameterNames
                val mapResult = HashMap<String, String>()
                keys.forEach {
                    mapResult[it] = uri.getQueryParameter(it)!!
                }
                mapResult
            } catch (ex: Exception) {
                AppLogger.e(ex)
                HashMap()
            }
        }

        private object ErrorMapper : io.reactivex.functions.Function<Throwable, DeepLinkInfo> {
            /**
             * Turns any failure of the API call into a default DeepLinkInfo, so the stream emits a
             * value instead of an error.
             */
            override fun apply(t: Throwable): DeepLinkInfo {
                return DeepLinkInfo()
            }
        }

        private object ResultMapper :
            io.reactivex.functions.Function<DeepLinkInfo, Triple<Int, String, Map<String, String>>> {
            override fun apply(deepLinkInfo: DeepLinkInfo): Triple<Int, String, Map<String, String>> {
                AppLogger.log("QRReaderUtil > analyzeQR: $deepLinkInfo")
                // An error reply becomes kind -1 carrying the server's msg; otherwise the returned
                // deeplink goes through the same local parser.
                val data2: Triple<Int, String, Map<String, String>> = if (deepLinkInfo.error) {
                    Triple(-1, deepLinkInfo.msg, HashMap())
                } else {
                    parseQR(deepLinkInfo.deeplink)
                }
                AppLogger.log("QRReaderUtil > analyzeQR: data2: $data2")
                return data2
            }
        }

        fun parseQR(qrCode2: String): Triple<Int, String, Map<String, String>> {
            // The checks below run in order, so a valid bare address wins over any prefix match.
            val qrCode = qrCode2.replace("alrobex://", "alrobex:")
            AppLogger.log("onReceiveQR: $qrCode")
            if (KeyValidator.INSTANCE.isValidAddress(qrCode)) {
                // Wallet Address
                return Triple(1, "address", mapOf("address" to qrCode))
            } else if (qrCode.startsWith(AppConstants.INSTANCE.schemePrefixes[0])) {
                val fName = extractFunctionName(qrCode, AppConstants.INSTANCE.schemePrefixes[0])
                val mapParams = extractFunctionParams(qrCode,
                        AppConstants.INSTANCE.schemePrefixes[0].dropLast(1))
                AppLogger.log("QRReaderUtil > onReceiveQR > 54: $mapParams")
                val mapParams_ = mapParams.toMutableMap()
                // The network entry is the first prefix minus its last character, and it
                // overwrites any query parameter of the same name.
                mapParams_["network"] = AppConstants.INSTANCE.schemePrefixes[0].dropLast(1)
                return when {
                    KeyValidator.INSTANCE.isValidAddress(fName) ->
                        Triple(2, fName, mapParams_)
                    fName == "NULL" -> // not supported
                        Triple(-1, "", HashMap())
                    else -> Triple(3, fName, mapParams_)
                }
            } else if (qrCode.startsWith(AppConstants.INSTANCE.schemePrefixes[1])) {
                val fName = extractFunctionName(qrCode, AppConstants.INSTANCE.schemePrefixes[1])
                val mapParams = extractFunctionParams(qrCode, AppConstants.INSTANCE.schemePrefixes[1].dropLast(1))
                // This prefix accepts only an address: the query parameters are dropped, only the
                // network entry is returned, and any other name gives -1.
                return if (KeyValidator.INSTANCE.isValidAddress(fName)) Triple(2, fName, mapOf("network" to AppConstants.INSTANCE.schemePrefixes[1].dropLast(1))) else Triple(-1, "", HashMap())
            } else if (qrCode.startsWith(AppConstants.INSTANCE.schemePrefixes[2])) {
                return Triple(4, qrCode2, HashMap())
            } else {
                // invalid
                return Triple(-1, "", HashMap())
            }
        }
    }
}
