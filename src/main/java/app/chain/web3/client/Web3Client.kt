/*
 * Builds ABI call data for functions of the fixed VALIDATOR contract with web3j's FunctionEncoder,
 * then has the EthereumClient sign it. The encode methods call sign, which passes false as the
 * last flag and returns the signed hex. The send methods call send, which passes true and reports
 * to a TransactionCallback. Both read the client's Triple as status, payload and error, where
 * status 1 means success.
 */
package app.chain.web3.client

import app.chain.service.AbiEncoder
import app.chain.service.EthereumClient
import app.chain.service.TransactionCallback
import app.chain.service.TransactionSender
import io.reactivex.Single
import java.math.BigInteger
import org.web3j.abi.FunctionEncoder
import org.web3j.abi.datatypes.Address
import org.web3j.abi.datatypes.Function
import org.web3j.abi.datatypes.Type
import org.web3j.abi.datatypes.generated.Uint256
import org.web3j.crypto.Credentials

/**
 * Calls of the chain's validator contract, signed with the private key each method takes first:
 * propose (encodeTransfer), vote (encodeApprove, sendTokenFrom), unvote (encodeBurn, sendToken),
 * resign (encodeTransferFrom) and withdraw (encodeMint, sendEther). The encode methods return the
 * signed transaction as hex, or "" when it can't be signed; the send methods broadcast it.
 */
open class Web3Client(private val client: EthereumClient) : AbiEncoder, TransactionSender {

    override fun encodeTransfer(privateKey: String, candidate: String, value: BigInteger, gasPrice: BigInteger, gasLimit: BigInteger): String =
        sign(privateKey, value, call("propose", Address(candidate)), gasPrice, gasLimit)

    /**
     * The fee always estimates the "vote" call, whatever action follows. The sender address is
     * derived from the key, and the fee is gas times gas price: 50000 gas at 250000000 gives
     * 12500000000000.
     */
    override fun estimateFee(privateKey: String, candidate: String, value: BigInteger, gasPrice: BigInteger, gasLimit: BigInteger): Single<BigInteger> =
        client.estimateGas(Credentials.create(privateKey).address, VALIDATOR, value, gasPrice, gasLimit, call("vote", Address(candidate)))
            .map { gas -> gas.multiply(gasPrice) }

    /**
     * vote carries the amount as the transaction value, while unvote below passes it as a uint256
     * argument and sends zero value.
     */
    override fun encodeApprove(privateKey: String, candidate: String, value: BigInteger, gasPrice: BigInteger, gasLimit: BigInteger): String =
        sign(privateKey, value, call("vote", Address(candidate)), gasPrice, gasLimit)

    /**
     * withdraw sends no value; the block number and index go as uint256 arguments.
     */
    override fun encodeMint(privateKey: String, blockNumber: BigInteger, index: BigInteger, gasPrice: BigInteger, gasLimit: BigInteger): String =
        sign(privateKey, BigInteger.ZERO, call("withdraw", Uint256(blockNumber), Uint256(index)), gasPrice, gasLimit)

    override fun encodeTransferFrom(privateKey: String, candidate: String, gasPrice: BigInteger, gasLimit: BigInteger): String =
        sign(privateKey, BigInteger.ZERO, call("resign", Address(candidate)), gasPrice, gasLimit)

    override fun encodeBurn(privateKey: String, candidate: String, value: BigInteger, gasPrice: BigInteger, gasLimit: BigInteger): String =
        sign(privateKey, BigInteger.ZERO, call("unvote", Address(candidate), Uint256(value)), gasPrice, gasLimit)

    /**
     * Here gasLimit comes before gasPrice in the parameter list. Both are forwarded by name in
     * send's own order.
     */
    override fun sendEther(privateKey: String, blockNumber: BigInteger, index: BigInteger, gasLimit: BigInteger, gasPrice: BigInteger, callback: TransactionCallback) =
        send(privateKey, BigInteger.ZERO, call("withdraw", Uint256(blockNumber), Uint256(index)), gasPrice, gasLimit, callback)

    override fun sendToken(privateKey: String, candidate: String, value: BigInteger, gasPrice: BigInteger, gasLimit: BigInteger, callback: TransactionCallback) =
        send(privateKey, BigInteger.ZERO, call("unvote", Address(candidate), Uint256(value)), gasPrice, gasLimit, callback)

    override fun sendTokenFrom(privateKey: String, candidate: String, value: BigInteger, gasPrice: BigInteger, gasLimit: BigInteger, callback: TransactionCallback) =
        send(privateKey, value, call("vote", Address(candidate)), gasPrice, gasLimit, callback)

    /**
     * No output types are declared. The result is the hex function selector followed by the
     * ABI-encoded arguments.
     */
    private fun call(name: String, vararg params: Type<*>): String =
        FunctionEncoder.encode(Function(name, params.toList(), emptyList()))

    private fun sign(privateKey: String, value: BigInteger, data: String, gasPrice: BigInteger, gasLimit: BigInteger): String {
        val result = client.signTransaction(privateKey, VALIDATOR, value, gasPrice, gasLimit, data, false)
        // Any status other than 1 yields "", so callers must check for an empty string before
        // using the result.
        return if (result.first == 1) result.second else ""
    }

    private fun send(privateKey: String, value: BigInteger, data: String, gasPrice: BigInteger, gasLimit: BigInteger, callback: TransactionCallback) {
        val result = client.signTransaction(privateKey, VALIDATOR, value, gasPrice, gasLimit, data, true)
        if (result.first == 1) callback.onSuccess(result.second)
        else callback.onError(result.third as? Exception ?: Exception(result.second))
    }

    /**
     * Target address of every call and fee estimate in this class.
     */
    companion object {
        /** The chain's validator contract. */
        const val VALIDATOR = "0x0000000000000000000000000000000000000088"
    }
}
