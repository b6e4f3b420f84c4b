#!/usr/bin/env bash
# WalletConnect relay for runs and tests: `start.sh` starts relay.js on 127.0.0.1:${RELAY_PORT:-8700}
# in the background and returns once it is ready (at once when it already runs); `start.sh stop`
# ends it. The app reaches it through -Dapp.wc.bridge.url=ws://127.0.0.1:8700.
set -e
cd "$(dirname "$0")"
. ../daemon.sh
[ "${1:-start}" = stop ] || [ -d node_modules ] || npm ci --no-audit --no-fund >/dev/null
RELAY_PORT="${RELAY_PORT:-8700}" daemon relay 30 "${1:-start}" -- node relay.js
