#!/usr/bin/env bash
# Starts the backend stand-in and the app under Robolectric from its launcher activity, then reads
# user actions from standard input (see README). Builds first when the build is missing or stale.
# `./run.sh backend` starts only the backend stand-in (port 8390, or -Dbackend.port in JAVA_OPTS).
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f run.classpath ] || [ -n "$(find src stubs pom.xml app/pom.xml libs/pom.xml -newer run.classpath -print -quit)" ]; then
  mvn -B -q -DskipTests install >&2
  (cd app && mvn -B -q dependency:build-classpath -Dmdep.outputFile=../run.classpath >&2)
  touch run.classpath # the plugin leaves an unchanged list as it was
fi
cp="app/target/test-classes:app/target/classes:$(sed 's|[^:]*/libs-1.0.jar|libs/target/classes|' run.classpath)"
if [ "${1:-}" = backend ]; then
  exec java ${JAVA_OPTS:-} -cp "$cp" com.yx.hospitalonline.backend.BackendServer
fi
exec java -Xmx4g --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dbackend.port=8390 ${JAVA_OPTS:-} -cp "$cp" com.yx.hospitalonline.AppRunner
