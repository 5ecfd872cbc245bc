#!/usr/bin/env bash
# Starts the web application in Jetty 9.4 (jetty-runner): both editions, /AnalyticsWebUI and
# /AnalyticsWebUIPower, on one port of this machine, against the data mart the installer made.
# Usage: 002_ibm/bin/start-webui.sh [port] [both|vmware|power]     (after mvn -B verify)
# Settings (environment): WEBUI_HOME, the console home it makes (default 002_ibm/target/console);
# TADFDCDB_IPADDRESS, TADFDCDB_PORT, TADFDCDB_NAME, TADFDCDB_SCHEMA, TADFDCDB_USER,
# TADFDCDB_PASSWORD, the data mart written to the console's dbinstaller.cfg files (defaults: the
# installer's, localhost 50000 TADFDCDB TADFDC db2inst1); DB_DATA_DIR for the database stand-in.
set -euo pipefail
target="$(cd "$(dirname "$0")/../target" && pwd)"
port="${1:-9080}"
edition="${2:-both}"
home="${WEBUI_HOME:-$target/console}"

# The console home the provider servlets read: <home>/installedDashboards/<dashboard>/<cfg>, found
# from a working directory under <home>/profiles.
cfg() {
  mkdir -p "$home/installedDashboards/$1"
  cat > "$home/installedDashboards/$1/$2" <<CFG
TADFDCDB_IPADDRESS=${TADFDCDB_IPADDRESS:-localhost}
TADFDCDB_PORT=${TADFDCDB_PORT:-50000}
TADFDCDB_NAME=${TADFDCDB_NAME:-TADFDCDB}
TADFDCDB_SCHEMA=${TADFDCDB_SCHEMA:-TADFDC}
TADFDCDB_USER=${TADFDCDB_USER:-db2inst1}
TADFDCDB_PASSWORD=${TADFDCDB_PASSWORD:-db2inst1}
CFG
}
cfg com.ibm.tivoli.cpdash dbinstaller.cfg
cfg com.ibm.tivoli.cppowervm dbinstaller_power.cfg
mkdir -p "$home/profiles/WebUIProfile"
cd "$home/profiles/WebUIProfile"

contexts=()
[ "$edition" = power ] || contexts+=(--path /AnalyticsWebUI "$target/AnalyticsWebUI.war")
[ "$edition" = vmware ] || contexts+=(--path /AnalyticsWebUIPower "$target/AnalyticsWebUIPower-power.war")
exec java -jar "$target/jetty-runner.jar" --port "$port" "${contexts[@]}"
