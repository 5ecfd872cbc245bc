#!/usr/bin/env bash
# Starts the web application in Jetty 9.4 (jetty-runner): both editions, /AnalyticsWebUI and
# /AnalyticsWebUIPower, on one port of this machine, against the data mart the installer made.
# Usage: 002_ibm/bin/start-webui.sh [port] [both|vmware|power] [https port]     (after mvn -B verify)
# With an https port it also serves https there (keystore <console home>/webui.p12 for localhost, made once,
# and trusted by the web application) and, with the Power edition, the workload estimator stand-in at /wle
# (stubs/estimator/target/wle.war), which the Power edition reaches on the request's https host and port.
# Settings (environment): WEBUI_HOME, the console home it makes (default 002_ibm/target/console);
# DB_DATA_DIR for the database stand-in. Each edition's data mart is the one its database.properties
# names (the installer's: TADFDCDB, and TADFDCPW for Power); the console's cfg files are written from it.
set -euo pipefail
module="$(cd "$(dirname "$0")/.." && pwd)"
target="$module/target"
port="${1:-9080}"
edition="${2:-both}"
home="${WEBUI_HOME:-$target/console}"

# The console home the provider servlets read: <home>/installedDashboards/<dashboard>/<cfg>, found
# from a working directory under <home>/profiles.
cfg() {
  p() { sed -n "s/^$1=//p" "$props"; }
  props="$module/../$3/database.properties"
  mkdir -p "$home/installedDashboards/$1"
  cat > "$home/installedDashboards/$1/$2" <<CFG
TADFDCDB_IPADDRESS=$(p server)
TADFDCDB_PORT=$(p port)
TADFDCDB_NAME=$(p db)
TADFDCDB_SCHEMA=$(p schema)
TADFDCDB_USER=$(p username)
TADFDCDB_PASSWORD=$(p password)
CFG
}
cfg com.ibm.tivoli.cpdash dbinstaller.cfg 001_ibm/src/main/resources
cfg com.ibm.tivoli.cppowervm dbinstaller_power.cfg 002_ibm/src/main/power/WEB-INF/classes
mkdir -p "$home/profiles/WebUIProfile"
cd "$home/profiles/WebUIProfile"
# The console's REST provider registry the loaders read (stubs/restprovider): the monitoring REST
# stand-in with its sample settings (stubs/monitoring/sample/monitoring.properties), unless one is there.
m="$module/../stubs/monitoring/sample/monitoring.properties"
[ -f providers.properties ] || cat > providers.properties <<PROV
providers=dm
provider.dm.id=$(sed -n 's/^provider.id=//p' "$m")
provider.dm.label=DM Loader Provider
provider.dm.baseURL=http://localhost:$(sed -n 's/^port=//p' "$m")$(sed -n 's/^basePath=//p' "$m")
provider.dm.username=$(sed -n 's/^user=//p' "$m")
provider.dm.password=$(sed -n 's/^password=//p' "$m")
PROV

contexts=()
[ "$edition" = power ] || contexts+=(--path /AnalyticsWebUI "$target/AnalyticsWebUI.war")
[ "$edition" = vmware ] || contexts+=(--path /AnalyticsWebUIPower "$target/AnalyticsWebUIPower-power.war")
jvm=()
if [ -n "${3:-}" ]; then
  ks="$home/webui.p12"
  [ -f "$ks" ] || keytool -genkeypair -alias webui -keyalg RSA -keysize 2048 -validity 3650 -storetype PKCS12 \
    -keystore "$ks" -storepass webuipw -dname CN=localhost -ext SAN=dns:localhost,ip:127.0.0.1 >/dev/null
  jvm=(-Dwebui.port="$port" -Dwebui.httpsPort="$3" -Dwebui.keystore="$ks" -Dwebui.keystorePassword=webuipw
    -Djavax.net.ssl.trustStore="$ks" -Djavax.net.ssl.trustStorePassword=webuipw)
  contexts=(--config "$module/bin/jetty-https.xml" "${contexts[@]}")
  [ "$edition" = vmware ] || contexts+=(--path /wle "$module/../stubs/estimator/target/wle.war")
fi
exec java "${jvm[@]}" -jar "$target/jetty-runner.jar" --port "$port" "${contexts[@]}"
