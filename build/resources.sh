#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (target/aar/main, target/aar/test), puts their classes on the
# class path (the test ones apart, so that surefire does not scan them for tests) and compiles the
# app's resources with Debian's aapt: R for the app and for every library package, and the
# resource package that Robolectric loads through test_config.properties.
set -euo pipefail
target="$1"
out="$target/aar/unpacked"
rm -rf "$out" "$target/generated-sources/r" "$target/test-aar-classes"
mkdir -p "$out" "$target/classes" "$target/test-aar-classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=()
pkgs=()
for kind in main test; do
    classes="$target/classes"
    [ "$kind" = test ] && classes="$target/test-aar-classes"
    for aar in "$target/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$out/$(basename "$aar" .aar)"
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$classes"; fi
        # The old support library is there for Glide's classes only: its attrs clash with AndroidX.
        case "$(basename "$aar")" in com.android.support.*|android.arch.*) continue ;; esac
        [ "$kind" = main ] || continue
        if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
        if [ -f "$dir/R.txt" ]; then
            pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        fi
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=net.miletix.android
PROPS
