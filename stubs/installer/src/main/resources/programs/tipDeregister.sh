#!/bin/sh
# Stand-in for the portal's product deregistration: tipDeregister.sh KEY removes registry/KEY.properties; exit 4
# when the product is not registered.
[ $# -eq 1 ] || { echo "Usage: tipDeregister.sh key"; exit 2; }
home=$(cd "$(dirname "$0")/.." && pwd)
[ -f "$home/registry/$1.properties" ] || { echo "Product $1 is not registered."; exit 4; }
rm "$home/registry/$1.properties"
echo "Product $1 is deregistered."
