#!/usr/bin/env bash
# Starts the app under Robolectric, outside the test run: SplashActivity, the privacy dialog
# accepted, MainActivity; prints the screen's text, and on x86_64 saves a PNG screenshot of it.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/start.cp
cp=target/test-classes:target/classes:$(cat target/start.cp)
all_jar=$(tr ':' '\n' < target/start.cp | grep '/android-all/' | head -n 1)
graphics=()
[ "$(uname -m)" = x86_64 ] && graphics=(-Drobolectric.graphicsMode=NATIVE)
java -Xmx3g -cp "$cp" -Drobolectric.usePreinstrumentedJars=false -Drobolectric.offline=true \
  -Drobolectric.dependency.dir="$(dirname "$all_jar")" "${graphics[@]}" \
  -Dstart.screenshot=target/start-screen.png com.cyroto.app.start.AppStart
