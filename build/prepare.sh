#!/usr/bin/env bash
# Android side of the Maven build (generate-sources):
#  - unpacks each AAR (copied to target/aars by maven-dependency-plugin) and puts its classes.jar
#    and libs/*.jar into target/classes;
#  - patches library values files for Debian's aapt v1 and runs aapt, which writes R (app and
#    library packages) into target/generated-sources/r and the resource package Robolectric reads;
#  - builds the resource package again under each branding overlay the tests use
#    (target/resources-<branding>.ap_, for the tests that run under that branding);
#  - writes Robolectric's test_config.properties;
#  - builds the native stand-ins of stubs/native with gcc into target/native.
# Argument 1: the branding (WG_WEB default); branding/<name>/res overlays src/main/res.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
BRANDING=${1:-WG_WEB}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r $T/aar $T/native

res_args=()
pkgs=()
for aar in $T/aars/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  d=$T/aar/$name
  if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    if [ -d "$d/res" ]; then
      for f in $(grep -rlE '<id name=|android:lStar' "$d/res" --include=*.xml || true); do
        sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g; s#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' "$f"
      done
    fi
    touch "$d"
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d $T/classes; fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res_args+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    # the tree carries its own androidx.recyclerview.R
    if [ -n "$p" ] && [ "$p" != androidx.recyclerview ]; then pkgs+=("$p"); fi
  fi
done

# AARs only the tests need (androidx.test's monitor for Robolectric): classes into target/test-classes
for aar in $T/aars-test/*.aar; do
  [ -e "$aar" ] || continue
  [ -e "$T/aars/$(basename "$aar")" ] && continue
  unzip -q -o -d $T/test-classes "$aar" classes.jar && unzip -q -o $T/test-classes/classes.jar -d $T/test-classes && rm $T/test-classes/classes.jar
done

overlay=()
if [ "$BRANDING" != WG_WEB ] && [ -d "branding/$BRANDING/res" ]; then overlay=(-S "branding/$BRANDING/res"); fi

extra=$(IFS=:; echo "${pkgs[*]:-}")
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${overlay[@]}" -S src/main/res "${res_args[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r ${extra:+--extra-packages "$extra"} \
  -F $T/resources.ap_
# the same resources under a branding's overlay, for tests that run under it (same names, same ids)
for b in WG_EBELL WG_KPS WG_MARTEYE; do
  aapt package -f --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S "branding/$b/res" -S src/main/res "${res_args[@]}" \
    -I $FRAMEWORK ${extra:+--extra-packages "$extra"} -F $T/resources-$b.ap_
done

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.obvito.WebEye
PROPS

# native stand-ins: stubs/native/<lib>/*.c -> target/native/lib<lib>.so
JH=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
for dir in stubs/native/*/; do
  [ -d "$dir" ] || continue
  lib=$(basename "$dir")
  out=$T/native/lib$lib.so
  if [ ! -f "$out" ] || [ -n "$(find "$dir" stubs/native/*.h -newer "$out" -type f)" ]; then
    gcc -shared -fPIC -O2 -I"$JH/include" -I"$JH/include/linux" -o "$out" "$dir"/*.c -lpthread -lm
  fi
done
