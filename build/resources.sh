#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar, builds R.java and the resource package
# (target/app.ap_) with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
framework=$1
t=target/aar
rm -rf "$t/unpacked" "$t/classes" "$t/test-classes" target/generated-sources/r target/assets
mkdir -p "$t/unpacked" "$t/classes" "$t/test-classes" target/generated-sources/r target/assets target/test-classes/com/android/tools
res=()
packages=()
for aar in "$t"/main/*.aar "$t"/test/*.aar; do
  [ -f "$aar" ] || continue
  d="$t/unpacked/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  out="$t/classes"
  case "$aar" in "$t"/test/*) out="$t/test-classes" ;; esac
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
  done
  [ -d "$d/assets" ] && cp -r "$d/assets/." target/assets/
  if [ "$out" = "$t/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
cp -r src/main/assets/. target/assets/
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J target/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" -A target/assets --extra-packages "$extra" -I "$framework" -F target/app.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/target/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/target/assets
android_custom_package=com.production.qtsouq
PROPS
