#!/usr/bin/env bash
# Build step run by Maven (generate-sources): turns the AARs that Maven copied into target/aars
# into what javac, aapt and Robolectric read. Their classes go beside the app's (test-only AARs
# beside the tests'), their res/ is merged with the app's by Debian's aapt into the resource
# package Robolectric loads, and aapt writes R for the app and for every library package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=(-S src/main/res)
pkgs=()
for aar in $(find $t/aars -name '*.aar' | sort); do
    d=${aar%.aar}
    manifest=$d/AndroidManifest.xml
    [ -f "$manifest" ] || unzip -qo "$aar" -d "$d"
    dest=$t/classes
    case $d in */androidx/test/*) dest=$t/test-classes ;; esac
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d $dest
    done
    [ $dest = $t/test-classes ] && continue
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)")
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=cl.talvatra.metroapp
PROPS
