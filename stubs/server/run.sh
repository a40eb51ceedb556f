#!/bin/sh
# Starts the stand-in for the maker's server (stubserver/StubServer.kt) on port ${1:-18080}, from the project root.
# Extra settings go in JAVA_OPTS, e.g. JAVA_OPTS=-Dstubserver.appVersion=129 stubs/server/run.sh
cd "$(dirname "$0")/../.." || exit 1
mvn -B -o -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/stubserver.classpath -Dmdep.includeScope=runtime || exit 1
exec java $JAVA_OPTS -cp "target/classes:$(cat target/stubserver.classpath)" stubserver.StubServer "$@"
