/*
 * Wraps a web3j JSON-RPC client to read ERC20-style token data and to send signed token transfers.
 * Read methods build an ABI function, run it as an eth_call at the latest block through
 * callContract, and decode the one expected output inside an RxJava Single, so the network work
 * happens only on subscription. Transfer methods run on the calling thread: they check the key and
 * recipient, fetch the pending nonce, sign a raw transaction locally and report the hash or error
 * through a TransactionCallback. The optional tokenInfo is shared state that estimateFee,
 * getOwnBalance and transferToken need set, by the constructor or initTokenInfo, before they run.
 */
package app.chain.service

import android.util.Log

import app.eth.util.KeyValidator

import com.weldazo.w3jl.entity.IProvider
import com.weldazo.w3jl.entity.NetworkProvider
import com.weldazo.w3jl.entity.W3JLTokenInfo

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.Function3

import java.math.BigDecimal
import java.math.BigInteger

import org.web3j.abi.FunctionEncoder
import org.web3j.abi.FunctionReturnDecoder
import org.web3j.abi.TypeDecoder
import org.web3j.abi.TypeReference
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.Bool
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.Uint
import org.web3j.abi.datatypes.Utf8String
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.abi.datatypes.generated.Uint8
import org.web3j.crypto.Credentials
import org.web3j.crypto.RawTransaction
import org.web3j.crypto.TransactionEncoder
import org.web3j.protocol.Web3j
import org.web3j.protocol.core.DefaultBlockParameterName
import org.web3j.protocol.core.methods.request.Transaction
import org.web3j.protocol.http.HttpService
import org.web3j.utils.Numeric

/**
 *
 * TokenService handles contract and common ERC20 API.
 * Common ERC20 Token API is located at TokenContract
 *
 * transferTokenContract    : if you have token contract, you don't need to create W3JLTokenInfo
 *
 * The constructor accepts W3JLTokenInfo and initializes tokenInfo with it.
 * Methods that rely on tokenInfo throw if it is not initialized.
 *
 *
 * @property networkProvider the network the service connects to
 */
@Suppress("SpellCheckingInspection")
class TokenService(val networkProvider: IProvider, tokenInfo: W3JLTokenInfo?)
    : TokenContract {

    /**
     * Only this class can replace the value, through initTokenInfo; outside code can read it but
     * not assign it.
     */
    var tokenInfo: W3JLTokenInfo? = tokenInfo
        private set

    /**
     * An empty provider string makes HttpService use the library's default endpoint; otherwise
     * every call goes to the string the provider returns.
     */
    private val web3j = Web3j.build(
        if (networkProvider.getNetworkProvider().isEmpty()) {
            HttpService()
        } else {
            HttpService(networkProvider.getNetworkProvider())
        }
    )

    /**
     * Asks the contract chosen by contractAddress for getTokenCapacity of a token, and emits true
     * when that value is non-zero.
     */
    override fun isApplied(from: String, tokenAddress: String): Single<Boolean> {
        // A set tokenInfo wins over the argument, so tokenAddress is used only while tokenInfo is
        // null.
        val tokenAddressTo = tokenInfo?.address ?: tokenAddress
        val function = Function("getTokenCapacity", listOf(Address(tokenAddressTo)), listOf(CapacityOutput()))
        return Single.create{ emitter ->
            val response = callContract(function, contractAddress, from)
            val result = FunctionReturnDecoder.decode(response, function.outputParameters)
            // Anything but exactly one decoded value, such as an empty eth_call reply, ends the
            // Single with a NullPointerException.
            if(result.size == 1)
                emitter.onSuccess((result[0] as Uint256).value != BigInteger.ZERO)
            else
                emitter.onError(NullPointerException())
        }
    }

    /**
     * Matches the leading "0x" plus eight hex characters of call data against the known ERC20
     * selectors; any failure, including a string too short for substring, is logged and yields
     * INVALID.
     */
    override fun findFunction(src: String) : TokenContract.ContractFunction {
        return try {
            if (src.length < 10) {
                TokenContract.ContractFunction.INVALID
            }
            val functions = arrayListOf(
                TokenContract.ContractFunction.TOTAL_SUPPLY,
                TokenContract.ContractFunction.BALANCE_OF,
                TokenContract.ContractFunction.TRANSFER,
                TokenContract.ContractFunction.TRANSFER_FROM,
                TokenContract.ContractFunction.APPROVE,
                TokenContract.ContractFunction.ALLOWANCE
            )
            // The first ten characters are the "0x" prefix and the four-byte selector, for example
            // "0xa9059cbb" from a transfer payload.
            val selector = src.substring(0, 10)
            for (function in functions) {
                if (function.selector == selector) {
                    return function
                }
            }
            TokenContract.ContractFunction.INVALID
        } catch (e: Exception) {
            Log.e("TokenService", e.localizedMessage)
            TokenContract.ContractFunction.INVALID
        }
    }

    /**
     * Emits the raw balanceOf integer without applying decimals, so 1.5 tokens of an 18-decimal
     * token come back as 1500000000000000000.
     */
    override fun getTokenBalance(address: String, tokenAddress: String): Single<BigDecimal> {
        return Single.create { emitter ->
            try {
                val balanceOf = buildBalanceOf(address)
                val response = callContract(balanceOf, tokenAddress, address)
                val result = FunctionReturnDecoder.decode(response, balanceOf.outputParameters)
                // A reply that does not decode to exactly one value is reported as a zero balance
                // rather than as an error.
                if (result.size == 1)
                    emitter.onSuccess((result[0] as Uint256).value.toBigDecimal())
                else
                    emitter.onSuccess(BigDecimal.ZERO)
            } catch(e: Exception) {
                // Network and decoding exceptions end the Single with that exception.
                emitter.onError(e)
            }
        }
    }

    /**
     * Zips name, symbol and decimals into one Triple, emitted only after all three calls succeed;
     * an error from any of them ends the stream.
     */
    override fun getTransferEvents(address: String, tokenAddress: String): Observable<Triple<String, String, Int>> {
        return Observable.zip(
            getName(address, tokenAddress).toObservable(),
            getSymbol(address, tokenAddress).toObservable(),
            getDecimals(address, tokenAddress).toObservable(),
            TokenInfoZipper.INSTANCE
        )
    }

    /**
     * Decodes the recipient and amount from transfer call data and returns them as two strings;
     * other selectors, short input or any exception give an empty list.
     */
    override fun getHolders(src: String): List<String> {
        return try {
            val function = findFunction(src)
            // TypeDecoder's decode(String, int, Class) is reached through reflection and made
            // accessible, so each hex slice is decoded from offset 0.
            val decodeMethod = TypeDecoder::class.java.getDeclaredMethod(
                DECODE_METHOD, String::class.java, Int::class.java, Class::class.java)
            decodeMethod.isAccessible = true
            when(function) {
                TokenContract.ContractFunction.TRANSFER -> {
                    // 74 is 10 selector characters plus one 64-character ABI word, so shorter
                    // input cannot hold a full recipient word.
                    if (src.length < TRANSFER_ADDRESS_POSITION) {
                        return ArrayList()
                    }
                    // Characters 10 to 74 hold the left-padded address word, and everything after
                    // 74 is read as the uint256 amount.
                    val addressHex = src.substring(10, TRANSFER_ADDRESS_POSITION)
                    val tokenHex = src.substring(TRANSFER_ADDRESS_POSITION)
                    val address = decodeMethod.invoke(null, addressHex, 0,
                            Address::class.java) as Address
                    val token = decodeMethod.invoke(null, tokenHex, 0,
                            Uint256::class.java) as Uint256
                    // toPlainString keeps large amounts free of exponent notation, for example
                    // "1000000000000000000" rather than "1E+18".
                    arrayListOf(address.value, token.value.toBigDecimal().toPlainString())
                }
                else -> ArrayList()
            }
        } catch (e: Exception) {
            ArrayList()
        }
    }

    /**
     * Adapts the three token fields to RxJava's Function3 so zip can build the Triple; a single
     * shared INSTANCE is reused.
     */
    private class TokenInfoZipper: Function3<String, String, Int, Triple<String, String, Int>> {
        override fun apply(name: String, symbol: String, decimal: Int): Triple<String, String, Int> {
            return Triple(name, symbol, decimal)
        }

        companion object {
            val INSTANCE = TokenInfoZipper()
        }
    }

    /**
     * Calls estimateFee(value) on the contract at tokenInfo's address and emits the decoded fee,
     * or zero when the reply is not one value.
     */
    override fun estimateFee(from: String, value: BigInteger): Single<BigDecimal> {
        val function = Function("estimateFee", listOf(Uint256(value)), listOf(EstimateFeeOutput()))
        return Single.create{ emitter ->
            val response = callContract(function, tokenInfo!!.address, from)
            val result = FunctionReturnDecoder.decode(response, function.outputParameters)
            if(result.size == 1)
                emitter.onSuccess((result[0] as Uint256).value.toBigDecimal())
            else
                emitter.onSuccess(BigDecimal.ZERO)
        }

    }

    /**
     * Estimates gas for a contract-creation transaction with empty code, sent from tokenAddress
     * with nonce 1 and gas price 10.
     */
    override fun estimateGas(tokenAddress: String): Single<BigInteger> {
        return Single.create { emitter ->
            try {
                val transaction = Transaction.createContractTransaction(
                    tokenAddress, BigInteger.ONE, BigInteger.TEN, ""
                )
                // get() blocks the subscribing thread until the node answers the eth_estimateGas
                // request.
                val ethEstimateGas = web3j.ethEstimateGas(transaction).sendAsync().get()
                // A missing response or result falls back to 21000 gas instead of failing.
                if (ethEstimateGas == null || ethEstimateGas.result == null)
                    emitter.onSuccess(BigInteger.valueOf(21000))
                else {
                    // The result is a hex quantity, so "0x5208" loses its prefix and parses in
                    // base 16 to 21000; a parse failure also falls back to 21000.
                    try {
                        emitter.onSuccess(
                            BigInteger(
                                Numeric.cleanHexPrefix(
                                    ethEstimateGas.result
                                ), 16
                            )
                        )
                    } catch (ne: java.lang.Exception) {
                        emitter.onSuccess(BigInteger.valueOf(21000))
                    }
                }
            } catch(e: Exception) {
                // tryOnError avoids an undeliverable-error report when the subscriber has already
                // disposed.
                emitter.tryOnError(e)
            }
        }
    }

    /**
     * The !! runs before any Single exists, so a null tokenInfo throws a NullPointerException
     * straight to the caller.
     */
    override fun getOwnBalance(address: String): Single<BigDecimal> {
        return getBalanceForToken(address, this.tokenInfo!!)
    }

    override fun getBalanceForToken(address: String, tokenInfo: W3JLTokenInfo): Single<BigDecimal> {
        return getTokenBalance(address, tokenInfo.address)
    }

    /**
     * Token decimal
     *
     * @param address caller address of the contract call
     * @param tokenAddress token contract address
     * @return  -1 if the contract does not return a single value
     */
    override fun getDecimals(address: String, tokenAddress: String): Single<Int> {
        // The Function is built once per call and reused for encoding and for decoding the uint8
        // output.
        val balanceOf = Function("decimals", emptyList(), listOf(DecimalsOutput()))
        return Single.create{ emitter ->
            val response = callContract(balanceOf, tokenAddress, address)
            val result = FunctionReturnDecoder.decode(response, balanceOf.outputParameters)
            // Uint8 values fit in 0..255, so intValueExact always succeeds here; -1 marks a reply
            // that is not one value.
            if(result.size == 1) {
                Log.d("TOMOTAG", "getDecimal: ${(result[0] as Uint8).value.toBigDecimal().intValueExact()}")
                emitter.onSuccess((result[0] as Uint8).value.toBigDecimal().intValueExact())
            }
            else
                emitter.onSuccess(-1)
        }
    }

    /**
     * Reads the ERC20 name string, emitting an empty string when the reply does not decode to one
     * value.
     */
    override fun getName(address: String, tokenAddress: String): Single<String> {
        val balanceOf = Function("name", emptyList(), listOf(NameOutput()))
        return Single.create{ emitter ->
            val response = callContract(balanceOf, tokenAddress, address)
            val result = FunctionReturnDecoder.decode(response, balanceOf.outputParameters)
            if(result.size == 1) {
                Log.d("TOMOTAG", "getName: ${result[0] as Type<*>}")
                emitter.onSuccess((result[0] as Utf8String).value)
            }
            else
                emitter.onSuccess("")
        }
    }

    /**
     * Reads the ERC20 symbol string, emitting an empty string when the reply does not decode to
     * one value.
     */
    override fun getSymbol(address: String, tokenAddress: String): Single<String> {
        val balanceOf = Function("symbol", emptyList(), listOf(SymbolOutput()))
        return Single.create{ emitter ->
            val response = callContract(balanceOf, tokenAddress, address)
            val result = FunctionReturnDecoder.decode(response, balanceOf.outputParameters)
            if(result.size == 1) {
                Log.d("TOMOTAG", "getSymbol: ${result[0] as Type<*>}")
                // The value is encoded to UTF-8 bytes and decoded back, which for ordinary strings
                // returns the same text.
                emitter.onSuccess((result[0] as Utf8String).value.toByteArray(charset("UTF-8")).toString(Charsets.UTF_8))
            }
            else
                emitter.onSuccess("")
        }

    }

    /**
     * Sets or replaces the token later methods use; nothing else here resets it.
     */
    override fun initTokenInfo(tokenInfo: W3JLTokenInfo) {
        this.tokenInfo = tokenInfo
    }

    /**
     * Sends a transfer(address, uint) call to an explicit contract address, so no tokenInfo is
     * required.
     */
    override fun transferTokenContract(
        contractAddress: String,
        from: String,
        to: String,
        privateKey: String,
        amount: BigInteger,
        gasPrice: BigInteger,
        gasLimit: BigInteger,
        callback: TransactionCallback
    ) {
        try {
            Log.d("TOMOTAG2", "transferToken: contractAddress ${contractAddress}")
            Log.d("TOMOTAG2", "transferToken: amount ${amount}")
            Log.d("TOMOTAG2", "transferToken: gasPrice ${gasPrice}")
            Log.d("TOMOTAG2", "transferToken: gasLimit ${gasLimit}")
            Log.d("TOMOTAG2", "transferToken: to ${to}")

            // Each validation failure is reported once through the callback and ends the method
            // without touching the network.
            if (!KeyValidator.INSTANCE.isValidPrivateKey(privateKey)) {
                callback.onError(Exception("Invalid PrivateKey"))
                return
            }

            // When create yields null, the error is passed to the callback and the method returns
            // before the address check.
            val credentials = Credentials.create(privateKey) ?: callback.onError(Exception("Invalid credential!")).let {
                return
            }

            if (!KeyValidator.INSTANCE.isValidAddress(to)) {
                callback.onError(Exception("Invalid Address: $to"))
                return
            }

            // The nonce is taken at the PENDING block, so it counts sent transactions too.
            // sendAsync().get() blocks the calling thread until the node answers.
            val ethGetTransactionCount = web3j.ethGetTransactionCount(
                from,
                DefaultBlockParameterName.PENDING
            ).sendAsync().get()
            val nonce = ethGetTransactionCount.transactionCount
            val inputParameters = listOf(
                Address(to),
                Uint(amount)
            )
            val outputParameters: List<TypeReference<*>> = listOf(
                TransferSuccessType()
            )
            val function = Function("transfer", inputParameters, outputParameters)
            val encodedFunction = FunctionEncoder.encode(function)

            // The gas limit sent is ten times the argument, so a gasLimit of 60000 is signed as
            // 600000.
            val rawTransaction = RawTransaction.createTransaction(
                nonce,
                gasPrice,
                gasLimit.times(BigInteger.TEN),
                contractAddress,
                encodedFunction
            )
            // Signing happens locally with the credentials, and only the hex of the signed bytes
            // goes to the node.
            val signedMessage =
                TransactionEncoder.signMessage(rawTransaction, credentials)
            val hexValue = Numeric.toHexString(signedMessage)

            Log.d("TOMOTAG2", "hexValue: $hexValue")
            Log.d("TOMOTAG2", "encodedFunction: $encodedFunction")


            val ethSendTransaction = web3j.ethSendRawTransaction(hexValue).sendAsync().get()
            Log.d("TOMOTAG2", "transactionHash: ${ethSendTransaction.transactionHash}")
            // A node-side rejection reaches the callback as an Exception carrying the node's
            // message, or "null" when it has none.
            if (ethSendTransaction.hasError()) {
                Log.d("TOMOTAG2", "transactionError: ${ethSendTransaction.error.message ?: "null"}")
                Log.d("TOMOTAG2", "transactionError: ${ethSendTransaction.error.code}")
                Log.d("TOMOTAG2", "transactionError: ${ethSendTransaction.error.data ?: "null"}")
                callback.onError(Exception(ethSendTransaction.error.message ?: "null"))
            } else {
                val transactionHash = ethSendTransaction.transactionHash
                callback.onSuccess(transactionHash)
            }
        } catch (e: Exception) {
            Log.d("TOMOTAG2", "transactionError Exception: ${e.localizedMessage}")
            callback.onError(e)
        }
    }

    /**
     * Sends a transfer(address, uint256) call to tokenInfo's contract with zero ether value and
     * the gas limit unchanged.
     */
    override fun transferToken(
        from: String,
        to: String,
        privateKey: String,
        amount: BigInteger,
        gasPrice: BigInteger,
        gasLimit: BigInteger,
        callback: TransactionCallback
    ) {
        // This check sits outside the try, so a null tokenInfo throws IllegalArgumentException to
        // the caller instead of reaching the callback.
        requireNotNull(tokenInfo) {
            "Please initialize TokenInfo first!"}
        try {
            if (!KeyValidator.INSTANCE.isValidPrivateKey(privateKey)) {
                callback.onError(Exception("Invalid PrivateKey"))
                return
            }

            val credentials = Credentials.create(privateKey) ?: callback.onError(Exception("Invalid credential!")).let {
                return
            }

            if (!KeyValidator.INSTANCE.isValidAddress(to)) {
                callback.onError(Exception("Invalid Address: $to"))
                return
            }

            val ethGetTransactionCount = web3j.ethGetTransactionCount(
                from,
                DefaultBlockParameterName.PENDING
            ).sendAsync().get()
            val nonce = ethGetTransactionCount.transactionCount
            val inputParameters = listOf(
                Address(to),
                Uint256(amount)
            )
            val outputParameters: List<TypeReference<*>> = listOf(
                TransferResultType()
            )
            val function = Function("transfer", inputParameters, outputParameters)
            val encodedFunction = FunctionEncoder.encode(function)

            // The extra BigInteger.ZERO argument is the ether value, so only the token call data
            // moves value.
            val rawTransaction = RawTransaction.createTransaction(
                nonce,
                gasPrice,
                gasLimit,
                this.tokenInfo!!.address,
                BigInteger.ZERO,
                encodedFunction
            )
            val signedMessage =
                TransactionEncoder.signMessage(rawTransaction, credentials)
            val hexValue = Numeric.toHexString(signedMessage)
            // get() blocks until the node accepts or rejects the raw transaction.
            val ethSendTransaction = web3j.ethSendRawTransaction(hexValue).sendAsync().get()
            if (ethSendTransaction.hasError()) {
                callback.onError(Exception(ethSendTransaction.error.message ?: "null"))
                return
            }
            val transactionHash = ethSendTransaction.transactionHash
            Log.d("TOMOTAG", "transactionHash 3: ${networkProvider.getNetworkProvider()}")
            Log.d("TOMOTAG", "transactionHash 3: $transactionHash")
            // The callback receives the hash only; confirmation of the transaction is not awaited.
            callback.onSuccess(ethSendTransaction.transactionHash)
        } catch (e: Exception) {
            Log.d("TOMOTAG", "transactionError: ${e.localizedMessage}")
            callback.onError(e)
        }
    }


    /**
     * Each output type is a concrete subclass so web3j can read the generic type argument when
     * decoding.
     */
    class CapacityOutput : TypeReference<Uint256>()

    class EstimateFeeOutput : TypeReference<Uint256>()

    class BalanceOfOutput : TypeReference<Uint256>()
    class DecimalsOutput : TypeReference<Uint8>()
    class NameOutput : TypeReference<Utf8String>()
    class SymbolOutput : TypeReference<Utf8String>()
    class TransferResultType : TypeReference<Bool>()
    class TransferSuccessType : TypeReference<Bool>()

    /**
     * Builds balanceOf(owner) with a single uint256 output, used by getTokenBalance.
     */
    private fun buildBalanceOf(address: String): Function =
        Function("balanceOf", listOf(Address(address)), listOf(BalanceOfOutput()))

    /**
     * Runs an eth_call at the LATEST block and blocks on get(); the raw hex result string is
     * returned undecoded.
     */
    @Suppress("DEPRECATION")
    private fun callContract(function: Function, contractAddress: String, from: String): String {
        val data = FunctionEncoder.encode(function)
        val response = this.web3j
            .ethCall(Transaction.createEthCallTransaction(from, contractAddress, data),
                DefaultBlockParameterName.LATEST)
            .sendAsync().get()
        return response.value
    }

    /**
     * Resolved once on first use; providers other than the two listed networks get an empty
     * address.
     */
    private val contractAddress by lazy {
        when {
            this.networkProvider == NetworkProvider.TOMO_MAIN_NET -> {
                CONTRACT_ADDRESS_MAIN_NET
            }
            this.networkProvider == NetworkProvider.TOMO_TEST_NET -> {
                CONTRACT_ADDRESS_TEST_NET
            }
            else -> ""
        }}

    companion object {
        private const val DECODE_METHOD = "decode"
        /**
         * The split point in transfer call data: 10 selector characters plus 64 hex characters of
         * the address word.
         */
        private const val TRANSFER_ADDRESS_POSITION = 74
        private const val CONTRACT_ADDRESS_MAIN_NET = "0x8c0faeb5c6bed2129b8674f262fd45c4e9468bee"
        private const val CONTRACT_ADDRESS_TEST_NET = "0x0E2C88753131CE01c7551B726b28BFD04e44003F"
    }

}
