/*
 * Sends a stake withdrawal by handing the private key, block number, index and gas values to the
 * inherited sendEther, with the callback receiving the outcome.
 */
package com.weldazo.w3jl.service

import app.chain.service.EthereumClient
import app.chain.service.TransactionCallback
import app.chain.web3.client.Web3Client
import java.math.BigInteger

/**
 * Masternode stake withdrawals through the validator contract.
 */
class MasterNodeRepository(client: EthereumClient) : Web3Client(client), Web3Repository {

    override fun withdraw(privateKey: String, blockNumber: BigInteger, index: BigInteger, gasPrice: BigInteger, gasLimit: BigInteger, callback: TransactionCallback) =
        sendEther(privateKey, blockNumber, index, gasLimit, gasPrice, callback)
}
