#!/usr/bin/env bash
# Builds the app and runs its tests: starts the stand-ins first and stops them afterwards.
cd "$(dirname "$0")/.."
bash stubs/services.sh start || exit 1
mvn -q -B test "$@"
rc=$?
bash stubs/services.sh stop >/dev/null
exit $rc
