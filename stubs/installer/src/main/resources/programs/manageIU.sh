#!/bin/sh
# Stand-in for the deployment engine's unit manager: manageIU.sh -o create|delete -r ROOT -p PACKAGE records or
# removes the installable unit of ROOT (described by the PACKAGE file) under iu/; exit 0 on success.
while [ $# -gt 1 ]; do
  case "$1" in -o) op=$2 ;; -r) root=$2 ;; -p) pkg=$2 ;; esac
  shift 2
done
home=$(cd "$(dirname "$0")/.." && pwd)
entry="$home/iu/$(printf %s "$root" | cksum | cut -d' ' -f1).iu"
case "$op" in
  create)
    [ -f "$pkg" ] || { echo "The package file is not found: $pkg"; exit 2; }
    [ -f "$entry" ] && { echo "The unit of $root is already registered."; exit 3; }
    mkdir -p "$home/iu"
    printf 'root=%s\npackage=%s\n' "$root" "$pkg" > "$entry"
    echo "The unit of $root is registered." ;;
  delete)
    [ -f "$entry" ] || { echo "The unit of $root is not registered."; exit 4; }
    rm "$entry"
    echo "The unit of $root is removed." ;;
  *) echo "Usage: manageIU.sh -o create|delete -r root -p package"; exit 1 ;;
esac
