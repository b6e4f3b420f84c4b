#!/usr/bin/env bash
# Local chain for runs and tests: `start.sh` starts chain.js (ganache + stand-in contracts) on
# 127.0.0.1:${CHAIN_PORT:-8545} in the background and returns once it is ready (at once when it
# already runs); `start.sh stop` ends it. The app reaches it through -Dapp.rpc.url=http://127.0.0.1:8545.
set -e
cd "$(dirname "$0")"
. ../daemon.sh
[ "${1:-start}" = stop ] || [ -d node_modules ] || npm ci --no-audit --no-fund >/dev/null
CHAIN_PORT="${CHAIN_PORT:-8545}" daemon chain 120 "${1:-start}" -- node chain.js
