#!/usr/bin/env bash
# Starts the app under Robolectric (stubs/run/stubs/start/AppStart.java) with the stand-ins running:
# prints each activity that comes to the front and writes the last screen to target/screen.png.
cd "$(dirname "$0")/.."
bash stubs/services.sh start || exit 1
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -E '^(front|screen): |ERROR|FAIL'
rc=${PIPESTATUS[0]}
bash stubs/services.sh stop >/dev/null
exit $rc
