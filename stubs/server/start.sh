#!/bin/sh
# Starts the content-server stand-in (ContentServer.java) on HTTP_PORT (80) and HTTPS_PORT (443).
# First makes, if missing, under stubs/server/out/: server.p12 (a key and certificate for every host in ./hosts),
# truststore.p12 (the JDK's CA certificates plus that certificate) and hosts, for the app's JVM.
#   start.sh          compile and run in the foreground
#   start.sh bg       compile and run in the background (pid in out/server.pid, log in out/server.log)
#   start.sh keys     only make the key and trust stores
set -e
DIR=$(cd "$(dirname "$0")" && pwd)
OUT="$DIR/out"
PASS=changeit
mkdir -p "$OUT"
if [ ! -f "$OUT/server.p12" ] || [ ! -f "$OUT/truststore.p12" ] || [ "$DIR/hosts" -nt "$OUT/server.p12" ]; then
    rm -f "$OUT/server.p12" "$OUT/truststore.p12" "$OUT/server.crt"
    SAN=$(grep -v '^#' "$DIR/hosts" | tr -s ' \t' '\n' | grep -v -e '^127\.' -e '^localhost$' -e '^$' | sed 's/^/dns:/' | paste -sd, -)
    keytool -genkeypair -alias content-stub -keyalg RSA -keysize 2048 -validity 3650 \
        -dname "CN=tinytunes.example, O=content stub" -ext "SAN=$SAN,dns:localhost,ip:127.0.0.1" \
        -keystore "$OUT/server.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS >/dev/null 2>&1
    keytool -exportcert -alias content-stub -keystore "$OUT/server.p12" -storepass $PASS -rfc -file "$OUT/server.crt" >/dev/null
    JHOME=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")
    CACERTS="$JHOME/lib/security/cacerts"
    if [ -f "$CACERTS" ]; then
        keytool -importkeystore -srckeystore "$CACERTS" -srcstorepass changeit -destkeystore "$OUT/truststore.p12" \
            -deststoretype PKCS12 -deststorepass $PASS -noprompt >/dev/null 2>&1
    fi
    keytool -importcert -alias content-stub -file "$OUT/server.crt" -keystore "$OUT/truststore.p12" \
        -storetype PKCS12 -storepass $PASS -noprompt >/dev/null 2>&1
    echo "made $OUT/server.p12 and $OUT/truststore.p12"
fi
# The JVM hosts file the app uses: ./hosts plus this machine's own name (InetAddress.getLocalHost needs it).
{ cat "$DIR/hosts"; echo "127.0.0.1 $(hostname)"; } >"$OUT/hosts"
[ "$1" = keys ] && exit 0
mkdir -p "$OUT/classes"
javac -d "$OUT/classes" "$DIR/ContentServer.java"
if [ "$1" = bg ]; then
    nohup java -cp "$OUT/classes" ContentServer "$DIR" >"$OUT/server.log" 2>&1 &
    echo $! >"$OUT/server.pid"
    echo "content stub started, pid $(cat "$OUT/server.pid"), log $OUT/server.log"
else
    exec java -cp "$OUT/classes" ContentServer "$DIR"
fi
