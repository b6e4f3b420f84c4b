// Local EVM chain for runs and tests (stands in for the app's chain node): ganache on 127.0.0.1
// with the app's chain id and a funded account, plus the stand-in contracts of ./contracts
// (compiled here with solc) placed at the fixed addresses the app calls.
const fs = require("fs");
const path = require("path");
const ganache = require("ganache");
const solc = require("solc");

const PORT = Number(process.env.CHAIN_PORT || 8545);
const CHAIN_ID = 88;
// the phrase the funded accounts come from, derived on the app's own path (m/44'/889'/0'/0/i)
const MNEMONIC = "myth like bonus scare over problem client lizard pioneer submit female collect";
const PLACES = {
  Token: ["0xe1a9a5fae06696d314994a9d6915c12a63ad055d"],
  Issuer: ["0x8c0faeb5c6bed2129b8674f262fd45c4e9468bee", "0x0E2C88753131CE01c7551B726b28BFD04e44003F"],
  Validator: ["0x0000000000000000000000000000000000000088"],
};
const TOKEN_SUPPLY = 10n ** 24n; // 1,000,000 tokens of 18 decimals, all on account 0

function compile() {
  const dir = path.join(__dirname, "contracts");
  const sources = {};
  for (const f of fs.readdirSync(dir).filter((f) => f.endsWith(".sol"))) {
    sources[f] = { content: fs.readFileSync(path.join(dir, f), "utf8") };
  }
  const input = {
    language: "Solidity",
    sources,
    settings: { evmVersion: "berlin", outputSelection: { "*": { "*": ["evm.deployedBytecode.object"] } } },
  };
  const out = JSON.parse(solc.compile(JSON.stringify(input)));
  const errors = (out.errors || []).filter((e) => e.severity === "error");
  if (errors.length) throw new Error(errors.map((e) => e.formattedMessage).join("\n"));
  const code = {};
  for (const f of Object.keys(out.contracts)) {
    for (const [name, c] of Object.entries(out.contracts[f])) code[name] = "0x" + c.evm.deployedBytecode.object;
  }
  return code;
}

const word = (hex) => hex.replace(/^0x/, "").toLowerCase().padStart(64, "0");

async function main() {
  const code = compile();
  const server = ganache.server({
    chain: { chainId: CHAIN_ID, networkId: CHAIN_ID, hardfork: "berlin" },
    wallet: { mnemonic: MNEMONIC, hdPath: "m/44'/889'/0'/0", totalAccounts: 5, defaultBalance: 1000000 },
    miner: { defaultGasPrice: "0xee6b280" },
    logging: { quiet: true },
  });
  await server.listen(PORT, "127.0.0.1");
  const rpc = (method, params) => server.provider.request({ method, params });
  for (const [name, addresses] of Object.entries(PLACES)) {
    for (const a of addresses) await rpc("evm_setAccountCode", [a, code[name]]);
  }
  const [owner] = await rpc("eth_accounts", []);
  const token = PLACES.Token[0];
  const supply = "0x" + TOKEN_SUPPLY.toString(16).padStart(64, "0");
  // Token storage: slot 0 totalSupply, slot 1 the balanceOf mapping (keccak(key . slot))
  await rpc("evm_setAccountStorageAt", [token, "0x" + word("0"), supply]);
  const balanceSlot = await rpc("web3_sha3", ["0x" + word(owner) + word("1")]);
  await rpc("evm_setAccountStorageAt", [token, balanceSlot, supply]);
  await rpc("evm_mine", []);
  console.log(`chain ready on http://127.0.0.1:${PORT} (chain id ${CHAIN_ID}, funded ${owner})`);
}

main().catch((e) => {
  console.error(e);
  process.exit(1);
});
