#!/usr/bin/env bash
# Build step run by Maven (generate-sources / generate-test-sources): unpacks the AARs that
# copy-dependencies put under target/aars, runs Debian's aapt to make the R classes and the
# resources apk, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
mode=${1:-main}
T=$(realpath -m "${2:-target}")
if [ "$mode" = test ]; then
  for a in $T/aars/test/*/*.aar; do [ -e "$a" ] && [ ! -d "$T/aars/main/$(basename "$(dirname "$a")")" ] && unzip -qo "$a" classes.jar -d "$T/aar-test-tmp" && unzip -qo "$T/aar-test-tmp/classes.jar" -d $T/test-classes -x 'META-INF/*' 2>/dev/null || true; done
  mkdir -p $T/test-classes/com/android/tools
  printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dorsanix.portal\n' \
    "$PWD/src/main/AndroidManifest.xml" "$T/app-resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
  exit 0
fi
res=(-S src/main/res) pkgs=com.dorsanix.union
mkdir -p $T/classes $T/aar
for a in $T/aars/main/*/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  rm -rf "$d"; unzip -qo "$a" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml -d "$d" 2>/dev/null || true
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -e "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' 2>/dev/null || true; done
  if [ -d "$d/res" ]; then
    find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    res+=(-S "$d/res")
    pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  fi
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" -A src/main/assets \
  --extra-packages "$pkgs" -J $T/generated-sources/r -F $T/app-resources.ap_
