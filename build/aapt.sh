#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after the AARs are copied into target/aar-files:
# unpacks them into target/aars, puts each AAR's classes into target/classes, makes R for the app and for every AAR package
# and the resource package (.ap_) with Debian's aapt, and writes the file through which
# Robolectric finds them. Argument: the framework-res.apk that aapt links against.
set -euo pipefail
framework=$1
cd "$(dirname "$0")/.."
top=$(pwd)
gen=target/generated-sources/r
mkdir -p "$gen" target/aars target/classes target/test-classes/com/android/tools src/main/assets
for file in target/aar-files/*.aar; do
    dir=target/aars/$(basename "$file" .aar)
    [ -d "$dir" ] || unzip -qo "$file" -d "$dir"
done
res_args=()
packages=()
for aar in target/aars/*/; do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d target/classes -x 'META-INF/*'
    [ -d "$aar/res" ] || continue
    # aapt 1 rejects <id name="x"/> in values files, and the framework here has no android:lStar.
    find "$aar/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e '/<attr name="android:lStar"\/>/d' {} +
    res_args+=(-S "$aar/res")
    packages+=("$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A src/main/assets -I "$framework" --extra-packages "$extra" -J "$gen" -F target/remind.ap_
# core's colour-list inflater reads ColorStateListItem_android_lStar: the same index as lStar.
sed -i -E 's#^([[:space:]]*)public static (final )?int ColorStateListItem_lStar([[:space:]]*)=([[:space:]]*)([0-9]+);#&\n\1public static \2int ColorStateListItem_android_lStar=\5;#' \
    "$gen/androidx/core/R.java"
cat > target/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$top/target/remind.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_custom_package=com.priletor.remind
PROPS
