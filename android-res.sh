#!/usr/bin/env bash
# Android build step of a module, run by the root pom's android profile in generate-sources from the
# module's folder: unpacks the AARs that maven-dependency-plugin copied (classes into target/classes,
# or target/test-classes for test-only ones), then Debian's aapt makes R for the module, for each
# sibling module named as an argument and for every AAR, and the resource apk Robolectric reads.
set -euo pipefail
package_of() { grep -o 'package="[^"]*"' "$1" | head -n 1 | cut -d '"' -f 2; }

rm -rf target/aar-unpacked target/r
mkdir -p target/aar-unpacked target/r target/classes target/test-classes
packages=()
res=(-S src/main/res)
for module in "$@"; do
    res+=(-S "$module/src/main/res")
    packages+=("$(package_of "$module/src/main/AndroidManifest.xml")")
done
for aar in target/aar/*.aar target/aar-test/*.aar; do
    [ -f "$aar" ] || continue
    dir=target/aar-unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    classes=target/classes
    case "$aar" in target/aar-test/*) classes=target/test-classes ;; esac
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
    if [ "$classes" = target/classes ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 rejects two things that aapt2 writes: a format on an android: attribute and a
        # forward @id reference in a layout.
        find "$dir/res" -path '*/values/values.xml' -exec sed -i 's/attr format="[^"]*" name="android:/attr name="android:/g' {} +
        find "$dir/res" -path '*/layout*/*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        res+=(-S "$dir/res")
        packages+=("$(package_of "$dir/AndroidManifest.xml")")
    fi
done
extra=()
if [ ${#packages[@]} -gt 0 ]; then
    extra=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
fi
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" "${extra[@]}" \
    -J target/r -F target/resources.ap_
find target/r -name R.java -print0 | xargs -0 javac -nowarn --release 8 -d target/classes
