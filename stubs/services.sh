#!/usr/bin/env bash
# Starts (`services.sh start`) or stops (`services.sh stop`) the stand-ins the app talks to on this
# machine: the local chain (stubs/chain, 127.0.0.1:8545), the backend (stubs/backend, 127.0.0.1:8600)
# and the WalletConnect relay (stubs/relay, 127.0.0.1:8700).
set -e
cd "$(dirname "$0")"
if [ "${1:-start}" = stop ]; then
  bash relay/start.sh stop || true
  bash backend/start.sh stop || true
  bash chain/start.sh stop || true
else
  bash chain/start.sh
  bash backend/start.sh
  bash relay/start.sh
fi
