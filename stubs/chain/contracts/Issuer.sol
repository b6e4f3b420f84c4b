// SPDX-License-Identifier: MIT
// Stand-in for the TRC21 issuer the app asks for a token's fee capacity (getTokenCapacity).
// A token gets capacity by a deposit of native coin.
pragma solidity ^0.8.0;

contract Issuer {
    mapping(address => uint256) public getTokenCapacity;

    function deposit(address token) external payable {
        getTokenCapacity[token] += msg.value;
    }
}
