# Shared by the stand-ins' start.sh scripts (sourced, in the stand-in's folder):
#   daemon NAME SECONDS [start|stop] -- COMMAND...
# start runs COMMAND in the background, logging to NAME.log with its pid in NAME.pid, and returns
# once the log says "NAME ready" (at once when it already runs); stop ends it.
daemon() {
  local name=$1 seconds=$2 action=${3:-start}
  shift 4
  local pid_file=$name.pid log=$name.log
  alive() { [ -f "$pid_file" ] && kill -0 "$(cat "$pid_file")" 2>/dev/null; }
  if [ "$action" = stop ]; then
    if alive; then kill "$(cat "$pid_file")"; fi
    rm -f "$pid_file"
    echo "$name stopped"
    return 0
  fi
  if alive && grep -q "$name ready" "$log" 2>/dev/null; then
    grep "$name ready" "$log"
    return 0
  fi
  setsid nohup "$@" >"$log" 2>&1 </dev/null &
  echo $! >"$pid_file"
  for _ in $(seq 1 $((seconds * 2))); do
    if grep -q "$name ready" "$log"; then grep "$name ready" "$log"; return 0; fi
    if ! alive; then cat "$log" >&2; rm -f "$pid_file"; return 1; fi
    sleep 0.5
  done
  echo "$name did not start in $seconds s" >&2
  return 1
}
