#!/usr/bin/env bash
# Starts the program: the backend stand-in by itself on 127.0.0.1, then the app from its launcher
# under Robolectric (LaunchApp), which leaves a picture of the screen the splash leads to in
# target/start.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
java -Dtreasure.server=127.0.0.1 -cp "target/test-classes:target/classes:$(cat target/classpath.txt)" stubs.backend.Backend &
server=$!
trap 'kill $server' EXIT
sleep 2
mvn -B test -Dtest=LaunchApp -Dsurefire.failIfNoSpecifiedTests=false
echo "picture: target/start.png"
