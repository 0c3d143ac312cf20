#!/bin/bash
# Prepares Android bits Maven can't: unpacks the AARs that maven-dependency-plugin
# copied to target/aar, makes their res/ digestible by Debian's aapt (v1),
# runs aapt to generate R.java (own package + every AAR package) and the binary
# resource APK for Robolectric, and merges every AAR's classes.jar into target/classes.
# usage: build-res.sh <basedir>
set -euo pipefail
B=${1:-.}; T=$B/target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-x" "$T/generated-sources/r" "$T/robolectric"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/robolectric" "$T/classes"
RES=(); PKGS=()
for f in "$T"/aar/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar-x/$n
  unzip -q -o "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -q -o "$d/classes.jar" -d "$T/classes"; fi
  PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  if [ -d "$d/res" ]; then
    # aapt2-only syntax -> aapt v1 syntax
    find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    rm -rf "$d"/res/*-v3[1-9]   # API 31+ qualifiers need a newer framework-res.apk
    find "$d/res" -path '*layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$B/src/test/AndroidManifest.xml" -S "$B/src/main/res" -S "$B/src/test/res" "${RES[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$EXTRA" \
  -F "$T/robolectric/resources.ap_"
