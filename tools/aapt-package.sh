#!/usr/bin/env bash
# Android resources for a plain-Maven + Robolectric build, with Debian's aapt (v1, Android 10).
#  1. unzips every AAR copied by maven-dependency-plugin (<aar-files>/main/*.aar -> <aars>/<name>/,
#     <aar-files>/test/*.aar -> <aars-test>/<name>/); their classes.jar are extracted by antrun later
#  2. aapt: app res (first = highest priority) + every AAR's res/ -> one resource APK,
#     R.java for the manifest package + one R.java per AAR package that has resources and per extra package
# Usage: aapt-package.sh <manifest> <app-res> <aar-files> <aars> <aars-test> <gen-java-dir> <out-apk> [<assets-dir>] [<pkg:pkg>]
# Env:   AAPT (default: aapt), ANDROID_FRAMEWORK_RES (default: Debian's framework-res.apk)
set -euo pipefail

MANIFEST=$1 APP_RES=$2 AAR_FILES=$3 AARS=$4 AARS_TEST=$5 GEN=$6 APK=$7 ASSETS=${8:-} EXTRA_PKGS=${9:-}
AAPT=${AAPT:-aapt}
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

if ! command -v "$AAPT" >/dev/null 2>&1 || [ ! -f "$FW" ]; then
  echo "aapt-package.sh: needs '$AAPT' and $FW -> apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

explode() { # <dir with *.aar> <dest root> [<dir whose *.aar to skip>]
  rm -rf "$2"; mkdir -p "$2"
  [ -d "$1" ] || return 0
  local src; src=$(cd "$1" && pwd)
  for aar in "$src"/*.aar; do
    [ -e "$aar" ] || continue
    local name; name=$(basename "$aar" .aar)
    # test scope = everything; keep only the test-only AARs (e.g. androidx.test:monitor)
    if [ -n "${3:-}" ] && [ -e "$3/$name.aar" ]; then continue; fi
    mkdir -p "$2/$name"
    (cd "$2/$name" && jar xf "$aar")
  done
}
explode "$AAR_FILES/main" "$AARS"
explode "$AAR_FILES/test" "$AARS_TEST" "$AAR_FILES/main"

res_args=(-S "$APP_RES")
pkgs=()
[ -n "$EXTRA_PKGS" ] && pkgs+=("$EXTRA_PKGS")
for dir in "$AARS"/*/; do
  dir=${dir%/}
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(tr '\n' ' ' < "$dir/AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 does not know the <id name=".."/> shorthand (aapt2 does): rewrite to <item type="id" ../>
    find "$dir/res" -path '*/values*/*.xml' -exec \
      sed -i -E 's#<id([[:space:]]+name="[^"]*")[[:space:]]*/>#<item type="id"\1/>#g' {} +
    res_args+=(-S "$dir/res")
  fi
  # a library's compiled code references <its package>.R only if it has resources (non-empty R.txt)
  if [ -n "$pkg" ] && [ -s "$dir/R.txt" ]; then
    pkgs+=("$pkg")
  fi
done

extra=()
# assets go into the APK too (Robolectric 4.18 reads assets from android_resource_apk)
if [ -n "$ASSETS" ] && [ -d "$ASSETS" ]; then
  extra+=(-A "$ASSETS")
fi
if [ ${#pkgs[@]} -gt 0 ]; then
  extra+=(--extra-packages "$(IFS=:; echo "${pkgs[*]}")")
fi

rm -rf "$GEN"
mkdir -p "$GEN" "$(dirname "$APK")"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" -I "$FW" "${res_args[@]}" "${extra[@]}" -J "$GEN" -F "$APK"
