#!/usr/bin/env bash
# Local chain for runs and tests: `start.sh` starts chain.js (ganache + stand-in contracts) on
# 127.0.0.1:${CHAIN_PORT:-8545} in the background and returns once it is ready (at once when it
# already runs); `start.sh stop` ends it. The app reaches it through -Dapp.rpc.url=http://127.0.0.1:8545.
set -e
cd "$(dirname "$0")"
PORT="${CHAIN_PORT:-8545}"
PID_FILE=chain.pid
LOG=chain.log
alive() { [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; }

if [ "${1:-start}" = stop ]; then
  if alive; then kill "$(cat "$PID_FILE")"; fi
  rm -f "$PID_FILE"
  echo "chain stopped"
  exit 0
fi
if alive && grep -q 'chain ready' "$LOG" 2>/dev/null; then
  grep 'chain ready' "$LOG"
  exit 0
fi
[ -d node_modules ] || npm ci --no-audit --no-fund >/dev/null
CHAIN_PORT="$PORT" setsid nohup node chain.js >"$LOG" 2>&1 </dev/null &
echo $! >"$PID_FILE"
for _ in $(seq 1 240); do
  if grep -q 'chain ready' "$LOG"; then grep 'chain ready' "$LOG"; exit 0; fi
  if ! alive; then cat "$LOG" >&2; rm -f "$PID_FILE"; exit 1; fi
  sleep 0.5
done
echo "chain did not start in 120 s" >&2
exit 1
