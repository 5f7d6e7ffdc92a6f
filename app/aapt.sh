#!/usr/bin/env bash
# Compiles the app's resources with every AAR's res/ through Debian's aapt: R.java for the app and
# each library package into target/generated-sources/r, the resource table into
# target/resources.ap_, and the properties by which Robolectric finds them.
set -euo pipefail
app=$(cd "$(dirname "$0")" && pwd); root="$app/.."; target="$app/target"
gen="$target/generated-sources/r"; rm -rf "$gen"; mkdir -p "$gen"
args=(); pkgs=()
for d in "$root"/libs/target/aars/*/; do
  [ -d "$d/res" ] && args+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$d/res" ] && pkgs+=("$p")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$gen" \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}"):com.tencent.liteav.trtcaudiocalldemo:io.rong.imkit:com.yalantis.ucrop" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.yx.hospitalonline
PROPS
