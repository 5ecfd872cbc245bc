#!/bin/sh
# Stand-in for the application server's scripting client, as far as a credentials check goes:
# wsadmin.sh -profileName P -javaoption -Dcom.ibm.SOAP.ConfigURL=file:PROPS -c exit
# connects to the profile's server (running when logs/<server>/<server>.pid exists) with the user and password of
# PROPS and answers WASX7209I (connected), WASX7023E (no server running) or WASX7246E (authentication failure).
home=$(cd "$(dirname "$0")/.." && pwd)
. "$home/bin/common.sh"
props=
while [ $# -gt 0 ]; do
  case "$1" in
    -javaoption) shift; case "$1" in -Dcom.ibm.SOAP.ConfigURL=file:*) props=$(echo "${1#*=file:}" | sed 's/ *$//') ;; esac ;;
    -profileName|-c) shift ;;
  esac
  shift
done
[ -f "$props" ] || { echo "The client properties file is not found: $props"; exit 1; }
server=$(ls "$home"/logs/*/*.pid 2>/dev/null | head -1)
if [ -z "$server" ]; then
  echo "WASX7023E: Error creating the SOAP connection to host localhost: no server of this profile is running."
  exit 105
fi
server=$(basename "$server" .pid)
if ! credentials_ok "$props"; then
  echo "WASX7246E: Cannot establish the SOAP connection to host localhost because of an authentication failure."
  exit 105
fi
echo "WASX7209I: Connected to process $server on node localhost using the SOAP connector."
