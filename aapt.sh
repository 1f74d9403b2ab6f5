#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aars, puts their classes on the class path, links src/main/res and src/main/assets with the
# AARs' resources (Debian's aapt) into the R classes and target/app.ap_, and tells Robolectric where
# that resource package and the manifest are.
set -euo pipefail
t=target; gen=$t/generated-sources/r; cfg=$t/test-classes/com/android/tools
mkdir -p $gen $t/classes $cfg src/main/assets
res=(); pkgs=()
for aar in $t/aars/*.aar; do
  d=${aar%.aar}; rm -rf "$d"; unzip -qo "$aar" -d "$d"
  case $aar in  # Robolectric's own AARs are for the tests alone
    */monitor-*|*/espresso-*) unzip -qo "$d/classes.jar" -d $t/test-classes -x 'META-INF/*'; continue;;
  esac
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*'; fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets \
  -0 wav "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $gen -F $t/app.ap_
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$t/app.ap_" "$PWD/src/main/AndroidManifest.xml" > $cfg/test_config.properties
