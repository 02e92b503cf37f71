#!/usr/bin/env bash
# Resource step: aapt v1 links the app's resources with the values of every unpacked AAR,
# writes R for the app and the libraries' packages, the resource apk and Robolectric's config.
# Usage: aapt.sh <src/main> <libs/target/aars> <target> <framework-res.apk>
set -euo pipefail
main=$1; aars=$2; target=$3; framework=$4
libres="$target/aar-res"; rdir="$target/generated-sources/r"
rm -rf "$libres" "$rdir" && mkdir -p "$libres" "$rdir" "$target/test-classes/com/android/tools"
args=(); packages=()
for dir in "$aars"/*/; do
  name=$(basename "$dir")
  [ -f "$dir/AndroidManifest.xml" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && packages+=("$pkg")
  if [ -f "$dir/res/values/values.xml" ]; then
    mkdir -p "$libres/$name/values"
    # aapt v1 reads neither <id name=".."/>, a format on a framework attr in a styleable, nor lStar.
    sed -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
        -e '/android:lStar/d' \
        -e '/<attr [^>]*name="android:/s/ format="[^"]*"//' \
        "$dir/res/values/values.xml" > "$libres/$name/values/values.xml"
    args+=(-S "$libres/$name")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^app\.k9cineblog\.android$' | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  -I "$framework" -J "$rdir" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=app.k9cineblog.android
PROPS
