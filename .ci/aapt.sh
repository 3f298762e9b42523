#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes.jar into the class folders) and runs Debian's aapt over
# the app's res/ and every AAR's res/: it writes R for the app and each library package, and
# target/resources.ap_ that Robolectric loads.
set -euo pipefail
target=$1
gen=$2
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$gen" "$target/classes" "$target/test-classes"
res_args=()
packages=()
unpack() {   # folder of aars, class folder
    for aar in "$1"/*.aar; do
        [ -e "$aar" ] || continue
        name=$(basename "$aar" .aar)
        dir="$target/aar-unpacked/$name"
        [ -d "$dir" ] && continue
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$2"
        if [ "$2" = "$target/classes" ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            [ -n "$pkg" ] && packages+=("$pkg")
        fi
    done
}
rm -rf "$target/aar-unpacked"
unpack "$target/aars" "$target/classes"
unpack "$target/aars-test" "$target/test-classes"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -m -f --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$extra" \
    -J "$gen" -F "$target/resources.ap_"
