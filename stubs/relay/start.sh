#!/usr/bin/env bash
# WalletConnect relay for runs and tests: `start.sh` starts relay.js on 127.0.0.1:${RELAY_PORT:-8700}
# in the background and returns once it is ready (at once when it already runs); `start.sh stop`
# ends it. The app reaches it through -Dapp.wc.bridge.url=ws://127.0.0.1:8700.
set -e
cd "$(dirname "$0")"
PORT="${RELAY_PORT:-8700}"
PID_FILE=relay.pid
LOG=relay.log
alive() { [ -f "$PID_FILE" ] && kill -0 "$(cat "$PID_FILE")" 2>/dev/null; }

if [ "${1:-start}" = stop ]; then
  if alive; then kill "$(cat "$PID_FILE")"; fi
  rm -f "$PID_FILE"
  echo "relay stopped"
  exit 0
fi
if alive && grep -q 'relay ready' "$LOG" 2>/dev/null; then
  grep 'relay ready' "$LOG"
  exit 0
fi
[ -d node_modules ] || npm ci --no-audit --no-fund >/dev/null
RELAY_PORT="$PORT" setsid nohup node relay.js >"$LOG" 2>&1 </dev/null &
echo $! >"$PID_FILE"
for _ in $(seq 1 60); do
  if grep -q 'relay ready' "$LOG"; then grep 'relay ready' "$LOG"; exit 0; fi
  if ! alive; then cat "$LOG" >&2; rm -f "$PID_FILE"; exit 1; fi
  sleep 0.5
done
echo "relay did not start in 30 s" >&2
exit 1
