#!/usr/bin/env bash
# Starts the game under Robolectric with the Unity stand-in (runner.UnityRunner); Unity's calls are read one a line
# from the file given as the first argument, or from standard input.
set -euo pipefail
cd "$(dirname "$0")"
input="${1:-}"
[ -z "$input" ] || input="$(realpath "$input")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2
exec java -Xss8m -Drobolectric.usePreinstrumentedJars=false -Drunner.input="$input" \
  -cp "target/classes:target/test-classes:target/aar/monitor/classes.jar:$(cat target/cp.txt)" runner.UnityRunner
