#!/usr/bin/env bash
# Builds and starts the stand-in servers (stubs/server), runs the given command, then stops them.
# Usage: bash stubs/server/run.sh COMMAND...
set -eu
cd "$(dirname "$0")/../.."
out=target/stub-server
mkdir -p "$out/classes"
if [ ! -f target/stubs-trust.p12 ]; then
    keytool -genkeypair -alias stubs -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stubs \
        -ext SAN=dns:iot.aliyun.com,dns:mlabs.taobao.com -keystore target/stubs.p12 -storetype PKCS12 \
        -storepass changeit -keypass changeit
    keytool -exportcert -alias stubs -keystore target/stubs.p12 -storepass changeit -file target/stubs.crt
    keytool -importcert -noprompt -alias stubs -file target/stubs.crt -keystore target/stubs-trust.p12 \
        -storetype PKCS12 -storepass changeit
fi
mvn -q -B dependency:build-classpath -Dmdep.includeScope=runtime -Dmdep.outputFile="$out/cp.txt" > /dev/null
javac -nowarn -encoding UTF-8 -d "$out/classes" -cp "$(cat "$out/cp.txt")" stubs/server/*.java
java -cp "$out/classes:$(cat "$out/cp.txt")" StubServer stubs/data stubs/hosts target/stubs.p12 changeit > "$out/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 50); do
    grep -q "stub servers up" "$out/server.log" && break
    kill -0 $server 2>/dev/null || { cat "$out/server.log"; exit 1; }
    sleep 0.2
done
"$@"
