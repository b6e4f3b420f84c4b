// SPDX-License-Identifier: MIT
// Stand-in for the chain's default token (ZPAY): the members the app calls (balanceOf, name,
// symbol, decimals, transfer, estimateFee). chain.js places its runtime code at the fixed address
// and writes the opening balance into storage.
pragma solidity ^0.8.0;

contract Token {
    string public constant name = "ZPay Token";
    string public constant symbol = "ZPAY";
    uint8 public constant decimals = 18;
    uint256 public totalSupply;
    mapping(address => uint256) public balanceOf;

    event Transfer(address indexed from, address indexed to, uint256 value);

    function transfer(address to, uint256 value) external returns (bool) {
        require(balanceOf[msg.sender] >= value, "balance too low");
        balanceOf[msg.sender] -= value;
        balanceOf[to] += value;
        emit Transfer(msg.sender, to, value);
        return true;
    }

    // TRC21 fee in tokens for a transfer of value: this token charges none
    function estimateFee(uint256) external pure returns (uint256) {
        return 0;
    }
}
