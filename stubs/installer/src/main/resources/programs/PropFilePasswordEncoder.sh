#!/bin/sh
# Stand-in for the application server's property-file password encoder: PropFilePasswordEncoder.sh FILE KEY
# replaces the plain value of KEY in FILE by its encoded form {b64}<base64>.
[ $# -eq 2 ] || { echo "Usage: PropFilePasswordEncoder.sh file key"; exit 1; }
[ -f "$1" ] || { echo "File not found: $1"; exit 2; }
home=$(cd "$(dirname "$0")/.." && pwd)
. "$home/bin/common.sh"
value=$(prop "$1" "$2")
case "$value" in "{b64}"*) echo "The value of $2 is already encoded."; exit 0 ;; esac
encoded="{b64}$(printf %s "$value" | base64 -w0)"
awk -v k="$2" -v v="$encoded" 'index($0, k "=") == 1 { print k "=" v; next } { print }' "$1" > "$1.new" && mv "$1.new" "$1"
echo "The value of $2 in $1 is encoded."
