#!/usr/bin/env bash
# Generates R.java with Debian's aapt from the app's and the support libraries' resources,
# puts the libraries' classes on the class path and tells Robolectric where the resources are.
# Usage: android-resources.sh <basedir> <build dir>
set -euo pipefail
base=$1
build=$2
framework=/usr/share/android-framework-res/framework-res.apk
manifest=$base/src/main/AndroidManifest.xml

res_args=(-S "$base/src/main/res")
packages=()
for scope in main test; do
    for aar in "$build"/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
            res_args+=(-S "$dir/res")
        fi
        if [ -s "$dir/R.txt" ]; then
            packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
        classes=$build/classes
        [ $scope = test ] && classes=$build/test-classes
        mkdir -p "$classes"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -e "$jar" ] && unzip -q -o "$jar" -d "$classes"
        done
    done
done

mkdir -p "$build/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$manifest" "${res_args[@]}" -A "$base/src/main/assets" \
    -I "$framework" -J "$build/generated-sources/r" --extra-packages "$extra" -F "$build/resources.ap_"

config=$build/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<END
android_merged_manifest=$manifest
android_resource_apk=$build/resources.ap_
android_custom_package=com.velradex.make.me.smart
END
