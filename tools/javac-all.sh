#!/usr/bin/env bash
# Compiles the whole tree (main + stubs/src) against the class path, ignoring pom.xml's exclude list; errors to $1 (default target/javac-all.txt)
cd "$(dirname "$0")/.."
[ -f target/cp.txt ] || { mkdir -p target; mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/cp.txt >/dev/null; }
out=$(mktemp -d)
find src/main/java stubs/src -name '*.java' > "$out/files"
javac -encoding UTF-8 -nowarn -Xmaxerrs 100000 -d "$out" -cp "$(cat target/cp.txt)" @"$out/files" > "${1:-target/javac-all.txt}" 2>&1
echo "errors: $(grep -c "error:" "${1:-target/javac-all.txt}")"
rm -rf "$out"
