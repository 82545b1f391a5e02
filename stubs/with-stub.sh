#!/usr/bin/env bash
# Runs a command with the config-server stub (stubs/ConfigServer.java) up, then stops the stub.
# A stub already listening on 127.0.0.1:443 is used as it is and left running.
here=$(cd "$(dirname "$0")" && pwd)
keystore="$here/stub.p12"
if [ ! -f "$keystore" ]; then
    keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
        -keystore "$keystore" -storepass changeit -keypass changeit \
        -dname "CN=calendar-config.example" -ext SAN=dns:calendar-config.example >/dev/null 2>&1 || exit 1
fi
pid=
if ! (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; then
    java "$here/ConfigServer.java" "$here/data" "$keystore" changeit > "$here/stub.log" 2>&1 &
    pid=$!
    for _ in $(seq 1 100); do
        (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null && break
        sleep 0.2
    done
fi
"$@"
status=$?
if [ -n "$pid" ]; then
    kill "$pid"
    wait "$pid" 2>/dev/null
fi
exit $status
