#!/bin/bash
# Starts the example install on the stand-in installer host (after `mvn -B verify`):
#   bash stubs/installer/example.sh [WORK] [silent] [gui] [console] [actions]
# WORK (default ./installer-example) is made anew. The databases live on the database stand-in under
# WORK/db: TADFDC with the planner's table, and EMPTYDB without it. With no display the window opens on a
# virtual one (xvfb-run); the console panels read from this terminal.
set -euo pipefail
root=$(cd "$(dirname "$0")/../.." && pwd)
work=$(realpath -m "${1:-installer-example}")
[ $# -gt 0 ] && shift
rm -rf "$work"
mkdir -p "$work/db"
export DB_DATA_DIR="$work/db" PATH="$root/stubs/bin:$PATH"
{
  db2 create database TADFDC
  db2 connect to TADFDC
  db2 "create schema TADFDC"
  db2 "create table TADFDC.CFG_PHYSICAL_SERVER (ID INT)"
  db2 terminate
  db2 create database EMPTYDB
} > "$work/db/setup.log"
cp="$root/011_panels/target/classes:$root/012_common/target/classes:$root/013_actions/target/classes"
cp="$cp:$(cat "$root/011_panels/target/classpath.txt")"
run=(java -cp "$cp" dcplanner.installer.Example "$work" "$@")
if [ -z "${DISPLAY:-}" ]; then
  run=(xvfb-run -a "${run[@]}")
fi
"${run[@]}"
