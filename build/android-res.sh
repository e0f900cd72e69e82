#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar-deps (their classes into target/classes, or
# target/test-classes for test AARs) and builds R.java and target/app.ap_ from src/main/res and
# the AARs' res/ with Debian's aapt. Robolectric finds the manifest and the .ap_ through
# com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
res=()
pkgs=()
for aar in $(find "$t/aar-deps" -name '*.aar' | sort); do
    name=$(basename "$aar" .aar)
    dir="$t/aar/$name"
    unzip -qo "$aar" -d "$dir"
    case "$aar" in
        "$t/aar-deps/test/"*) out="$t/test-classes" ;;
        *) out="$t/classes" ;;
    esac
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        # exit code 11: the jar holds nothing outside META-INF
        if [ -f "$jar" ]; then unzip -qqo "$jar" -d "$out" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    done
    if [ "$out" = "$t/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
        # androidx 1.0.0 holds the resources of the support library 28.0.0 under new package
        # names, and aapt refuses their attrs a second time: only their R classes are made.
        case "$aar" in
            "$t/aar-deps/main/androidx/"*) ;;
            *) res+=(-S "$dir/res") ;;
        esac
        # but androidx appcompat's layouts name androidx views: they go in as x_<name>, and
        # androidx.appcompat.R.layout points at them (below)
        case "$aar" in "$t/aar-deps/main/androidx/appcompat/"*)
            for d in "$dir"/res/layout*; do
                mkdir -p "$t/aar/x/$(basename "$d")"
                for f in "$d"/*.xml; do
                    sed 's#@layout/#@layout/x_#g' "$f" > "$t/aar/x/$(basename "$d")/x_$(basename "$f")"
                done
            done
            res+=(-S "$t/aar/x") ;;
        esac
    fi
done
assets=()
if [ -d src/main/assets ]; then assets=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/app.ap_"
r="$t/generated-sources/r/androidx/appcompat/R.java"
{ echo '/class layout/,/}/{'
  sed -n 's/.*int x_\([a-z0-9_]*\)=\(0x[0-9a-f]*\);/s#int \1=0x[0-9a-f]*;#int \1=\2;#/p' "$r"
  echo '}'; } > "$t/aar/x.sed"
sed -i -f "$t/aar/x.sed" "$r"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.ap_
android_custom_package=com.taldadex.app.android
PROPS
