#!/usr/bin/env bash
# Puts the unpacked AARs' classes on the class path (target/classes) and makes R and the resources
# .ap_ with aapt from src/main/res and every AAR's res, for the compilers and for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
target=$PWD/target
mkdir -p "$target/classes/com/android/tools" "$target/generated-sources/r"
res=(-S src/main/res)
packages=()
for file in "$target"/aars/*.aar; do
  aar=${file%.aar}/
  if [ "$file" -nt "$aar" ]; then
    rm -rf "$aar" && unzip -qo "$file" -d "$aar"
    # aapt reads <id name=".."/> only in its older form
    [ -d "$aar/res" ] && find "$aar/res" -name '*.xml' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  fi
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    # zxing-lite's scanner screen is replaced by the stand-in in stubs/ (it needs CameraX, not served)
    [ -f "$jar" ] && unzip -qo "$jar" -x 'com/king/zxing/CaptureActivity*' -d "$target/classes" 2>/dev/null
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
    res+=(-S "$aar/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -n 1)")
  fi
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=com.yn.blockchainproject
PROPS
