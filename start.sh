#!/bin/bash
# Starts the program: stubs/server as its own process on this machine, then the app in
# Robolectric the way the launcher does (splash, update check, control switches, login screen).
set -e
cd "$(dirname "$0")"
HOST=${STUB_HOST:-127.0.0.1}
mvn -q -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp "target/test-classes:$(cat target/classpath.txt)" stubs.server.PumaServer "$HOST" &
SERVER=$!
trap 'kill $SERVER' EXIT INT TERM
for i in $(seq 1 50); do
  (exec 3<>/dev/tcp/$HOST/8090) 2>/dev/null && break
  sleep 0.2
done
mvn -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false -Dpuma.server="$HOST"
