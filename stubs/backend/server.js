// Stand-in for the app's backend REST API (TomoBlackApi / APIEndpoint, and the submit URL of the
// validator actions): a plain Node http server on 127.0.0.1 that answers each path the app calls
// from the local chain of stubs/chain (read over JSON-RPC: blocks, Transfer logs, the validator
// contract), from what the app posted, and from the small data files in ./data (dapp.png is the dApps'
// placeholder thumbnail, served under /images/ at this server's own port).
// BACKEND_PORT (default 8600), CHAIN_RPC (default http://127.0.0.1:8545).
"use strict";
const http = require("http");
const fs = require("fs");
const path = require("path");

const PORT = Number(process.env.BACKEND_PORT || 8600);
const RPC = process.env.CHAIN_RPC || "http://127.0.0.1:8545";
const data = (name) => JSON.parse(fs.readFileSync(path.join(__dirname, "data", name), "utf8"));
const CANDIDATES = data("candidates.json");
const REWARDS = data("rewards.json");
const DAPPS = data("dapps.json");
const TOKENS = data("tokens.json");
const NEWS = data("notifications.json");

class HttpError extends Error {
  constructor(code, message) {
    super(message);
    this.code = code;
  }
}

// ---- chain access
// 4-byte selectors: the first bytes of keccak256 of each signature
const SEL = {
  balanceOf: "70a08231", name: "06fdde03", symbol: "95d89b41", decimals: "313ce567", totalSupply: "18160ddd",
  propose: "01267951", vote: "6dd7d8ea", unvote: "02aa9be2", resign: "ae6e43f5", withdraw: "441a3e70",
  candidateOwner: "95d49223", candidateCap: "4ec648ae", voterStake: "d4efe734",
  withdrawCap: "fcba2309", withdrawBlockNumbers: "a08d7fbb",
};
const ACTIONS = { [SEL.propose]: "Propose", [SEL.vote]: "Vote", [SEL.unvote]: "Unvote", [SEL.resign]: "Resign", [SEL.withdraw]: "Withdraw" };
const TRANSFER = "0xddf252ad1be2c89b69c2b068fc378daa952ba7f163c4a11628f55a4df523b3ef";
const VALIDATOR = CANDIDATES.validator.toLowerCase();

let rpcId = 0;
async function rpc(method, params = []) {
  let res;
  try {
    res = await fetch(RPC, {
      method: "POST",
      headers: { "content-type": "application/json" },
      body: JSON.stringify({ jsonrpc: "2.0", id: ++rpcId, method, params }),
    });
  } catch (e) {
    throw new HttpError(502, `chain unreachable at ${RPC}: ${e.message}`);
  }
  const body = await res.json();
  if (body.error) throw new HttpError(502, body.error.message);
  return body.result;
}

const lower = (a) => (a || "").toLowerCase();
const word = (v) => BigInt(v).toString(16).padStart(64, "0");
const addr = (w) => "0x" + w.replace(/^0x/, "").slice(-40).toLowerCase();
const call = (to, sel, ...args) => rpc("eth_call", [{ to, data: "0x" + sel + args.map(word).join("") }, "latest"]);
const uint = async (...a) => BigInt(await call(...a));
const short = (a) => `${a.slice(0, 6)}…${a.slice(-4)}`;

// an ABI string result, or a bytes32 one
function text(hex) {
  const h = hex.replace(/^0x/, "");
  if (h.length === 64) return Buffer.from(h, "hex").toString("utf8").replace(/\0+$/, "");
  const length = parseInt(h.slice(64, 128), 16);
  return Buffer.from(h.slice(128, 128 + length * 2), "hex").toString("utf8");
}

// amount in the smallest unit -> decimal text in whole units
function units(value, decimals) {
  const s = value.toString().padStart(decimals + 1, "0");
  const whole = s.slice(0, s.length - decimals);
  const fraction = s.slice(s.length - decimals).replace(/0+$/, "");
  return fraction ? `${whole}.${fraction}` : whole;
}
const wei = (coins) => {
  const [whole, fraction = ""] = String(coins).split(".");
  return BigInt(whole + fraction.padEnd(18, "0").slice(0, 18));
};

// Blocks are read once each; a new genesis (the chain restarted) starts the scan over.
const scan = { genesis: null, head: -1, times: [], txs: [] };
let queue = Promise.resolve();
function chainState() {
  queue = queue.catch(() => {}).then(async () => {
    const genesis = (await rpc("eth_getBlockByNumber", ["0x0", false])).hash;
    const head = parseInt(await rpc("eth_blockNumber"), 16);
    if (genesis !== scan.genesis || head < scan.head) Object.assign(scan, { genesis, head: -1, times: [], txs: [] });
    for (let n = scan.head + 1; n <= head; n++) {
      const block = await rpc("eth_getBlockByNumber", ["0x" + n.toString(16), true]);
      scan.times[n] = parseInt(block.timestamp, 16);
      for (const t of block.transactions) {
        scan.txs.push({ hash: t.hash, from: lower(t.from), to: lower(t.to), value: BigInt(t.value), input: t.input, block: n });
      }
      scan.head = n;
    }
    return scan;
  });
  return queue;
}

const move = (log) => ({
  hash: log.transactionHash, token: lower(log.address), from: addr(log.topics[1]), to: addr(log.topics[2]),
  value: BigInt(log.data), block: parseInt(log.blockNumber, 16), logIndex: parseInt(log.logIndex, 16),
});
async function transfers() {
  const logs = await rpc("eth_getLogs", [{ fromBlock: "0x0", toBlock: "latest", topics: [TRANSFER] }]);
  return logs.filter((l) => l.topics.length === 3).map(move);
}

const tokenInfo = new Map();
async function token(address) {
  if (!tokenInfo.has(address)) {
    if ((await rpc("eth_getCode", [address, "latest"])) === "0x") throw new HttpError(404, `no contract at ${address}`);
    const [name, symbol, decimals, totalSupply] = await Promise.all([
      call(address, SEL.name).then(text), call(address, SEL.symbol).then(text),
      uint(address, SEL.decimals), uint(address, SEL.totalSupply),
    ]);
    tokenInfo.set(address, { tokenAddress: address, name, symbol, decimals: Number(decimals), totalSupply: totalSupply.toString() });
  }
  return tokenInfo.get(address);
}

// ---- paging, sorting
function page(list, q, size) {
  const number = Math.max(1, Number(q.get("page")) || 1);
  const limit = Math.max(1, Number(q.get("limit")) || size);
  return list.slice((number - 1) * limit, number * limit);
}
const nativeSymbol = (network) => (lower(network) === "ethereum" ? "ETH" : "TOMO");

// ---- tokens
async function tokensOf(holder, q) {
  const moves = await transfers();
  const known = TOKENS.known.map(lower);
  const list = [];
  for (const contract of new Set([...known, ...moves.map((m) => m.token)])) {
    const balance = await uint(contract, SEL.balanceOf, holder).catch(() => null);
    const touched = moves.some((m) => m.token === contract && (m.from === holder || m.to === holder));
    if (balance === null || (balance === 0n && !touched)) continue;
    const t = await token(contract);
    list.push({
      ...t, address: contract, balance: balance.toString(), imgUrl: "", type: "TRC20",
      usdPrice: TOKENS.prices[t.symbol] ?? 0, verified: known.includes(contract),
      canWrap: TOKENS.wrapped.some((w) => w.symbol === t.symbol),
    });
  }
  list.sort((a, b) => a.symbol.localeCompare(b.symbol));
  return page(list, q, 20);
}

// ---- transactions
async function transactionModel(e, me, network) {
  const [receipt, tx] = await Promise.all([rpc("eth_getTransactionReceipt", [e.hash]), rpc("eth_getTransactionByHash", [e.hash])]);
  const t = e.token ? await token(e.token) : { symbol: nativeSymbol(network), decimals: 18 };
  const status = !receipt ? "PROCESSING" : receipt.status === "0x1" ? "SUCCESS" : "ERROR";
  const type = e.to === me && e.from !== me ? "IN" : "OUT";
  const amount = units(e.value, t.decimals);
  const action = !e.token && e.to === VALIDATOR ? ACTIONS[(e.input || "").slice(2, 10)] : null;
  const fee = receipt ? units(BigInt(receipt.gasUsed) * BigInt(receipt.effectiveGasPrice || tx.gasPrice), 18) : "0";
  const row = (label, value, color) => ({ label, message: value, defaultValue: value, color });
  const statusColor = { SUCCESS: "#4CD964", ERROR: "#FF3B30", PROCESSING: "#FF9500" }[status];
  return {
    id: e.logIndex === undefined ? e.hash : `${e.hash}-${e.logIndex}`,
    hash: e.hash,
    timestamp: e.block == null ? null : scan.times[e.block],
    status,
    type,
    title: action || (type === "IN" ? `Received ${t.symbol}` : `Sent ${t.symbol}`),
    subtitle: type === "IN" ? `from ${short(e.from)}` : `to ${short(e.to)}`,
    amount,
    symbol: t.symbol,
    isBackup: false,
    items: [
      row("From", e.from), row("To", e.to), row("Amount", `${amount} ${t.symbol}`),
      row("Fee", `${fee} ${nativeSymbol(network)}`), row("Block", String(e.block ?? "")), row("Status", status, statusColor),
    ],
  };
}

async function transactionsOf(me, q) {
  const s = await chainState();
  const tokenFilter = lower(q.get("tokenAddress"));
  const moves = (await transfers()).filter((m) => (m.from === me || m.to === me) && (!tokenFilter || m.token === tokenFilter));
  const native = tokenFilter ? [] : s.txs.filter((t) => (t.from === me || t.to === me) && !moves.some((m) => m.hash === t.hash));
  const all = [...moves, ...native].sort((a, b) => b.block - a.block || (b.logIndex ?? -1) - (a.logIndex ?? -1));
  const items = await Promise.all(page(all, q, 50).map((e) => transactionModel(e, me, q.get("network"))));
  return { items, url: "" };
}

async function transactionByHash(hash, me) {
  await chainState();
  const t = await rpc("eth_getTransactionByHash", [hash]);
  if (!t) throw new HttpError(404, `unknown transaction ${hash}`);
  const receipt = await rpc("eth_getTransactionReceipt", [hash]);
  const moves = (receipt ? receipt.logs : []).filter((l) => l.topics[0] === TRANSFER && l.topics.length === 3).map(move);
  const own = moves.find((m) => m.from === me || m.to === me);
  const e = own || { hash, from: lower(t.from), to: lower(t.to), value: BigInt(t.value), input: t.input, block: t.blockNumber ? parseInt(t.blockNumber, 16) : null };
  return transactionModel(e, me || e.from, null);
}

// ---- candidates: the data file's candidates are proposed on the chain once, from a funded account
let seeded = { genesis: null, done: null };
async function seed() {
  const s = await chainState();
  if (seeded.genesis !== s.genesis) {
    seeded = {
      genesis: s.genesis,
      done: (async () => {
        const from = (await rpc("eth_accounts"))[CANDIDATES.ownerAccount];
        for (const c of CANDIDATES.candidates) {
          if (BigInt(await call(VALIDATOR, SEL.candidateOwner, c.address)) !== 0n) continue;
          await rpc("eth_sendTransaction", [{
            from, to: VALIDATOR, value: "0x" + wei(c.deposit).toString(16), data: "0x" + SEL.propose + word(c.address), gas: "0x30d40",
          }]);
        }
      })(),
    };
  }
  try {
    await seeded.done;
  } catch (e) {
    seeded.genesis = null;
    throw e;
  }
  return chainState();
}

async function candidates(voter) {
  const s = await seed();
  const meta = new Map(CANDIDATES.candidates.map((c) => [lower(c.address), c]));
  for (const t of s.txs) {
    if (t.to === VALIDATOR && t.input.startsWith("0x" + SEL.propose)) {
      const a = addr(t.input.slice(10, 74));
      if (!meta.has(a)) meta.set(a, { address: a, name: short(a) });
    }
  }
  const list = [];
  for (const [address, m] of meta) {
    const owner = addr(await call(VALIDATOR, SEL.candidateOwner, address));
    if (BigInt(owner) === 0n) continue;
    const capacity = await uint(VALIDATOR, SEL.candidateCap, address);
    const vote = voter ? await uint(VALIDATOR, SEL.voterStake, address, voter) : 0n;
    list.push({
      owner, address, name: m.name, runningStatus: m.runningStatus || "running", dataCenter: m.dataCenter || "",
      nodeId: m.nodeId || "", hardware: m.hardware || "", color: m.color || "FFFFFF", rewardPerEpoch: m.rewardPerEpoch || 0,
      capacity: capacity.toString(), vote: { capacity: vote.toString() },
    });
  }
  list.sort((a, b) => (BigInt(b.capacity) > BigInt(a.capacity) ? 1 : BigInt(b.capacity) < BigInt(a.capacity) ? -1 : 0));
  list.forEach((c, i) => (c.status = i < CANDIDATES.masternodes ? "MASTERNODE" : "PROPOSED"));
  return list;
}

function sortCandidates(list, sort) {
  const [key, order] = (sort || "capacity desc").split(" ");
  const sign = order === "asc" ? 1 : -1;
  const compare = key === "name"
    ? (a, b) => a.name.localeCompare(b.name)
    : (a, b) => (BigInt(a.capacity) > BigInt(b.capacity) ? 1 : BigInt(a.capacity) < BigInt(b.capacity) ? -1 : 0);
  return [...list].sort((a, b) => sign * compare(a, b));
}

const candidateOut = ({ color, rewardPerEpoch, ...c }) => c;

// ---- rewards: each finished epoch pays a candidate its rewardPerEpoch, shared by stake
function epochs() {
  const last = Math.floor(Date.now() / 1000 / REWARDS.epochSeconds) - 1;
  return Array.from({ length: REWARDS.epochs }, (_, i) => ({ epoch: last - i, time: (last - i + 1) * REWARDS.epochSeconds }));
}

async function rewardRows(voter, candidate) {
  const all = await candidates(voter);
  const staked = all.filter((c) => BigInt(c.vote.capacity) > 0n && (!candidate || c.address === lower(candidate)));
  const rows = [];
  for (const e of epochs()) {
    for (const c of staked) {
      const share = Number((BigInt(c.vote.capacity) * 1000000n) / BigInt(c.capacity)) / 1000000;
      rows.push({ candidate: c, address: voter, epoch: e.epoch, reward: c.rewardPerEpoch * share, rewardedAt: e.time });
    }
  }
  return rows;
}

// the period a time falls in: its start (seconds) and a sortable key
function bucket(time, type) {
  const d = new Date(time * 1000);
  const day = Date.UTC(d.getUTCFullYear(), d.getUTCMonth(), d.getUTCDate()) / 1000;
  switch (type) {
    case "DAILY": return day;
    case "WEEKLY": return day - ((d.getUTCDay() + 6) % 7) * 86400;
    case "MONTHLY": return Date.UTC(d.getUTCFullYear(), d.getUTCMonth(), 1) / 1000;
    case "YEARLY": return Date.UTC(d.getUTCFullYear(), 0, 1) / 1000;
    default: return null;
  }
}

// rows summed per period (and per candidate when byCandidate), newest first
function group(rows, type, byCandidate) {
  const groups = new Map();
  for (const r of rows) {
    const start = bucket(r.rewardedAt, type);
    const key = `${start ?? r.epoch}|${byCandidate ? r.candidate.address : ""}`;
    const g = groups.get(key);
    if (g) {
      g.reward += r.reward;
      g.epoch = Math.max(g.epoch, r.epoch);
    } else {
      groups.set(key, { ...r, rewardedAt: start ?? r.rewardedAt });
    }
  }
  return [...groups.values()].sort((a, b) => b.rewardedAt - a.rewardedAt || b.epoch - a.epoch);
}

const chartPoint = (g, type) => ({ value: g.reward, time: type === "EPOCH" ? -1 : g.rewardedAt, epoch: g.epoch });
const isoDay = (seconds) => new Date(seconds * 1000).toISOString().slice(0, 10);

async function rewardSummary(voter, date) {
  const at = Math.floor((Date.parse(date) || Date.now()) / 1000);
  const dayStart = bucket(at, "DAILY");
  const rows = await rewardRows(voter);
  const sum = (from, to) => rows.filter((r) => r.rewardedAt > from && r.rewardedAt <= to).reduce((t, r) => t + r.reward, 0);
  const all = await candidates(voter);
  const staked = all.filter((c) => BigInt(c.vote.capacity) > 0n);
  return {
    today: sum(dayStart, at), yesterday: sum(dayStart - 86400, dayStart),
    thisWeek: sum(at - 7 * 86400, at), lastWeek: sum(at - 14 * 86400, at - 7 * 86400),
    stake: staked.reduce((t, c) => t + BigInt(c.vote.capacity), 0n).toString(),
    numberOfVotes: staked.length, numberOfMasterNodes: all.filter((c) => c.status === "MASTERNODE").length, time: date,
  };
}

// ---- withdrawals: the validator contract's withdraw entries of an address
async function withdrawals(address, q) {
  const s = await chainState();
  const rows = [];
  for (let index = 0; ; index++) {
    let blockNumber;
    try {
      blockNumber = Number(await uint(VALIDATOR, SEL.withdrawBlockNumbers, address, index));
    } catch (e) {
      break;
    }
    const cap = await uint(VALIDATOR, SEL.withdrawCap, address, blockNumber);
    const tx = s.txs.find((t) => t.block === blockNumber && t.from === address && t.to === VALIDATOR);
    const unvoted = tx && tx.input.startsWith("0x" + SEL.unvote) ? BigInt("0x" + tx.input.slice(74, 138)) : 0n;
    const done = s.txs.find((t) => t.from === address && t.to === VALIDATOR && t.input === "0x" + SEL.withdraw + word(blockNumber) + word(index));
    rows.push({
      createdAt: s.times[blockNumber], updatedAt: done ? s.times[done.block] : s.times[blockNumber], address,
      tx: tx ? tx.hash : "", estimateTime: 0, blockNumber, index, status: cap > 0n ? "withdrawable" : "withdrawn",
      capacity: (cap > 0n ? cap : unvoted).toString(),
    });
  }
  return page(rows.reverse(), q, 20);
}

// ---- what the app posts
const devices = new Map(); // deviceId -> { fcmToken, os, wallets: Map(address -> name) }
const accounts = new Map(); // address -> { walletName, deviceId, readOnly }
const logins = new Map(); // signer -> { message, signature }
const list = (csv) => String(csv || "").split(",").map((a) => a.trim()).filter(Boolean);

function signIn(body) {
  const device = devices.get(body.deviceId) || { wallets: new Map() };
  const names = list(body.walletName);
  list(body.address).forEach((a, i) => device.wallets.set(lower(a), names[i] || ""));
  Object.assign(device, { fcmToken: body.fcmToken, os: body.os });
  devices.set(body.deviceId, device);
  return { success: true, deviceId: body.deviceId, addresses: [...device.wallets.keys()] };
}

function signOut(body) {
  const device = devices.get(body.deviceId);
  if (!device) throw new HttpError(404, `unknown device ${body.deviceId}`);
  const addresses = list(body.address);
  if (addresses.length === 0) device.wallets.clear();
  addresses.forEach((a) => device.wallets.delete(lower(a)));
  return { success: true, deviceId: body.deviceId, addresses: [...device.wallets.keys()] };
}

function deepLink(qr) {
  const code = String(qr || "").trim();
  if (/^https?:\/\//i.test(code)) return { error: false, msg: "dapp", deeplink: "alrobex:dapp?url=" + encodeURIComponent(code) };
  if (/^(0x)?[0-9a-fA-F]{40}$/.test(code)) return { error: false, msg: "address", deeplink: "alrobex:" + (code.startsWith("0x") ? code : "0x" + code) };
  return { error: true, msg: "Unsupported QR code", deeplink: "" };
}

// why the chain reverted a transaction: its call replayed on the state of the block before it
async function revertReason(hash, receipt) {
  const tx = await rpc("eth_getTransactionByHash", [hash]);
  const before = "0x" + (BigInt(receipt.blockNumber) - 1n).toString(16);
  return rpc("eth_call", [{ from: tx.from, to: tx.to, data: tx.input, value: tx.value, gas: tx.gas }, before])
    .then(() => `transaction ${hash} reverted`, (e) => e.message);
}

// a validator action or a signed transaction goes to the chain; a signed message is kept
async function submit(body) {
  if (body.rawTx) {
    const hash = await rpc("eth_sendRawTransaction", [body.rawTx]).catch((e) => {
      throw new HttpError(400, e.message);
    });
    const receipt = await rpc("eth_getTransactionReceipt", [hash]);
    if (receipt && receipt.status !== "0x1") throw new HttpError(400, await revertReason(hash, receipt));
    return { success: true, action: body.action || "transaction", signer: body.signer, hash };
  }
  if (!body.signer || !body.signature) throw new HttpError(400, "rawTx, or signer and signature, required");
  logins.set(lower(body.signer), { message: body.message, signature: body.signature });
  return `signed in as ${lower(body.signer)}`;
}

// ---- routes
const A = "(0x[0-9a-fA-F]{40})";
const routes = [
  ["GET", "/api/tokens/wraptokens", () => TOKENS.wrapped],
  ["GET", "/api/tokens/price/([^/]+)", ([symbol]) => ({ price: TOKENS.prices[decodeURIComponent(symbol).toUpperCase()] ?? 0 })],
  ["GET", "/api/tokens", (m, q) => tokensOf(lower(q.get("holder")), q)],
  ["GET", `/api/contracts/${A}`, async ([a]) => ({ name: TOKENS.contracts[lower(a)] || (await token(lower(a))).name })],
  ["GET", "/api/transactions/v2/ui", (m, q) => transactionsOf(lower(q.get("address")), q)],
  ["GET", "/api/transactions/ui/(0x[0-9a-fA-F]{64})", ([hash], q, req) => transactionByHash(hash, lower(req.headers["x-address"]))],
  ["GET", "/api/settings/estimate-gasprice", async () => ({ gasprice: BigInt(await rpc("eth_gasPrice")).toString() })],
  ["GET", `/api/rewards/summary/${A}`, ([a], q) => rewardSummary(lower(a), q.get("date"))],
  ["GET", `/api/rewards/total/chart/${A}`, async ([a], q) => {
    const type = q.get("type");
    const points = group(await rewardRows(lower(a)), type, false).slice(0, 30).reverse();
    return [{ candidate: null, color: "FFFFFF", data: points.map((g) => chartPoint(g, type)) }];
  }],
  ["GET", `/api/rewards/total/${A}`, async ([a], q) => {
    const type = q.get("type");
    const fromEpoch = Number(q.get("fromEpoch")) || 0;
    const fromDate = q.get("fromDate");
    return group(await rewardRows(lower(a)), type, false)
      .filter((g) => (type === "EPOCH" ? !fromEpoch || g.epoch < fromEpoch : !fromDate || isoDay(g.rewardedAt) < fromDate))
      .slice(0, 10)
      .map((g) => ({ address: g.address, epoch: g.epoch, reward: g.reward, rewardedAt: g.rewardedAt }));
  }],
  ["GET", `/api/rewards/chart/${A}`, async ([a], q) => {
    const type = q.get("type");
    const rows = await rewardRows(lower(a), q.get("candidate"));
    const lines = new Map();
    for (const r of rows) lines.set(r.candidate.address, r.candidate);
    return [...lines.values()].map((c) => ({
      candidate: { id: c.address, name: c.name }, color: c.color,
      data: group(rows.filter((r) => r.candidate === c), type, false).slice(0, 30).reverse().map((g) => chartPoint(g, type)),
    }));
  }],
  ["GET", `/api/rewards/${A}`, async ([a], q) => {
    const rows = group(await rewardRows(lower(a), q.get("candidate")), q.get("type"), true);
    return page(rows, q, 10).map((g) => ({
      candidate: { address: g.candidate.address, name: g.candidate.name }, address: g.address, epoch: g.epoch, reward: g.reward, rewardedAt: g.rewardedAt,
    }));
  }],
  ["GET", `/api/withdrawals/${A}`, ([a], q) => withdrawals(lower(a), q)],
  ["GET", "/api/candidates", async (m, q) => {
    const voter = lower(q.get("voter"));
    const all = await candidates(voter);
    const shown = voter ? all.filter((c) => BigInt(c.vote.capacity) > 0n) : all;
    return page(sortCandidates(shown, q.get("sort")), q, 20).map(candidateOut);
  }],
  ["GET", `/api/candidates/${A}`, async ([a], q) => {
    const voter = lower(q.get("voter"));
    const c = (await candidates(voter)).find((x) => x.address === lower(a));
    if (!c) throw new HttpError(404, `no candidate ${a}`);
    const total = (rows) => rows.filter((r) => r.candidate.address === c.address).reduce((t, r) => t + r.reward, 0);
    const mine = voter ? total(await rewardRows(voter, c.address)) : 0;
    const owners = total(await rewardRows(c.owner, c.address));
    const pool = c.rewardPerEpoch * REWARDS.epochs;
    return { ...candidateOut(c), reward: { reward: mine, rewardByMasterNode: owners, rewardByVote: pool - owners } };
  }],
  ["GET", "/services/news/notifications/([^/]+)", ([id]) => {
    const item = NEWS.find((n) => n.id === decodeURIComponent(id));
    if (!item) throw new HttpError(404, `no notification ${id}`);
    return item;
  }],
  ["GET", "/services/news/notifications", (m, q) => page([...NEWS].sort((a, b) => b.createdAt.localeCompare(a.createdAt)), q, 20)],
  ["GET", "/api/applications", (m, q) => page(DAPPS.filter((d) => !q.get("network") || d.network === lower(q.get("network"))), q, 20)
    .map((d) => ({ ...d, thumbnail: `http://127.0.0.1:${PORT}${d.thumbnail}` }))],
  ["GET", "/images/([a-z]+\\.png)", ([name]) => {
    const file = path.join(__dirname, "data", name);
    if (!fs.existsSync(file)) throw new HttpError(404, `no image ${name}`);
    return fs.readFileSync(file);
  }],
  ["POST", "/api/accounts/signin", (m, q, req, body) => signIn(body)],
  ["POST", "/api/accounts/signout", (m, q, req, body) => signOut(body)],
  ["POST", `/api/accounts/${A}`, ([a], q, req, body) => {
    accounts.set(lower(a), { walletName: body.walletName, deviceId: body.deviceId, readOnly: body.readOnly === true });
    return { success: true, address: lower(a), ...accounts.get(lower(a)) };
  }],
  ["POST", "/api/qr", (m, q, req, body) => deepLink(body.qr)],
  ["POST", "/api/submit", (m, q, req, body) => submit(body)],
].map(([method, pattern, handle]) => [method, new RegExp(`^${pattern}$`), handle]);

const server = http.createServer((req, res) => {
  const chunks = [];
  req.on("data", (c) => chunks.push(c));
  req.on("end", async () => {
    const url = new URL(req.url, "http://127.0.0.1");
    let code = 200;
    let out;
    try {
      const route = routes.find(([method, re]) => method === req.method && re.test(url.pathname));
      if (!route) throw new HttpError(404, `no route ${req.method} ${url.pathname}`);
      const body = chunks.length ? JSON.parse(Buffer.concat(chunks).toString("utf8")) : {};
      out = await route[2](url.pathname.match(route[1]).slice(1), url.searchParams, req, body);
    } catch (e) {
      code = e.code || (e instanceof SyntaxError ? 400 : 500);
      out = { error: true, msg: e.message };
    }
    const image = Buffer.isBuffer(out);
    res.writeHead(code, { "content-type": image ? "image/png" : "application/json", "cache-control": "no-store" });
    res.end(image ? out : JSON.stringify(out));
  });
});

// the candidates are placed on the chain before the first request; a chain that is not up yet gets
// them on the first candidates request
server.listen(PORT, "127.0.0.1", () =>
  seed()
    .catch((e) => console.log(`candidates not placed yet: ${e.message}`))
    .finally(() => console.log(`backend ready on http://127.0.0.1:${PORT} (chain ${RPC})`)));
