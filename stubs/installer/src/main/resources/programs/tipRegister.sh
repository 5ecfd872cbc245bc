#!/bin/sh
# Stand-in for the portal's product registration: tipRegister.sh KEY NAME LOCATION VERSION TYPE none records the
# product in registry/KEY.properties; exit 0 on success.
[ $# -eq 6 ] || { echo "Usage: tipRegister.sh key name location version type none"; exit 2; }
home=$(cd "$(dirname "$0")/.." && pwd)
[ -d "$3" ] || { echo "The install location does not exist: $3"; exit 3; }
mkdir -p "$home/registry"
printf 'name=%s\nlocation=%s\nversion=%s\ntype=%s\n' "$2" "$3" "$4" "$5" > "$home/registry/$1.properties"
echo "Product $1 ($2 $4) is registered."
