#!/usr/bin/env bash
# Unpacks the AndroidX AARs that Maven copied to target/aar (classes onto the class path, res/ for
# aapt), then runs Debian's aapt: R for the app and each library package, and the resource package
# that Robolectric loads.
set -euo pipefail
target=$1
framework=$2
top=$(cd "$(dirname "$0")/.." && pwd)
res_args=()
packages=()
for scope in main test; do
    out=$target/classes
    [ $scope = test ] && out=$target/test-classes
    mkdir -p "$out"
    for aar in "$target"/aar/$scope/*.aar; do
        name=$(basename "$aar" .aar)
        # Test scope takes only the AARs that the main scope does not have already.
        [ $scope = test ] && [ -e "$target/aar/main/$name.aar" ] && continue
        dir=$target/aar/unpacked/$name
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -qo "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d "$out"
        done
        [ $scope = test ] && continue
        if [ -d "$dir/res" ]; then
            # aapt 10 reads <id name="x"/> in values files only as <item type="id" name="x"/>.
            find "$dir/res" -path '*/values*' -name '*.xml' -exec \
                sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res_args[@]}" \
    -I "$framework" -J "$target/generated-sources/r" \
    --custom-package com.fendaro.voicetuner --extra-packages "$extra" \
    -F "$target/resources.ap_"
