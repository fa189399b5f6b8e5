#!/usr/bin/env bash
# aapt.sh BASEDIR BUILDDIR FRAMEWORK "ATTRS TO STRIP": R.java for the app + every AAR package with a
# non-empty R.txt, and target/aapt/resources.ap_ for Robolectric.
set -euo pipefail
BASE=$1 TARGET=$2 FRAMEWORK=$3 STRIP=${4:-}
AARS=$TARGET/aar
OUT=$TARGET/aapt
GEN=$TARGET/generated-sources/aapt
rm -rf "$OUT" "$GEN"
mkdir -p "$OUT/res" "$GEN"
res_args=(-S "$BASE/src/main/res")   # first -S wins; libraries follow as overlays
pkgs=()
for d in "$AARS"/*/; do
  d=${d%/}
  [ -f "$d/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  if [ -n "$pkg" ] && [ -s "$d/R.txt" ]; then pkgs+=("$pkg"); fi
  if [ -d "$d/res" ]; then
    copy=$OUT/res/$(basename "$d")
    cp -r "$d/res" "$copy"
    # aapt v1 does not know aapt2's <id name="x"/> shorthand
    { grep -rl '<id name=' "$copy" || true; } | xargs -r sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item name="\1" type="id"/>#g'
    # Debian framework-res.apk is API 29: drop newer framework attrs (android:lStar, API 31)
    for a in $STRIP; do
      { grep -rl "name=\"$a\"" "$copy" || true; } | xargs -r sed -i "\#<attr name=\"$a\"/>#d"
    done
    res_args+=(-S "$copy")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -A "$BASE/src/main/assets" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$OUT/resources.ap_"
