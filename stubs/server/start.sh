#!/usr/bin/env bash
# Starts the stand-in for the app's PHP servers (which can't be had): stubs/server/server.py.
# Makes under target/server/ of the repository (nothing of it is committed):
#   server.pem (certificate + key for every host name the app uses), truststore.jks (password changeit,
#   holding only that certificate), hosts ("127.0.0.1 name" per line), then starts the server in the
#   background on 127.0.0.1:443 (TLS) and :80 unless one already answers, and waits until it answers.
# Point a JVM at it with: -Djdk.net.hosts.file=target/server/hosts
#   -Djavax.net.ssl.trustStore=target/server/truststore.jks -Djavax.net.ssl.trustStorePassword=changeit
set -euo pipefail
HERE="$(cd "$(dirname "${BASH_SOURCE[0]}")" && pwd)"
ROOT="$(cd "$HERE/../.." && pwd)"
OUT="$ROOT/target/server"
PY="${PYTHON:-python3}"
ADDR="${SERVER_ADDR:-127.0.0.1}"   # another loopback address lets a second checkout run its own server
mkdir -p "$OUT"

names() {   # every host name the app contacts (inventory/server-scripts.md section 2.3), one a line
  local n d
  for n in 1 2 3 4 5 6 7; do
    for d in fleet.example fleet-service.example fleet-tracker.example fleet-tracking.example fleetapi.example \
             fleetapp.example welrorex.com fleettrack.example fleettracker.example tracker.example \
             tracker-service.example tracking.example tracking-host.example fleetix.example; do
      echo "gis$n-app.$d"
    done
    echo "gis$n.tracking.example"
    echo "server$n.tracking.example"
  done
  for d in fleet fleettrack fleetapi fleet-tracker tracker tracking tracking-host telematics; do echo "gps.$d.example"; done
  echo gps-app.fleet.example     # the car list asked of the "gps" server (ListCars on the GPS platform)
  echo app1.tracker.example; echo app2.tracker.example; echo fleet.example; echo localhost
}

answers() { "$PY" -c "import urllib.request as u; u.urlopen('http://$ADDR/_/get_nbrgps.php', timeout=2).read()" 2>/dev/null; }

names > "$OUT/names.new"
if ! cmp -s "$OUT/names.new" "$OUT/names.txt" || [ ! -s "$OUT/server.pem" ] || [ ! -s "$OUT/truststore.jks" ]; then
  "$HERE/stop.sh" >/dev/null 2>&1 || true          # a running server would still hold the old certificate
  rm -f "$OUT/server.p12" "$OUT/server.pem" "$OUT/server.crt" "$OUT/truststore.jks"
  SAN="$(sed 's/^/dns:/' "$OUT/names.new" | paste -sd, -)"
  keytool -genkeypair -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=gis1-app.fleet.example" \
    -ext "SAN=$SAN" -keystore "$OUT/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
  openssl pkcs12 -in "$OUT/server.p12" -nodes -passin pass:changeit -out "$OUT/server.pem" 2>/dev/null \
    || openssl pkcs12 -legacy -in "$OUT/server.p12" -nodes -passin pass:changeit -out "$OUT/server.pem"
  keytool -exportcert -rfc -alias server -keystore "$OUT/server.p12" -storepass changeit -file "$OUT/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -alias server -file "$OUT/server.crt" -keystore "$OUT/truststore.jks" -storetype JKS \
    -storepass changeit >/dev/null 2>&1
  chmod 600 "$OUT/server.pem" "$OUT/server.p12"
fi
mv "$OUT/names.new" "$OUT/names.txt"
sed "s/^/$ADDR /" "$OUT/names.txt" > "$OUT/hosts"

if answers; then echo "replacement server already answers"; exit 0; fi
nohup "$PY" "$HERE/server.py" --bind "$ADDR" --cert "$OUT/server.pem" --out "$OUT" >> "$OUT/server.log" 2>&1 &
echo $! > "$OUT/server.pid"
for _ in $(seq 40); do
  if answers; then echo "replacement server started (pid $(cat "$OUT/server.pid"), log $OUT/server.log)"; exit 0; fi
  sleep 0.5
done
echo "replacement server did not answer; see $OUT/server.log" >&2
exit 1
