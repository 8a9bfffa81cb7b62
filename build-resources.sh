#!/bin/bash
# Unpacks the AARs that Maven lists, puts their classes on the class paths and compiles the app's
# resources together with theirs by aapt (R.java for every package and the resource APK).
# Arguments: build directory, framework-res.apk, folder for the generated R files.
set -e
target="$1"; framework="$2"; rdir="$3"
base="$(cd "$(dirname "$0")" && pwd)"
aars="$target/aars"
mkdir -p "$aars" "$target/classes" "$target/test-classes" "$rdir"

unpack() { # list file, folder that takes the classes
    for aar in $(tr ':' ' ' < "$1"); do
        local artifact_dir group name
        artifact_dir="$(dirname "$(dirname "$aar")")"
        group="$(basename "$(dirname "$artifact_dir")")"
        name="$aars/$group-$(basename "$artifact_dir")"
        if [ ! -d "$name" ]; then
            unzip -qo "$aar" -d "$name"
            for jar in "$name"/classes.jar "$name"/libs/*.jar; do
                [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]; }
            done
        fi
        echo "$name"
    done
}

compile_aars=$(unpack "$target/aars-compile.txt" "$target/classes")
unpack "$target/aars-test.txt" "$target/test-classes" > /dev/null

res_args=(); packages=()
for dir in $compile_aars; do
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done

aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" -I "$framework" -J "$rdir" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
