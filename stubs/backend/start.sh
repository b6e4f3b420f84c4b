#!/usr/bin/env bash
# Backend stand-in for runs and tests: `start.sh` starts server.js on 127.0.0.1:${BACKEND_PORT:-8600}
# in the background (reading the chain at ${CHAIN_RPC:-http://127.0.0.1:8545}, see stubs/chain) and
# returns once it is ready (at once when it already runs); `start.sh stop` ends it. The app reaches it
# through -Dapp.backend.url=http://127.0.0.1:8600/.
set -e
cd "$(dirname "$0")"
. ../daemon.sh
BACKEND_PORT="${BACKEND_PORT:-8600}" daemon backend 30 "${1:-start}" -- node server.js
