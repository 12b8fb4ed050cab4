#!/usr/bin/env bash
# Does what Gradle's Android plugin would: unpacks the AARs that Maven resolved (classes into
# target/classes, or target/test-classes for test-only ones), links the app's and the AARs'
# resources with Debian's aapt into R classes and the resource package Robolectric loads, and
# writes Robolectric's test_config.properties.
set -euo pipefail
base="$1"
target="$base/target"
aars="$target/aars"
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$aars" "$target/generated-sources/r"
mkdir -p "$aars" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
unpack() { # unpack <aar> <classes dir>
    local aar="$1" out="$2" dir
    dir="$aars/$(basename "$aar" .aar)"
    [ -d "$dir" ] && return 0
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}
for aar in $(tr ':' '\n' < "$target/classpath-compile.txt" | grep '\.aar$'); do
    unpack "$aar" "$target/classes"
done
for aar in $(tr ':' '\n' < "$target/classpath-test.txt" | grep '\.aar$'); do
    unpack "$aar" "$target/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" -I "$framework" \
    -J "$target/generated-sources/r" --extra-packages "$extra" \
    -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=talronix.wephrms
EOF
