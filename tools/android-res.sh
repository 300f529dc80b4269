#!/usr/bin/env bash
# The app's resources with those of the AARs in aar/, through aapt (run in target/):
#   android-res.sh MANIFEST RES FRAMEWORK_APK R_DIR OUT_AP_
# Each AAR's res/ is unpacked to aar-res/NAME and linked as an overlay; R classes are made for the
# app and for each library's package. Debian's aapt and framework (Android 10) cannot read some of
# what the libraries hold, so it is rewritten the way a newer aapt2 compiles it: <id> and percent
# <dimen> items in the long form, @macro references replaced by the macro's value, formats dropped
# from android: attributes, forward @id references in layouts declared, resource variants for
# API 30+ left out, and the one newer framework attribute they name (android:lStar, its public id)
# given to aapt in a small package of its own.
set -euo pipefail
manifest=$1 res=$2 framework=$3 rdir=$4 out=$5
rm -rf aar-res && mkdir -p aar-res/android/res/values
overlays=() packages=()
for a in aar/*.aar; do
    d=aar-res/$(basename "$a" .aar)
    mkdir -p "$d" && (cd "$d" && jar xf "../../$a" res AndroidManifest.xml R.txt)
    [ -s "$d/R.txt" ] && [ -d "$d/res" ] || continue
    rm -rf "$d"/res/*-v3[0-9]
    v=$d/res/values/values.xml
    if [ -f "$v" ]; then
        grep -o '<macro name="[^"]*">[^<]*</macro>' "$v" \
            | sed 's#<macro name="\([^"]*\)">\([^<]*\)</macro>#s|@macro/\1\\([^a-z0-9_]\\)|\2\\1|g#' > "$d/macros.sed" || true
        sed -i -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
            -e 's#<macro [^>]*>[^<]*</macro>##g' \
            -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' \
            -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' "$v"
        if [ -s "$d/macros.sed" ]; then find "$d/res" -name '*.xml' -exec sed -i -f "$d/macros.sed" {} +; fi
    fi
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    overlays+=(-S "$d/res")
    packages+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | cut -d'"' -f2)")
done
echo '<manifest package="android"/>' > aar-res/android/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
    > aar-res/android/res/values/attrs.xml
aapt package -f -x -M aar-res/android/AndroidManifest.xml -S aar-res/android/res -F aar-res/android.apk
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" -J "$rdir" -M "$manifest" -S "$res" "${overlays[@]}" \
    -I "$framework" -I aar-res/android.apk -F "$out"
