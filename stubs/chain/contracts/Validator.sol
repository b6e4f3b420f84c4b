// SPDX-License-Identifier: MIT
// Stand-in for the chain's validator contract: propose, resign, vote, unvote and withdraw as the
// app calls them. Unvoted and resigned stakes become withdrawable at once, keyed by block number.
pragma solidity ^0.8.0;

contract Validator {
    mapping(address => address) public candidateOwner;
    mapping(address => uint256) public candidateCap;
    mapping(address => mapping(address => uint256)) public voterStake;
    mapping(address => mapping(uint256 => uint256)) public withdrawCap;
    mapping(address => uint256[]) public withdrawBlockNumbers;

    function propose(address candidate) external payable {
        require(candidateOwner[candidate] == address(0), "already proposed");
        candidateOwner[candidate] = msg.sender;
        candidateCap[candidate] += msg.value;
        voterStake[candidate][msg.sender] += msg.value;
    }

    function resign(address candidate) external {
        require(candidateOwner[candidate] == msg.sender, "not owner");
        uint256 stake = voterStake[candidate][msg.sender];
        delete candidateOwner[candidate];
        candidateCap[candidate] -= stake;
        voterStake[candidate][msg.sender] = 0;
        addWithdraw(stake);
    }

    function vote(address candidate) external payable {
        require(candidateOwner[candidate] != address(0), "not a candidate");
        candidateCap[candidate] += msg.value;
        voterStake[candidate][msg.sender] += msg.value;
    }

    function unvote(address candidate, uint256 cap) external {
        require(voterStake[candidate][msg.sender] >= cap, "stake too low");
        voterStake[candidate][msg.sender] -= cap;
        candidateCap[candidate] -= cap;
        addWithdraw(cap);
    }

    function withdraw(uint256 blockNumber, uint256 index) external {
        uint256 cap = withdrawCap[msg.sender][blockNumber];
        require(cap > 0 && withdrawBlockNumbers[msg.sender][index] == blockNumber, "nothing to withdraw");
        withdrawCap[msg.sender][blockNumber] = 0;
        payable(msg.sender).transfer(cap);
    }

    function addWithdraw(uint256 cap) private {
        if (withdrawCap[msg.sender][block.number] == 0) {
            withdrawBlockNumbers[msg.sender].push(block.number);
        }
        withdrawCap[msg.sender][block.number] += cap;
    }
}
