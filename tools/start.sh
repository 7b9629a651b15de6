#!/usr/bin/env bash
# The start: runs the app from its launcher activity in Robolectric against the replacement server
# (started in-process on a free port) and prints what the screen shows; commands come from standard
# input, one a line (see the README). Builds what it needs first.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -o test-compile </dev/null 2>/dev/null || mvn -B -q test-compile </dev/null
[ -f target/start.classpath ] && [ target/start.classpath -nt pom.xml ] ||
  mvn -B -q -o dependency:build-classpath </dev/null -Dmdep.includeScope=test -Dmdep.outputFile=target/start.classpath
exec java --add-opens=java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false \
  -Djava.io.tmpdir="$PWD/target/tmp" \
  -cp "target/test-classes:target/classes:target/android-libs/aar-test-classes.jar:$(cat target/start.classpath)" \
  com.cloud.anybuy.v2.StartKt
