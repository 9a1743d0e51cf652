#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the support library AARs onto the class path,
# runs Debian's aapt for R and the resource package, and writes Robolectric's test_config.properties.
set -euo pipefail
t="$PWD/target"
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" src/main/assets
res=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar)
  unzip -qo "$a" -d "$t/aar/$n"
  case "$n" in androidx.test*) dest="$t/test-classes" ;; *) dest="$t/classes" ;; esac
  if [ -f "$t/aar/$n/classes.jar" ]; then unzip -qo "$t/aar/$n/classes.jar" -d "$dest" -x 'META-INF/*'; fi
  if [ -d "$t/aar/$n/res" ] && [ -n "$(ls -A "$t/aar/$n/res")" ]; then res+=(-S "$t/aar/$n/res"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
  -F "$t/resources.ap_" \
  --extra-packages android.support.v7.appcompat:android.support.coordinatorlayout:android.support.compat
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.company.cuobuliao
PROPS
