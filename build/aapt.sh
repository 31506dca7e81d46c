#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes into target/classes, those of
# target/aar-test into target/test-classes) and compiles the app's resources with Debian's aapt:
# R.java for the app and each AAR's package, and target/resources.ap_ for Robolectric.
# Argument: the framework-res.apk to link against.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
unpack() { # aar folder, classes folder
    mkdir -p "$2"
    for aar in "$1"/*.aar; do
        d=${aar%.aar}
        [ -d "$d" ] || unzip -qo "$aar" -d "$d"
        [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*'
    done
}
unpack $t/aar $t/classes
unpack $t/aar-test $t/test-classes
res=() packages=()
for d in $t/aar/*/; do
    [ ! -d "$d/res" ] || res+=(-S "$d/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
mkdir -p $t/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$1" -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
