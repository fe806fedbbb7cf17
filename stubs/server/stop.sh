#!/usr/bin/env bash
# Stops the stand-in for the app's PHP servers started by start.sh (its pid is in target/server/server.pid).
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
PID_FILE="$HERE/../../target/server/server.pid"
[ -f "$PID_FILE" ] || { echo "replacement server not started by start.sh"; exit 0; }
PID="$(cat "$PID_FILE")"
if kill -0 "$PID" 2>/dev/null && grep -q 'server.py' "/proc/$PID/cmdline" 2>/dev/null; then
  kill "$PID"
  for _ in $(seq 20); do kill -0 "$PID" 2>/dev/null || break; sleep 0.25; done
  echo "replacement server stopped"
fi
rm -f "$PID_FILE"
