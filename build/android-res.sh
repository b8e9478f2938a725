#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that the dependency plugin
# copied to target/aar, puts their classes on the main (or test) class path, links the app's
# resources with theirs through Debian's aapt into target/resources.ap_ with the libraries' R
# classes, and writes the test_config.properties by which Robolectric finds the app.
set -e
T=target A=target/aar
res=() pkgs=()
for aar in $A/*/*.aar; do
  d=${aar%.aar} scope=$(basename "$(dirname "$aar")")
  rm -rf "$d" && unzip -qo "$aar" -d "$d"
  out=$T/classes; [ "$scope" = test ] && out=$T/test-classes
  mkdir -p $out
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'; done
  if [ "$scope" != test ] && [ -d "$d/res" ]; then
    # aapt1 does not know aapt2's <id name="x"/> shorthand
    find "$d"/res/values* -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item name="\1" type="id"/>#g' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
# Debian's framework-res.apk (API 29) lacks android:lStar, which androidx core declares; android-all 14's
# resource table, read as a second -I, has it
rm -rf $T/generated-sources/r && mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk -I $A/android-all-14.jar \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J $T/generated-sources/r -F $T/resources.ap_
# the app keeps its checked-in R.java
rm $T/generated-sources/r/alex/stanovskih/citymaster/R.java
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=alex.stanovskih.citymaster\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
