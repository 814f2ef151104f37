#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aars and makes R with Debian's aapt.
set -e
target="$1"
aars="$target/aars"
out="$target/aar-unpacked"
gen="$target/generated-sources/r"
mkdir -p "$out" "$gen" "$target/classes" "$target/test-classes"
res=""
packages="com.beldatec.libzxing"
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$out/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && jar xf "$aar")
  fi
  # Robolectric brings androidx.test AARs at test scope: their classes belong to the tests only.
  case "$name" in
    androidx.test*) classes="$target/test-classes" ;;
    *) classes="$target/classes" ;;
  esac
  if [ -f "$dir/classes.jar" ]; then
    (cd "$classes" && jar xf "$dir/classes.jar")
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls "$dir/res")" ]; then
    res="$res -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    packages="$packages:$pkg"
  fi
done
rm -rf "$target/classes/META-INF"
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$packages" \
  -A src/main/assets \
  -J "$gen" \
  -F "$target/resources.ap_"
