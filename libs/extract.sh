#!/usr/bin/env bash
# Unpacks each AAR copied to $1/aar-files: its classes.jar into $1/classes (the module's jar),
# and its res/values/values.xml and manifest into $1/aars/<name>/ for the app's resource step.
set -euo pipefail
target=$1
mkdir -p "$target/classes" "$target/aars"
for aar in "$target"/aar-files/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aars/$name"
  rm -rf "$dir" && mkdir -p "$dir"
  (cd "$dir" && jar xf "$aar" classes.jar res/values/values.xml AndroidManifest.xml)
  if [ -f "$dir/classes.jar" ]; then
    (cd "$target/classes" && jar xf "$dir/classes.jar" && rm -f META-INF/MANIFEST.MF)
  fi
done
