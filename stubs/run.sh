#!/usr/bin/env bash
# Stand-in for the photo sites the app reads; not a real site.
# Usage: bash stubs/run.sh CMD [ARGS...]
# Makes (once) a self-signed certificate for the sites' names under target/stubs/, starts
# stubs/PhotoSites.java on 127.0.0.1 ports 80 and 443, runs CMD, stops the stand-in and exits
# with CMD's exit code.
set -u
cd "$(dirname "$0")/.." || exit 1

dir=target/stubs
pass=changeit
hosts=$(awk '$1 == "127.0.0.1" && $2 != "localhost" { print $2 }' stubs/hosts)

if [ ! -f "$dir/keystore.p12" ] || [ ! -f "$dir/truststore.jks" ] || [ ! -f "$dir/cert.pem" ]; then
    mkdir -p "$dir"
    rm -f "$dir/keystore.p12" "$dir/truststore.jks" "$dir/cert.pem"
    san=$(for h in $hosts; do printf 'dns:%s,' "$h"; done)
    san=${san%,}
    if ! keytool -genkeypair -noprompt -alias photosites -keyalg RSA -keysize 2048 \
            -validity 3650 -dname "CN=photo-sites stand-in" -ext "san=$san" \
            -storetype PKCS12 -keystore "$dir/keystore.p12" -storepass "$pass" -keypass "$pass" >&2 \
        || ! keytool -exportcert -rfc -alias photosites -keystore "$dir/keystore.p12" \
            -storepass "$pass" -file "$dir/cert.pem" >&2 \
        || ! keytool -importcert -noprompt -alias photosites -file "$dir/cert.pem" \
            -storetype JKS -keystore "$dir/truststore.jks" -storepass changeit >&2; then
        echo "run.sh: could not make the stand-in's certificate" >&2
        rm -f "$dir/keystore.p12" "$dir/truststore.jks" "$dir/cert.pem"
        exit 1
    fi
fi

log=$dir/photosites.log
java stubs/PhotoSites.java "$dir/keystore.p12" "$pass" >"$log" 2>&1 &
pid=$!
trap 'kill "$pid" 2>/dev/null; wait "$pid" 2>/dev/null' EXIT
trap 'exit 130' INT
trap 'exit 143' TERM

answers() {
    (exec 3<>"/dev/tcp/127.0.0.1/$1") 2>/dev/null
}

problem="did not answer on ports 80 and 443 within 60 s"
for _ in $(seq 1 120); do
    if ! kill -0 "$pid" 2>/dev/null; then
        problem="stopped before it answered"
        break
    fi
    if grep -q '^ready' "$log" && answers 80 && answers 443; then
        problem=
        break
    fi
    sleep 0.5
done
if [ -n "$problem" ]; then
    echo "run.sh: the photo-sites stand-in $problem; its log ($log):" >&2
    cat "$log" >&2
    exit 1
fi

"$@"
rc=$?
exit "$rc"
