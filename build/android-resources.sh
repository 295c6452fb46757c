#!/usr/bin/env bash
# The Android build step that Maven lacks, run by pom.xml before compiling: puts each AAR's classes
# on the classpath, compiles the app's resources with the AARs' by Debian's aapt (R for the app's
# package and every library package), and tells Robolectric where the compiled resources are.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
aars=$target/aars
mkdir -p "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res=()
packages=com.blacksquircle.ui.editorkit
for file in "$aars"/*.aar; do
  aar=${file%.aar}
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  if [ -f "$aar/classes.jar" ]; then
    unzip -qo "$aar/classes.jar" -d "$target/classes"
  fi
  if [ -d "$aar/res" ]; then
    res+=(-S "$aar/res")
  fi
  packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)
done

# aapt v1 takes ids declared as items only.
sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' "$aars"/*/res/values/values.xml
# aapt reads Debian's framework-res (API 29), which has no android:lStar: core keeps its own attribute,
# under the name that gives the field ColorStateListItem_android_lStar its classes read.
sed -i 's|<attr name="android:lStar"/>|<attr format="float" name="android_lStar"/>|' "$aars"/core-1.*[0-9]/res/values/values.xml

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$target/generated-sources/r" --extra-packages "$packages" \
  -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.lorvirio.lorvirio
PROPS
