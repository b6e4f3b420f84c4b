/*
 * Wraps a web3j JSON-RPC client to read balances, gas prices, receipts and account code, and to
 * build, sign and broadcast Ethereum transactions. Most reads return RxJava Singles or an
 * Observable whose blocking node calls run only when subscribed, so the subscriber's scheduler
 * decides which thread waits. submitTransaction and signTransaction instead block the calling
 * thread directly, reporting through a callback or a result Triple. All methods share the one
 * web3j client built in the constructor. Sending paths first fetch the sender's transaction count
 * as the nonce, then sign locally with credentials derived from the private key, then push the
 * signed hex to the node.
 */
package app.chain.service

import android.util.Log
import com.weldazo.w3jl.entity.IProvider
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.functions.Consumer
import app.eth.util.KeyValidator
import java.math.BigDecimal
import java.math.BigInteger
import java.util.Arrays
import java.util.concurrent.Callable
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Bool
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.Bytes32
import org.web3j.crypto.Credentials
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.TransactionEncoder
import org.web3j.crypto.WalletUtils
import org.web3j.protocol.Web3j
import org.web3j.protocol.core.DefaultBlockParameterName
import org.web3j.protocol.core.methods.request.Transaction
import org.web3j.protocol.core.methods.response.EthGetBalance
import org.web3j.protocol.core.methods.response.EthGetTransactionReceipt
import org.web3j.protocol.http.HttpService
import org.web3j.utils.Numeric

class AlroBexService : EthereumClient {

    /**
     * Assigned only in the constructor; every RPC in this class goes through this one client, so
     * changing the endpoint means building a new service.
     */
    private var web3j: Web3j
    private val provider : IProvider

    /**
     * Bridges a successful balance response from the flowable in getAccountBalance into the
     * Single's emitter; errors are handled by separate consumers there.
     */
    private class BalanceConsumer internal constructor(private val emitter: SingleEmitter<BigInteger>) : Consumer<EthGetBalance> {

        override fun accept(ethGetBalance: EthGetBalance) {
            emitter.onSuccess(ethGetBalance.balance)
        }
    }

    /**
     * An empty endpoint string falls back to web3j's default HttpService endpoint; otherwise the
     * provider's string is used as the node URL.
     */
    constructor(networkProvider: IProvider) {
        this.provider = networkProvider
        this.web3j = Web3j.build(if (networkProvider.networkProvider.isEmpty())
            HttpService()
        else
            HttpService(networkProvider.networkProvider)
        )
        // Results are unused.
        BigInteger.valueOf(20000000000L)
        BigInteger.valueOf(4300000L)
    }

    /**
     * Despite sending nothing, this only asks the node to estimate gas for calling functionName
     * with the encoded params from `from` to `to`, and resolves to that estimate.
     */
    override fun deployContract(from: String, to: String, amount: BigInteger?, gasPrice: BigInteger?, maxGas: BigInteger?, functionName: String, params: List<Triple<String, String, String>>): Single<BigInteger> {
        return Single.create<BigInteger> { emitter ->
            try {
                val data = encodeFunctionCall(functionName, params)
                // The LATEST count is passed as the nonce of the estimate request only; no
                // transaction is signed here.
                val count = web3j.ethGetTransactionCount(from, DefaultBlockParameterName.LATEST).sendAsync().get()

                val transactionCount = count.transactionCount
                val estimateGasTransaction = Transaction.createFunctionCallTransaction(
                    from.toLowerCase(),
                    transactionCount,
                    gasPrice,
                    maxGas,
                    to.toLowerCase(),
                    amount,
                    data)

                val estimatedGas = web3j.ethEstimateGas(estimateGasTransaction).sendAsync().get()
                if (estimatedGas != null && estimatedGas.result != null) {
                    try {
                        // The node returns the estimate as hex, e.g. "0x5208" becomes "5208" and
                        // parses to 21000; a malformed string fails the Single instead of falling
                        // back.
                        val bigInteger = BigInteger(Numeric.cleanHexPrefix(estimatedGas.result), 16)
                        emitter.onSuccess(bigInteger)
                    } catch (e: Exception) {
                        emitter.tryOnError(e)
                    }

                } else {
                    // Unlike estimateGas, a missing estimate is an error here, not a default
                    // value.
                    emitter.tryOnError(Exception("Unsatisfied method requirement, or invalid method."))
                }
            } catch (e: Exception) {
                // tryOnError is used so a failure after the subscriber has disposed is dropped
                // rather than routed to RxJava's global error handler.
                emitter.tryOnError(e)
            }
        }
    }

    /**
     * data is placed in the transaction exactly as given, with no hex conversion as in
     * submitTransaction.
     */
    override fun sendTransaction(privateKey: String, to: String, amount: BigInteger?, gasPrice: BigInteger?, maxGas: BigInteger?, data: String?): Single<String> {
        return Single.create<String> { emitter ->
            try {
                val credentials = Credentials.create(privateKey)
                if (credentials == null) {
                    emitter.tryOnError(Exception("Invalid credential!"))
                    return@create
                }
                val address = credentials.address
                // PENDING counts transactions still in the pool, so two sends in a row get
                // consecutive nonces instead of reusing one that LATEST would still report.
                val count = web3j.ethGetTransactionCount(address, DefaultBlockParameterName.PENDING).sendAsync().get()
                val rawTransaction = RawTransaction.createTransaction(count.transactionCount, gasPrice, maxGas, to, amount, data)
                val signedTransaction = Numeric.toHexString(TransactionEncoder.signMessage(rawTransaction, credentials))
                val ethSendTransaction = web3j.ethSendRawTransaction(signedTransaction).sendAsync().get()
                // A node-side rejection leaves the hash null or empty, which surfaces as the
                // generic "Unknown!" error rather than the node's message.
                if (ethSendTransaction.transactionHash != null && ethSendTransaction.transactionHash.length > 0) {
                    try {
                        emitter.onSuccess(ethSendTransaction.transactionHash)
                    } catch (exception: Exception) {
                        emitter.onError(exception)
                    }

                } else {
                    emitter.onError(Exception("Unknown!"))
                }
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }
    }

    /**
     * Resolves to the receipt's status string for txId rather than a hash; when the node has no
     * receipt yet, e.g. for a still-pending transaction, it resolves to "0x2".
     */
    override fun getTransactionHash(txId: String): Single<String> {
        return Single.create<String> { emitter ->
            val ethGetTransactionReceipt: EthGetTransactionReceipt

            try {
                ethGetTransactionReceipt = web3j.ethGetTransactionReceipt(txId).sendAsync().get()
                if (ethGetTransactionReceipt.result != null) {
                    val transactionReceipt = ethGetTransactionReceipt.result
                    emitter.onSuccess(transactionReceipt.status)
                } else {
                    emitter.onSuccess("0x2")
                }
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }
    }

    /**
     * Never fails on network problems: any RPC error or exception resolves to lastBalance, or zero
     * when that is null, so callers can keep showing the last known value. Only a malformed
     * address produces an error.
     */
    override fun getAccountBalance(address: String, lastBalance: BigInteger?): Single<BigInteger> {
        Log.d("Dana",  "AlroBexService -> networkProvider.getNetworkProvider() = " + provider.networkProvider)
        return Single.create<BigInteger> { emitter ->
            try {
                if (!WalletUtils.isValidAddress(address)) {
                    emitter.tryOnError(Exception("Invalid Address"))
                    return@create
                }
                // Both the doOnError hook and the subscribe error consumer emit the fallback; the
                // second call is ignored because a Single emitter accepts only one terminal
                // signal.
                web3j.ethGetBalance(address, DefaultBlockParameterName.LATEST).flowable().doOnError(Consumer<Throwable> { throwable -> emitter.onSuccess(lastBalance ?: BigInteger.ZERO) }).subscribe(BalanceConsumer(emitter), Consumer<Throwable> { throwable -> emitter.onSuccess(lastBalance ?: BigInteger.ZERO) })
            } catch (e: Exception) {
                Log.e("AlroBexService", "Exception", e)
                emitter.onSuccess(lastBalance ?: BigInteger.ZERO)
            }
        }
    }

    /**
     * Resolves to the node's gas price raised by 30 percent; integer division truncates, so 20 wei
     * becomes 26 and 7 wei becomes 9.
     */
    override fun getGasPrice(): Single<BigInteger> {
        return Single.create<BigInteger> { emitter ->
            try {
                val ethGasPrice = web3j.ethGasPrice().send()
                Log.d("TOMOTAG", "getCurrentGasPrice: " + ethGasPrice.hasError() + " " + ethGasPrice.gasPrice)
                // A JSON-RPC error is turned into a failed Single carrying the node's message,
                // rather than reading a null gas price.
                if (ethGasPrice.hasError()) {
                    val message = ethGasPrice.error.message
                    emitter.onError(Exception(message))
                } else {
                    emitter.onSuccess(ethGasPrice.gasPrice.multiply(BigInteger.valueOf(130)).divide(BigInteger.valueOf(100)))
                }
            } catch (throwable: Throwable) {
                Log.d("TOMOTAG", "getCurrentGasPrice: " + throwable.localizedMessage)
                emitter.onError(throwable)
            }
        }
    }

    /**
     * Resolves to the code stored at address in the latest block, as the hex string the node
     * returns; it does not read a transaction count.
     */
    override fun getNonce(address: String): Single<String> {
        return Single.create<String> { emitter ->
            try {
                val ethGetCode = web3j.ethGetCode(address, DefaultBlockParameterName.LATEST).send()
                emitter.onSuccess(ethGetCode.code)
            } catch (exception: Exception) {
                emitter.onError(exception)
            }
        }
    }

    /**
     * Blocks the calling thread for the nonce lookup and the broadcast, and reports exactly one
     * outcome through callback, whether a validation failure, a node error or an exception.
     */
    override fun submitTransaction(privateKey: String, to: String, amount: BigInteger, gasPrice: BigInteger, maxGas: BigInteger, data: String?, callback: TransactionCallback) {
        try {
            // Checks run in order: the key first, then credential creation, then the recipient, so
            // each failure names the first bad input.
            if (!KeyValidator.INSTANCE.isValidPrivateKey(privateKey)) {
                callback.onError(Exception("Invalid PrivateKey"))
                return
            }
            val credentials = Credentials.create(privateKey)
            if (credentials == null) {
                callback.onError(Exception("Invalid credential!"))
                return
            }
            if (!KeyValidator.INSTANCE.isValidAddress(to)) {
                callback.onError(Exception("Invalid Address: $to"))
                return
            }
            val address = credentials.address

            val count = web3j.ethGetTransactionCount(address, DefaultBlockParameterName.PENDING).sendAsync().get()

            var rawTransaction: RawTransaction? = null
            // No data means a plain value transfer with no call payload.
            if (data == null) {
                rawTransaction = RawTransaction.createEtherTransaction(count.transactionCount, gasPrice, maxGas, to, amount)
            } else {
                var hexData = data
                if (!Numeric.containsHexPrefix(data)) {
                    // Text without a 0x prefix is sent as its UTF-8 bytes in hex, e.g. "hi"
                    // becomes "0x6869"; data that already has a prefix is passed through
                    // unchanged.
                    hexData = Numeric.toHexString(data.toByteArray())
                }
                rawTransaction = RawTransaction.createTransaction(count.transactionCount, gasPrice, maxGas, to, amount, hexData)
            }
            val signedTransaction = Numeric.toHexString(TransactionEncoder.signMessage(rawTransaction, credentials))
            val ethSendTransaction = web3j.ethSendRawTransaction(signedTransaction).sendAsync().get()
            // The node's own error message is forwarded, so callers see why the raw transaction
            // was refused.
            if (ethSendTransaction.hasError()) {
                callback.onError(Exception(ethSendTransaction.error.message))
                return
            }
            val transactionHash = ethSendTransaction.transactionHash
            Log.d("TOMOTAG", "transactionHash 4: " + provider.networkProvider)
            Log.d("TOMOTAG", "transactionHash 4: " + transactionHash)
            callback.onSuccess(ethSendTransaction.transactionHash)
        } catch (e: Exception) {
            Log.d("TOMOTAG", "transactionError: " + e.localizedMessage)
            callback.onError(e)
        }

    }

    /**
     * Builds ABI call data from (unused, type, value) triples; only the listed Solidity type names
     * are handled, and a triple with any other type is skipped without error, shifting the
     * function signature.
     */
    override fun encodeFunctionCall(functionName: String, params: List<Triple<String, String, String>>): String {
        val inputParameters = ArrayList<Type<*>>()

        for (param in params) {
            val value = param.third
            when (param.second) {
                "address" -> inputParameters.add(org.web3j.abi.datatypes.Address(value))
                "string" -> inputParameters.add(org.web3j.abi.datatypes.Utf8String(value))
                "uint256" -> inputParameters.add(org.web3j.abi.datatypes.generated.Uint256(BigDecimal(value).toBigInteger()))
                "bool" -> inputParameters.add(Bool("true" == value))
                "uint" -> inputParameters.add(org.web3j.abi.datatypes.Uint(BigDecimal(value).toBigInteger()))
                "uint8" -> inputParameters.add(org.web3j.abi.datatypes.generated.Uint8(BigDecimal(value).toBigInteger()))
                "bytes32" -> inputParameters.add(Bytes32(Numeric.hexStringToByteArray(value)))
            }
        }

        // The declared Bool output does not change the encoded data, since the selector and
        // arguments come only from the name and input parameters.
        val typeReferencee = object : TypeReference<Bool>() {

        }
        val outputParameters = Arrays.asList<TypeReference<*>>(
            typeReferencee
        )

        val function = Function(functionName, inputParameters, outputParameters)
        return FunctionEncoder.encode(function)
    }

    /**
     * Returns (code, text, error): 1 with the transaction hash when send is true, or with the
     * signed hex when it is false; -1 when credentials cannot be created; -2 with a message and,
     * for exceptions, the exception itself.
     */
    override fun signTransaction(privateKey: String, to: String, amount: BigInteger?, gasPrice: BigInteger, maxGas: BigInteger, data: String?, send: Boolean): Triple<Int, String, Any?> {
        var toAddress = to
        if (to == "0x0000000000000000000000000000000000000000") {
            toAddress = ""
        }
        try {
            val credentials = Credentials.create(privateKey)

            if (credentials != null) {
                val amountWei = amount ?: BigInteger.ZERO
                val address = credentials.address

                val count = web3j.ethGetTransactionCount(address, DefaultBlockParameterName.PENDING).sendAsync().get()

                val transactionCount = count.transactionCount
                val rawTransaction: RawTransaction

                // An empty data string is treated like null and signs a plain value transfer,
                // using `to` as given.
                if (data != null && data.isNotEmpty()) {
                    rawTransaction = RawTransaction.createTransaction(transactionCount, gasPrice, maxGas, toAddress, amountWei, data)
                } else {
                    rawTransaction = RawTransaction.createEtherTransaction(transactionCount, gasPrice, maxGas, to, amountWei)
                }
                val signedTransaction = Numeric.toHexString(TransactionEncoder.signMessage(rawTransaction, credentials))

                // With send false, nothing reaches the node after the nonce lookup; the caller
                // gets signed hex it can broadcast later.
                if (send) {

                    val ethSendTransaction = web3j.ethSendRawTransaction(signedTransaction).sendAsync().get()
                    val transactionHash = ethSendTransaction.transactionHash

                    Log.d("TOMOTAG", "transactionHash 1: " + provider.networkProvider)
                    Log.d("TOMOTAG", "transactionHash 2: " + transactionHash)
                    // A node rejection yields a null hash here, reported as -2 without the node's
                    // error text.
                    if (transactionHash == null) {
                        return Triple(-2, "Null hash", null)
                    } else {
                        return Triple(1, transactionHash, null)
                    }
                } else {
                    return Triple(1, signedTransaction, null)
                }
            } else {
                return Triple(-1, "Invalid private key", null)
            }
        } catch (e: Exception) {
            Log.d("TOMOTAG", "signTransaction Error: " + e.localizedMessage)
            return Triple(-2, e.localizedMessage, e)
        }

    }

    /**
     * Emits one balance per subscription and then completes; it does not poll, so repeated updates
     * need resubscribing. RPC errors fail the Observable.
     */
    override fun watchBalance(address: String): Observable<BigInteger> {
        return Observable.fromCallable(Callable {
            val ethGetBalance = web3j.ethGetBalance(address, DefaultBlockParameterName.LATEST).send()
            ethGetBalance.balance
        })
    }

    /**
     * Unlike deployContract, a missing or unparsable estimate resolves to 21000 instead of
     * failing; only failures before that, such as the nonce lookup, produce an error.
     */
    override fun estimateGas(from: String, to: String, amount: BigInteger?, gasPrice: BigInteger?, gasLimit: BigInteger?, data: String?): Single<BigInteger> {
        return Single.create<BigInteger> { emitter ->
            try {

                val count = web3j.ethGetTransactionCount(from, DefaultBlockParameterName.LATEST).sendAsync().get()

                val transactionCount = count.transactionCount

                val estimateGasTransaction = Transaction.createFunctionCallTransaction(
                    from.toLowerCase(),
                    transactionCount,
                    gasPrice,
                    gasLimit,
                    to.toLowerCase(),
                    amount,
                    data)

                val estimatedGas = web3j.ethEstimateGas(estimateGasTransaction).sendAsync().get()
                if (estimatedGas != null && estimatedGas.result != null) {
                    try {
                        val bigInteger = BigInteger(Numeric.cleanHexPrefix(estimatedGas.result), 16)
                        emitter.onSuccess(bigInteger)
                    } catch (e: Exception) {
                        emitter.onSuccess(BigInteger.valueOf(21000))
                    }

                } else {
                    emitter.onSuccess(BigInteger.valueOf(21000))
                }
            } catch (e: Exception) {
                emitter.tryOnError(e)
            }
        }
    }
}
