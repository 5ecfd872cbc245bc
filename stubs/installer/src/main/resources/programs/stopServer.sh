#!/bin/sh
# Stand-in for the application server's stop command: stopServer.sh SERVER needs the administrator's user and
# encoded password in properties/soap.client.props; it marks the server stopped and answers ADMU4000I, or
# ADMU0509I when it is not running.
[ $# -ge 1 ] || { echo "Usage: stopServer.sh server"; exit 1; }
home=$(cd "$(dirname "$0")/.." && pwd)
. "$home/bin/common.sh"
if [ ! -f "$home/logs/$1/$1.pid" ]; then
  echo "ADMU0509I: The server $1 cannot be reached. It appears to be stopped."
  exit 246
fi
if ! credentials_ok "$home/properties/soap.client.props"; then
  echo "ADMU0111E: Program exiting with error: the user and password of soap.client.props are refused."
  exit 255
fi
rm -f "$home/logs/$1/$1.pid"
echo "ADMU4000I: Server $1 stop completed."
