/*
 * newInstance packs the token, recipient, preset amount and resolved gas values into the
 * arguments, and onCreate reads them back. onViewCreated fills the header, amount and fee, then
 * starts the balance load and, for TRC21, the fee load. Their results land in balance and
 * tokenFee. confirm checks the typed amount against them before calling the callback.
 * Subscriptions are cleared when the view is destroyed.
 */
package com.alrobex.wallet.ui.sendToken.amount

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import app.chain.service.EthereumClient
import app.chain.service.MessageSignerBuilder
import app.config.store.RealAppConfigRepository
import app.eth.util.EthConverter
import app.network.NetworkConfig
import app.wallet.interact.WalletInteract
import app.wallet.util.AppConstants
import com.alrobex.wallet.base.BaseFragment
import com.alrobex.wallet.custom.view.FontText
import com.alrobex.wallet.custom.view.TWButton
import com.alrobex.wallet.model.pojo.token.TokenBalance
import com.google.gson.Gson
import com.weldazo.w3jl.entity.W3JLTokenInfo
import com.zoidpay.zoidpaywallet.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.math.BigInteger

/**
 * The amount and fee step of a transfer: shows the balance of the token to send and the fee, takes
 * the amount in whole tokens, and reports it in the token's smallest unit once it fits the balance.
 * The native coin pays amount plus fee from one balance; a TRC21 token pays its fee in the token;
 * other tokens pay the fee in the native coin.
 */
class AmountInputFragment : BaseFragment() {

    interface Callback {
        fun onAmountConfirmed(amount: BigInteger, gasPrice: BigInteger, gasLimit: BigInteger)
    }

    companion object {
        fun newInstance(token: TokenBalance, toAddress: String, amount: String?, gasPrice: String?,
                        gasLimit: String?, callback: Callback): AmountInputFragment {
            val fragment = AmountInputFragment()
            // Kept in the arguments, so a step that the system makes again still has them.
            fragment.arguments = Bundle().apply {
                putString("token", token.writeToString())
                putString("toAddress", toAddress)
                putString("amount", amount)
                // A null or unparseable gas price falls back to the config value; for example,
                // "abc" gives null from toBigIntegerOrNull.
                putString("gasPrice", (gasPrice?.toBigIntegerOrNull() ?: BigInteger(RealAppConfigRepository(null).gasPrice)).toString())
                // The given gas limit is used if it parses. Otherwise the native coin uses the
                // provider's default, and any token uses the high gas limit.
                putString("gasLimit", (gasLimit?.toBigIntegerOrNull()
                        ?: if (token.isEth()) BigInteger(NetworkConfig.accessor.getProvider().defaultGasLimit())
                        else AppConstants.INSTANCE.highGasLimit.toBigInteger()).toString())
            }
            fragment.callback = callback
            return fragment
        }
    }

    private lateinit var token: TokenBalance
    private lateinit var callback: Callback
    private var toAddress = ""
    private var presetAmount: String? = null
    private var gasPrice: BigInteger = BigInteger.ZERO
    private var gasLimit: BigInteger = BigInteger.ZERO
    /** In the token's smallest unit; null until loaded. */
    private var balance: BigDecimal? = null
    /** TRC21 only: the fee the token contract charges, in the token's smallest unit. */
    private var tokenFee: BigDecimal = BigDecimal.ZERO
    private val disposables = CompositeDisposable()
    private val fromAddress: String by lazy { WalletInteract().getSelectedWalletAddress() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val arguments = requireArguments()
        // The token is read back with Gson, so the string from writeToString must be JSON that
        // Gson can map to TokenBalance.
        token = Gson().fromJson(arguments.getString("token"), TokenBalance::class.java)
        // newInstance always stores a non-null toAddress and numeric gas values, so the !! and the
        // BigInteger parses hold for fragments made through it.
        toAddress = arguments.getString("toAddress")!!
        presetAmount = arguments.getString("amount")
        gasPrice = BigInteger(arguments.getString("gasPrice"))
        gasLimit = BigInteger(arguments.getString("gasLimit"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_amount_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<FontText>(R.id.txtHeader).text =
                String.format(getString(R.string.send_token_to), token.symbol, toAddress)
        presetAmount?.let { view.findViewById<EditText>(R.id.edtAmount).setText(it) }
        // The fee is gas price times gas limit in wei, shown in the native coin. For example,
        // 250000000 × 21000 = 5250000000000 wei, shown as 0.00000525. For TRC21, the token fee
        // replaces this text once it loads.
        view.findViewById<FontText>(R.id.txtFee).text = String.format(getString(R.string.fee_value),
                EthConverter.INSTANCE.weiToEth(BigDecimal(gasPrice.multiply(gasLimit))).toPlainString(),
                TokenBalance.createNative(requireContext()).symbol)
        view.findViewById<TWButton>(R.id.btnContinue).setOnClickListener { confirm() }
        loadBalance()
    }

    override fun onDestroyView() {
        disposables.clear()
        super.onDestroyView()
    }

    private fun decimals(): Int = token.decimals ?: 18

    private fun loadBalance() {
        // The native balance comes from the chain client. A token balance comes from the token
        // service, which needs the token address.
        if (token.isEth()) {
            val client: EthereumClient = MessageSignerBuilder()
                    .setNetwork(NetworkConfig.accessor.getProvider())
                    .buildClient()
            disposables.add(client.getAccountBalance(fromAddress, null)
                    .onErrorReturn(TomoBalanceErrorHandler)
                    .map { BigDecimal(it) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { it -> showBalance(it) })
        } else {
            val tokenService = ClientFactory.invoke()
            disposables.add(tokenService.getTokenBalance(fromAddress, token.tokenAddress!!)
                    .onErrorReturn(Trc20BalanceErrorHandler)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe { it -> showBalance(it) })
            // Only TRC21 tokens get a fee estimate; for other tokens, tokenFee stays zero and is
            // not used.
            if (token.type == "TRC21") loadTokenFee(tokenService)
        }
    }

    private fun loadTokenFee(tokenService: app.chain.service.TokenService) {
        val info = W3JLTokenInfo()
        info.setAddress(token.tokenAddress!!)
        info.setName(token.name ?: "")
        info.setSymbol(token.symbol ?: "")
        info.setDecimals(decimals())
        tokenService.initTokenInfo(info)
        // The fee is estimated for an amount of 1 smallest unit from the sender, once the token
        // info has been set on the service. An error is logged before the fallback value is used.
        disposables.add(tokenService.estimateFee(fromAddress, BigInteger.ONE)
                .doOnError(Trc21FeeErrorLogger)
                .onErrorReturn(ZeroFeeOnError)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { fee ->
                    tokenFee = fee
                    // tokenFee is kept even when the fragment is not attached, because confirm
                    // reads it; the text is set only while attached. A fee of 1000000000000000
                    // with 18 decimals shows as 0.001.
                    if (isAdded) {
                        requireView().findViewById<FontText>(R.id.txtFee).text = String.format(getString(R.string.fee_value),
                                fee.movePointLeft(decimals()).stripTrailingZeros().toPlainString(), token.symbol)
                    }
                })
    }

    private fun showBalance(value: BigDecimal) {
        // Stored before the isAdded check, so confirm sees the loaded balance even when the text
        // cannot be updated.
        balance = value
        if (!isAdded) return
        // A value of 12345000000000000000 with 18 decimals shows as "12.345" followed by the
        // symbol.
        requireView().findViewById<FontText>(R.id.txtBalance).text = String.format(getString(R.string.your_balance),
                value.movePointLeft(decimals()).stripTrailingZeros().toPlainString() + " " + token.symbol)
    }

    private fun confirm() {
        val txtError = requireView().findViewById<FontText>(R.id.txtError)
        // The typed amount is moved to the smallest unit: "1.5" with 18 decimals becomes
        // 1500000000000000000.
        val amount = requireView().findViewById<EditText>(R.id.edtAmount).text.toString().trim()
                .toBigDecimalOrNull()?.movePointRight(decimals())
        val available = balance
        // Rejects empty or unparseable text, zero, negatives, and amounts finer than one smallest
        // unit. For example, "0.0000001" with 6 decimals gives 0.1, whose scale is 1.
        if (amount == null || amount.signum() <= 0 || amount.stripTrailingZeros().scale() > 0) {
            txtError.text = getString(R.string.invalid_input)
            txtError.visibility = View.VISIBLE
            return
        }
        // Amount, balance and fee are all in the smallest unit here.
        val cost = when {
            // For the native coin, the amount and the gas fee come from the same balance. For
            // TRC21, the token fee is added. For other tokens, only the amount is checked, since
            // their fee is paid in the native coin.
            token.isEth() -> amount.add(BigDecimal(gasPrice.multiply(gasLimit)))
            token.type == "TRC21" -> amount.add(tokenFee)
            else -> amount
        }
        // A balance that has not loaded yet counts as insufficient. The comparison uses compareTo,
        // so scale does not matter. For example, sending 1 coin (1000000000000000000) with a
        // 5250000000000 fee from a balance of exactly 1 coin fails.
        if (available == null || cost > available) {
            txtError.text = getString(R.string.insufficient_amount)
            txtError.visibility = View.VISIBLE
            return
        }
        txtError.visibility = View.GONE
        callback.onAmountConfirmed(amount.toBigInteger(), gasPrice, gasLimit)
    }
}
