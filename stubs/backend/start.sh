#!/usr/bin/env bash
# Backend stand-in for runs and tests: `start.sh` starts server.js on 127.0.0.1:${BACKEND_PORT:-8600}
# in the background (reading the chain at ${CHAIN_RPC:-http://127.0.0.1:8545}, see stubs/chain) and
# returns once it is ready (at once when it already runs); `start.sh stop` ends it. The app reaches it
# through -Dapp.backend.url=http://127.0.0.1:8600/.
set -e
cd "$(dirname "$0")"
PORT="${BACKEND_PORT:-8600}"
PID_FILE=backend.pid
LOG=backend.log
alive() { [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; }

if [ "${1:-start}" = stop ]; then
  if alive; then kill "$(cat "$PID_FILE")"; fi
  rm -f "$PID_FILE"
  echo "backend stopped"
  exit 0
fi
if alive && grep -q 'backend ready' "$LOG" 2>/dev/null; then
  grep 'backend ready' "$LOG"
  exit 0
fi
BACKEND_PORT="$PORT" setsid nohup node server.js >"$LOG" 2>&1 </dev/null &
echo $! >"$PID_FILE"
for _ in $(seq 1 60); do
  if grep -q 'backend ready' "$LOG"; then grep 'backend ready' "$LOG"; exit 0; fi
  if ! alive; then cat "$LOG" >&2; rm -f "$PID_FILE"; exit 1; fi
  sleep 0.5
done
echo "backend did not start in 30 s" >&2
exit 1
