#!/usr/bin/env bash
# Android build step that Maven lacks: puts the classes of the AARs that maven-dependency-plugin
# copied into target/aars on the class path, and runs Debian's aapt over the app's resources and
# every AAR's, writing R for each package and the resource APK that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$(pwd)
gen=target/generated-sources/r
mkdir -p target/classes target/test-classes/com/android/tools "$gen" src/main/assets
res=()
pkgs=com.zalrenex.maas360.android.richtexteditor
for a in target/aars/*.aar; do
  d=${a%.aar}/
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  case "$d" in
    *.monitor-*|*.espresso-*) out=target/test-classes ;;
    *) out=target/classes
       [ -d "${d}res" ] && res+=(-S "${d}res")
       pkg=$(grep -o 'package="[^"]*"' "${d}AndroidManifest.xml" | head -1 | cut -d'"' -f2)
       pkgs="$pkgs:$pkg" ;;
  esac
  for j in "${d}classes.jar" "${d}"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I "${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}" \
  -J "$gen" -F target/resources.ap_ --extra-packages "$pkgs"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/target/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.briravel.briravel
PROPS
