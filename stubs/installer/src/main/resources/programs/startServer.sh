#!/bin/sh
# Stand-in for the application server's start command: startServer.sh SERVER marks the server running
# (logs/SERVER/SERVER.pid) and answers ADMU3000I, or ADMU3027E when it already runs.
[ $# -ge 1 ] || { echo "Usage: startServer.sh server"; exit 1; }
home=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$home/logs/$1"
if [ -f "$home/logs/$1/$1.pid" ]; then
  echo "ADMU3027E: An instance of the server may already be running: $1"
  exit 255
fi
echo $$ > "$home/logs/$1/$1.pid"
echo "ADMU3000I: Server $1 is started; process id is $$"
